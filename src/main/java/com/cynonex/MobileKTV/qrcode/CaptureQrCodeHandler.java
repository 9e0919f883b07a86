/*
 * Drives a QR scan screen as an Android Handler: it starts a decode thread, asks the camera to
 * send preview frames to it, and gets decode_succeeded or decode_failed back in handleMessage.
 * Decoded text becomes typed data. Bind codes, and other codes naming a room that is not the bound
 * one, go through EvRoomBindManager first; its finish callback, plus an offline database load on
 * offline set-top boxes, leads to processResult. Success paths set an Intent result and finish the
 * activity, while most failures toast and request a new frame. quitSynchronously stops the decode
 * thread and detaches the bind listener at shutdown.
 */
package com.cynonex.MobileKTV.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.qrcode.camera.CameraManager;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.qrcode.util.QrCodeTypeUtil;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.RoomBind.EvRoomBindCode;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointManager;
import com.cynonex.common.utils.EvStringUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * Messages are handled on the looper of the thread that built this handler. The delayed work
 * inside uses new Handler() created in those same callbacks, so it runs on that looper too.
 */
public final class CaptureQrCodeHandler extends Handler
{
    private static final String TAG = CaptureQrCodeHandler.class.getSimpleName();

    // debug mode is on
    private static final boolean DEBUG = true;

    // message for bind failure
    private static final int MSG_ON_BIND_FAIL = 1010;

    private final CaptureQrCodeActivity mActivity;

    /**
     * Started in the constructor. quitSynchronously stops it with a quit message and a bounded
     * join.
     */
    private final DecodeQrCodeThread mDecodeThread;

    /**
     * Only restartPreviewAndDecode reads this. It starts the decode loop only from SUCCESS, which
     * both constructors set. Every frame request switches to PREVIEW, so later restart calls do
     * nothing, and DONE marks shutdown.
     */
    private State mState;

    private final CameraManager mCameraManager;

    private final ViewfinderView mViewfinderView;

    // 是否正在加载离线数据
    private boolean mLoading = false;

    //是否需要继续扫描
    private boolean mPreviewEnable = false;

    // qrcode data
    private CaptureQrCodeUtil.QrCodeData mQrCodeData = null;

    //所要支持的功能
    private int mSupportType = 0x111111;

    //提示界面dialog
    private EvDialog mHintDialog = null;

    //是否检查扫描提示界面
    private boolean mCheckHintViewFlagEnable = true;

    // mOnFinishLoadDBListener, 用于绑定过程中更新数据
    private LoadStbDBProcessor.IOnFinishLoadDBListener mOnFinishLoadDBListener =
            new LoadStbDBProcessor.IOnFinishLoadDBListener()
            {
                @Override
                public void onFinish(boolean isSuccess, boolean isReBind)
                {
                    // Clearing mLoading ends the window reported by isBindingByScaning, which
                    // opened when the offline database update began.
                    mLoading = false;
                    if (DEBUG)
                    {
                        EvLog.i(TAG, "handle, bind finish:isrebind=" + isReBind);
                    }
                    // 离线版绑定成功需要将数据保存
                    if (isSuccess)
                    {
                        // A successful offline bind stores the bound code with the current time;
                        // the previous record was cleared before the update started.
                        EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = new EvBreakPointManager.BindedRoomInfo();
                        mBindedRoomInfo.mBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
                        mBindedRoomInfo.mBindTime = System.currentTimeMillis();
                        EvBreakPointManager.saveBindedRoomInfo(mBindedRoomInfo);
                    }

                    // 隐藏蒙版
                    hideProcessingHintView();
                    // Passes true for needToDelayEnable, so a failure here is reported through
                    // MSG_ON_BIND_FAIL, which adds another one-second wait before the toast and
                    // restart.
                    processResult(isSuccess, true);
                }
            };

    /**
     * Set from outside by setOnProcessViewListener. Every use checks for null, so without a
     * listener no processing overlay is shown.
     */
    private IOnProcessViewListener mOnProcessViewListener = null;

    /**
     * Comes from CaptureHandlerParam.listener and is used to lock the page and switch the
     * flashlight off while a bind runs.
     */
    private IOnSwitchFlashlightListener mOnSwitchFlashlightListener = null;

    // 获取是否正在绑定的监听器
    private IOnCheckBindStateChangeListener mOnCheckBindStateListener = null;

    // 绑定切换监听器
    private IOnCheckCodeChangeListener mOnBindStateListener = null;

    /**
     * Mirrors the stored "show hint next time" preference while the hint dialog is open; the tick
     * in the dialog shows its inverse.
     */
    private boolean isNeedToShowQrcodeHintView = false;

    // 不再显示复选框图标
    private ImageView m_checkImageView = null;

    private enum State
    {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Uses the field defaults for the support mask and hint checks and never shows the hint
     * dialog. It starts the decode thread, then the camera preview, then the first frame request.
     */
    CaptureQrCodeHandler(CaptureQrCodeActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                                CameraManager cameraManage)
    {
        mActivity = activity;
        mViewfinderView = activity.getViewfinderView();
        mDecodeThread = new DecodeQrCodeThread(activity, decodeFormats, null,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        mDecodeThread.start();
        // SUCCESS lets the restartPreviewAndDecode call below pass its state check and issue the
        // first frame request.
        mState = State.SUCCESS;

        mCameraManager = cameraManage;
        cameraManage.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Main constructor, fed from CaptureHandlerParam. When hint checks are on and DataHelper says
     * the hint is due, the preview is not started here; the hint dialog's button starts it later.
     */
    public CaptureQrCodeHandler(CaptureHandlerParam param)
    {
        mActivity = param.activity;
        mSupportType = param.supportType;
        mCheckHintViewFlagEnable = param.checkHintViewFlagEnable;

        setIOnSwitchFlashlightListener(param.listener);

        mViewfinderView = mActivity.getViewfinderView();

        mDecodeThread = new DecodeQrCodeThread(mActivity, param.decodeFormats, null,
                new ViewfinderResultPointCallback(mActivity.getViewfinderView()));
        mDecodeThread.start();
        mState = State.SUCCESS;

        mCameraManager = param.cameraManager;
        // With checkHintViewFlagEnable false, the stored hint preference is not read at all.
        if (mCheckHintViewFlagEnable && DataHelper.showQrcodeHint(mActivity, true))
        {
            showHintDialog();
        }
        else
        {
            mCameraManager.startPreview();
            restartPreviewAndDecode();
        }
        // If a bind is already running, or isBinding otherwise reports busy, the finish listener
        // is attached so that bind's outcome is still handled by this handler.
        if (isBinding())
        {
            addBindFinishListener();
        }
    }

    @Override
    public void handleMessage(Message message)
    {
        // Restart request sent by the bind-failure and network-check paths. It clears the overlay
        // and the frozen result image, resets mPreviewEnable so isBinding stops reporting busy,
        // then asks for a fresh frame.
        if (message.what == R.id.request_preview_frame)
        {
            hideProcessingHintView();
            mViewfinderView.setResultBitmap(null, true);
            mViewfinderView.invalidate();
            mPreviewEnable = false;
            requestPreviewFrame();
        }
        else if (message.what == MSG_ON_BIND_FAIL)
        {
            // Waits one second before hiding the overlay, toasting and restarting the preview, so
            // the frozen scan image stays on screen during that time.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProcessingHintView();
                    // toast tips
                    EvToast.show(mActivity, CaptureQrCodeUtil.getBindFailNoticeText(mActivity));
                    // 恢复预览
                    mCameraManager.startPreview();
                    // Routes through request_preview_frame, so the result image and mPreviewEnable
                    // are cleared by that branch instead of being reset here.
                    Message msg = Message.obtain(CaptureQrCodeHandler.this, R.id.request_preview_frame);
                    sendMessage(msg);
                }
            }, 1000);
        }
        else
        {
            if (message.what == R.id.decode_succeeded)
            {
                if (DEBUG)
                {
                    EvLog.i(TAG, "decode success...");
                }

                // 正在绑定房间返回
                if (isBinding())
                {
                    if (DEBUG)
                    {
                        EvLog.i(TAG, "binding already...");
                    }
                    return;
                }

                // 不在绑定房间状态下需要更新界面
                mQrCodeData = null;
                EvLog.i(TAG, "mQrCodeData = null");
                if (DEBUG)
                {
                    EvLog.d(TAG, "Got return scan result message");
                }

                Result rawResult = (Result) message.obj;
                // In zxing, Result.toString returns the decoded text.
                String rawResultStr = rawResult.toString();
                EvLog.v(TAG, "rawResultStr=" + rawResultStr);
                parseQrCode(rawResultStr, message);

            }
            else if (message.what == R.id.decode_failed)
            {
                // We're decoding as fast as possible, so when one decode fails,
                // start another.
                requestPreviewFrame();
            }
        }
    }

    /**
     * Typed codes from getParamFromQrCode are handled per type when their support bit is set.
     * Unsupported or unrecognised types fall through to the headed bind-code check, then to URL
     * handling, then to a toast. An empty string toasts but requests no new frame, which leaves
     * decoding paused.
     */
    private void parseQrCode(String qrCode, Message msg)
    {
        if (qrCode == null || qrCode.length() == 0)
        {
            EvToast.show(mActivity, mActivity.getResources().getString(R.string.em_bindcode_format_invalid));
            if (DEBUG)
            {
                EvLog.w(TAG, "qrcode error!!!");
            }
        }
        else if (msg == null)
        {
            if (DEBUG)
            {
                EvLog.w(TAG, "msg error!!!");
            }
        }
        else
        {
            // mQrCodeData stays set even when the switch below falls through, so a later
            // processResult dispatches on this type. A null value means the text was not a
            // recognised typed code.
            mQrCodeData = CaptureQrCodeUtil.getParamFromQrCode(qrCode);
            CaptureQrCodeUtil.QrCodeData data = mQrCodeData;
            EvLog.i(TAG, "mQrCodeData = " + mQrCodeData);
            if (data != null)
            {
                EvLog.i(TAG, "type = " + data.type);
                switch (data.type)
                {
                    case CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE:
                        // Bind codes always start a bind. The code-change listener is told first
                        // that the bound room may change.
                        if (isBindCodeSupported())
                        {
                            if (mOnBindStateListener != null)
                            {
                                mOnBindStateListener.setBindChanged(true);
                            }
                            if (DEBUG)
                            {
                                EvLog.d(TAG, "包厢绑定码 = " + data.bindCode);
                            }
                            parseBindingCode(data.bindCode, msg, data.type);
                            return;
                        }
                        break;
                    case CaptureQrCodeUtil.QRCODE_TYPE_SHARE_CODE:
                        if (isShareCodeSupported())
                        {
                            // Example: the room is bound to A and the code carries B, so it binds
                            // to B first and processResult finishes the job. If the code carries
                            // A, or no bind code, the result is delivered now with
                            // isAfterReBinding false.
                            if (checkNeedToBindRoom(data.bindCode, data.companyCode, data.stbIP))
                            {
                                parseBindingCode(data.bindCode, msg, data.type);
                                return;
                            }
                            parseShareCode(false);
                            return;
                        }
                        break;
                    case CaptureQrCodeUtil.QRCODE_TYPE_JOIN_TALENT:
                        if (isJoinTalentSupported())
                        {
                            if (checkNeedToBindRoom(data.bindCode, data.companyCode, data.stbIP))
                            {
                                parseBindingCode(data.bindCode, msg, data.type);
                                return;
                            }
                            parseJoinTalent(false);
                            return;
                        }
                        break;
                    case CaptureQrCodeUtil.QRCODE_TYPE_TALENT_PAGE:
                        if (isTalentPageSupported())
                        {
                            if (checkNeedToBindRoom(data.bindCode, data.companyCode, data.stbIP))
                            {
                                parseBindingCode(data.bindCode, msg, data.type);
                                return;
                            }
                            parseTalentPage(false);
                            return;
                        }
                        break;
                    case CaptureQrCodeUtil.QRCODE_TYPE_ONLINE_KGE:
                        if (isOnlineKgeSupported())
                        {
                            if (checkNeedToBindRoom(data.bindCode, data.companyCode, data.stbIP))
                            {
                                parseBindingCode(data.bindCode, msg, data.type);
                                return;
                            }
                            parseOnlineKge(false);
                            return;
                        }
                        break;
                    case CaptureQrCodeUtil.QRCODE_TYPE_DIPLOMA_SHARE:
                        if (isDiplomaShareSupported())
                        {
                            if (checkNeedToBindRoom(data.bindCode, data.companyCode, data.stbIP))
                            {
                                parseBindingCode(data.bindCode, msg, data.type);
                                return;
                            }
                            parseDiplomaShare(false);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            // 其他格式的二维码处理，优先查看是否为带头部的绑定码
            if (QrCodeTypeUtil.isBindCodeWithHead(qrCode))
            {
                // Reached only when the typed parse gave null or a type whose feature bit is off.
                EvLog.i(TAG, "bind code ...");
                String qrCodeStr = EvRoomBindCode.getCodeValue(qrCode);
                if (qrCodeStr != null)
                {
                    if (DEBUG)
                    {
                        EvLog.v("qrcode = " + qrCodeStr.toString());
                    }

                    // split drops trailing empty strings, so a value made only of separators, such
                    // as "||||", gives length 0 and scanning resumes. "abc||x" binds with "abc".
                    // The array is never null.
                    String[] qrCodeItems = qrCodeStr.toString().split("\\|\\|");
                    if (qrCodeItems == null || qrCodeItems.length == 0)
                    {
                        requestPreviewFrame();
                        return;
                    }

                    if (mOnBindStateListener != null)
                    {
                        mOnBindStateListener.setBindChanged(true);
                    }

                    String bindCode = qrCodeItems[0];
                    if (DEBUG)
                    {
                        EvLog.d(TAG, "包厢绑定码 = " + bindCode);
                    }
                    parseBindingCode(bindCode, msg, 21);
                }
                else
                {
                    // A headed code with no extractable value still starts a bind, and null is
                    // handed to startBind.
                    parseBindingCode(null, msg, 21);
                }
            }
            else
            {
                if (DEBUG)
                {
                    EvLog.d(TAG, "无效的二维码 ");
                }

                // 如果是url格式的话就直接将url返回
                if (EvStringUtil.isUrlFormat(qrCode))
                {
                    // A URL is returned with QRCODETYPE 0 so the caller can open it; any other
                    // text toasts the raw content and scanning continues.
                    Intent intent = new Intent();
                    intent.putExtra("QRCODETYPE", 0);
                    intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, qrCode);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
                else
                {
                    requestPreviewFrame();

                    EvToast.show(mActivity,
                            mActivity.getResources().getString(R.string.em_bindcode_info) + qrCode, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * 判断分享码是否需要先绑定房间
     *
     * @param bindCode
     *            : 绑定码
     * @param companycode
     *            : 公司标识
     * @param stbIp
     *            : 机顶盒IP
     * @return true:房间尚未绑定,需要先绑定房间 false:不需要先绑定房间
     */
    private boolean checkNeedToBindRoom(String bindCode, String companycode, String stbIp)
    {
        // A null bindCode never forces a bind. A share code without one is delivered even when no
        // room is bound, with ROOM_IS_BINDED false.
        boolean isNeedToBind = false;
        if (bindCode != null)
        {
            if (!EvAppState.getInstance().getStbState().isBindRoom())
            {
                // 房间尚未绑定,需要先绑定房间
                isNeedToBind = true;
            }
            else if (!EvAppState.getInstance().getStbState().getRoomBindCode().equals(bindCode))
            {
                // 扫描的二维码对应的房间编号和当前房间号码不符
                // 需要重新绑定房间
                isNeedToBind = true;
            }
        }
        return isNeedToBind;
    }

    private void parseBindingCode(String bindCode, Message msg, int qrCodeType)
    {
        // The decoder's Bundle carries the frame under barcode_bitmap. If it is absent this is
        // null, the same value used elsewhere to clear the result image.
        Bitmap qrCodeBitmap = (Bitmap) msg.getData().getParcelable("barcode_bitmap");

        // 停止预览并显示扫描结果
        mCameraManager.stopPreview();
        mViewfinderView.setResultBitmap(qrCodeBitmap, true);
        mViewfinderView.invalidate();
        // 开始绑定
        addBindFinishListener();
        showProcessingHintView(R.string.room_bind_dialog_message);
        // Results arrive through mOnBindFinishListener, and processResult picks the follow-up from
        // mQrCodeData.
        EvRoomBindManager.getInstance().startBind(bindCode);
    }

    // 分享听唱
    private void parseShareCode(boolean isAfterReBinding)
    {
        // With isAfterReBinding true (after a bind attempt), an unbound room counts as a failed
        // bind and scanning resumes via MSG_ON_BIND_FAIL. With false, the current bound state is
        // passed through as it is.
        if (isAfterReBinding && !EvAppState.getInstance().getStbState().isBindRoom())
        {
            // 绑定失败
            onBindedFail();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("ROOM_IS_BINDED", EvAppState.getInstance()
                .getStbState().isBindRoom());
        // The support bit can be off here when a headed bind code was bound and processResult
        // dispatched on the stored type. The result then reports the bind-code type while still
        // carrying the share fields.
        if (isShareCodeSupported())
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_SHARE_CODE);
        }
        else
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
        }

        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SHARE_CODE, mQrCodeData.shareCode);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_RECORD_TYPE, mQrCodeData.recordType);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_ID, mQrCodeData.songId);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_NAME, mQrCodeData.songName);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SCORE, mQrCodeData.score);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_RANK, mQrCodeData.rank);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_COMPANY_CODE, mQrCodeData.companyCode);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, mQrCodeData.url);
        // RESULT_OK plus finish hands the Intent back to the activity's caller; every success path
        // ends this way.
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    // 加入达人
    private void parseJoinTalent(boolean isAfterReBinding)
    {
        // Same shape as parseShareCode, carrying only companyName and url.
        if (isAfterReBinding && !EvAppState.getInstance().getStbState().isBindRoom())
        {
            // 绑定失败
            onBindedFail();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("ROOM_IS_BINDED", EvAppState.getInstance()
                .getStbState().isBindRoom());
        if (isJoinTalentSupported())
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_JOIN_TALENT);
        }
        else
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
        }
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_COMPANY_NAME, mQrCodeData.companyName);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, mQrCodeData.url);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    // 达人页面
    private void parseTalentPage(boolean isAfterReBinding)
    {
        // Same shape as parseShareCode, carrying customerId, nickName, soundRecordID and url.
        if (isAfterReBinding && !EvAppState.getInstance().getStbState().isBindRoom())
        {
            // 绑定失败
            onBindedFail();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("ROOM_IS_BINDED", EvAppState.getInstance()
                .getStbState().isBindRoom());
        if (isTalentPageSupported())
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_TALENT_PAGE);
        }
        else
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
        }
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_CUSTOMER_ID, mQrCodeData.customerId);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_NICK_NAME, mQrCodeData.nickName);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_RECORD_ID, mQrCodeData.soundRecordID);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, mQrCodeData.url);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    // 在线K歌
    private void parseOnlineKge(boolean isAfterReBinding)
    {
        // Same shape as parseShareCode, carrying matchId, url and typeStr.
        if (isAfterReBinding && !EvAppState.getInstance().getStbState().isBindRoom())
        {
            // 绑定失败
            onBindedFail();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("ROOM_IS_BINDED", EvAppState.getInstance()
                .getStbState().isBindRoom());
        if (isOnlineKgeSupported())
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_ONLINE_KGE);
        }
        else
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
        }
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_MATCH_ID, mQrCodeData.matchId);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, mQrCodeData.url);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_TYPE, mQrCodeData.typeStr);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    // 分享证书
    private void parseDiplomaShare(boolean isAfterReBinding)
    {
        // Same fields as the share result, plus awid.
        if (isAfterReBinding && !EvAppState.getInstance().getStbState().isBindRoom())
        {
            // 绑定失败
            onBindedFail();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("ROOM_IS_BINDED", EvAppState.getInstance()
                .getStbState().isBindRoom());
        if (isDiplomaShareSupported())
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_DIPLOMA_SHARE);
        }
        else
        {
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
        }

        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SHARE_CODE, mQrCodeData.shareCode);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_RECORD_TYPE, mQrCodeData.recordType);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_ID, mQrCodeData.songId);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_NAME, mQrCodeData.songName);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_SCORE, mQrCodeData.score);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_RANK, mQrCodeData.rank);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_COMPANY_CODE, mQrCodeData.companyCode);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, mQrCodeData.url);
        intent.putExtra(CaptureQrCodeUtil.QRCODE_KEY_AWID, mQrCodeData.awid);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    private void onBindedFail()
    {
        // Defers failure handling to handleMessage, which waits one second, toasts and restarts
        // scanning.
        Message msg = Message.obtain(this, MSG_ON_BIND_FAIL);
        sendMessage(msg);
    }

    /**
     * mSupportType holds one hex digit per feature, and the default 0x111111 enables all six: 0x1
     * bind code, 0x10 share code, 0x100 join talent, 0x1000 talent page, 0x10000 online kge,
     * 0x100000 diploma share. Example: 0x000011 keeps bind and share codes and sends the other
     * four types to the fallback checks in parseQrCode.
     */
    private boolean isBindCodeSupported()
    {
        return ((mSupportType & 0x1) != 0);
    }

    private boolean isShareCodeSupported()
    {
        return ((mSupportType & 0x10) != 0);
    }

    private boolean isJoinTalentSupported()
    {
        return ((mSupportType & 0x100) != 0);
    }

    private boolean isTalentPageSupported()
    {
        // Unlike the first three checks, a disabled result here is logged with the mask and the
        // bit in hex.
        boolean isSupported = ((mSupportType & 0x1000) != 0);
        if (DEBUG && !isSupported)
        {
            EvLog.i(TAG, "not supported," + String.format("%x", mSupportType) + ","
                    + String.format("%x", 0x1000));
        }
        return isSupported;
    }

    private boolean isOnlineKgeSupported()
    {
        boolean isSupported = ((mSupportType & 0x10000) != 0);
        if (DEBUG && !isSupported)
        {
            EvLog.i(TAG, "not supported," + String.format("%x", mSupportType) + ","
                    + String.format("%x", 0x10000));
        }
        return isSupported;
    }

    private boolean isDiplomaShareSupported()
    {
        boolean isSupported = ((mSupportType & 0x100000) != 0);
        if (DEBUG && !isSupported)
        {
            EvLog.i(TAG, "not supported," + String.format("%x", mSupportType) + ","
                    + String.format("%x", 0x100000));
        }
        return isSupported;
    }

    public void quitSynchronously()
    {
        // Shutdown order: detach the bind listener so no result reaches a closing screen, mark
        // DONE, and stop the preview so no more frames are queued. Then ask the decode thread to
        // quit and wait up to 500 ms.
        removeBindFinishListener();
        mState = State.DONE;
        mCameraManager.stopPreview();
        // The quit message goes to the decode thread's own handler, not to this one.
        Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try
        {
            // Wait at most half a second; should be enough time, and onPause()
            // will timeout quickly
            mDecodeThread.join(500L);
        } catch (InterruptedException e)
        {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Results the decode thread posted before quitting are discarded rather than parsed.
        removeMessages(R.id.decode_failed);

        // Dropping the dialog reference makes the next showHintDialog build a new dialog.
        mHintDialog = null;
    }

    private void restartPreviewAndDecode()
    {
        if (mState == State.SUCCESS)
        {
            // After a failed bind, isBinding is true through mPreviewEnable, so the frozen image
            // is left in place.
            if (!isBinding())
            {
                mViewfinderView.setResultBitmap(null, true);
                mViewfinderView.invalidate();
                mPreviewEnable = false;
            }

            mState = State.PREVIEW;
            mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            mActivity.drawViewfinder();
        }
    }

    private void requestPreviewFrame()
    {
        mState = State.PREVIEW;
        // Unlike restartPreviewAndDecode, this has no state guard and does not touch the
        // viewfinder. handleMessage treats decode_succeeded and decode_failed as the replies.
        mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
    }

    /**
     * Used while a bind or a network check runs: it shows the overlay, disables the page, and
     * switches the flashlight off if it is on.
     */
    private void showProcessingHintView(String text)
    {
        if (mOnProcessViewListener != null)
        {
            mOnProcessViewListener.showProcessView(true, text);
        }

        if (mOnSwitchFlashlightListener != null)
        {
            mOnSwitchFlashlightListener.enablePageView(false);
            if (mOnSwitchFlashlightListener.isFlashLightOn())
            {
                mOnSwitchFlashlightListener.setFlashLightOn(false);
            }
        }
    }

    private void showProcessingHintView(int resId)
    {
        showProcessingHintView(mActivity.getResources().getString(resId));
    }

    private void hideProcessingHintView()
    {
        // Nothing is restored when the listener reports no valid overlay, so the page view stays
        // disabled in that case.
        if (mOnProcessViewListener != null && mOnProcessViewListener.isProcessViewValid())
        {
            mOnProcessViewListener.showProcessView(false, null);

            if (mOnSwitchFlashlightListener != null)
            {
                mOnSwitchFlashlightListener.enablePageView(true);
                if (mOnSwitchFlashlightListener.isFlashLightOn())
                {
                    mOnSwitchFlashlightListener.setFlashLightOn(true);
                }
            }
        }
    }

    /**
     * Always returns true. It hides the overlay without the validity check and without re-enabling
     * the page view, which hideProcessingHintView does restore.
     */
    public boolean hideProcessViewIfNeed()
    {
        if (mOnProcessViewListener != null)
        {
            mOnProcessViewListener.showProcessView(false, null);
        }

        return true;
    }

    public void setOnProcessViewListener(IOnProcessViewListener listener)
    {
        mOnProcessViewListener = listener;
    }

    private void setIOnSwitchFlashlightListener(IOnSwitchFlashlightListener listener)
    {
        mOnSwitchFlashlightListener = listener;
    }

    /**
     * True only while the offline database update that follows a successful offline bind is
     * running.
     */
    public boolean isBindingByScaning()
    {
        return mLoading;
    }

    /**
     * Busy when EvRoomBindManager is binding or mPreviewEnable is set, which lasts from a failed
     * bind until request_preview_frame clears it. Otherwise the optional external listener
     * decides, and with no listener the answer is false.
     */
    private boolean isBinding()
    {
        boolean isBinding = EvRoomBindManager.getInstance().isBinding();
        if (!isBinding && !mPreviewEnable)
        {
            if (mOnCheckBindStateListener != null)
            {
                isBinding = mOnCheckBindStateListener.isBinding();
            }
        }
        else
        {
            isBinding = true;
        }

        return isBinding;
    }

    public void setOnCheckBindStateChangeListener(IOnCheckBindStateChangeListener listener)
    {
        mOnCheckBindStateListener = listener;
    }

    public void setOnCheckCodeChangeListener(IOnCheckCodeChangeListener listener)
    {
        // Told setBindChanged(true) before a bind-code scan starts binding; its return value is
        // ignored.
        mOnBindStateListener = listener;
    }

    /**
     * Shows the scan hint, one dialog at a time. It sets the stored preference to true and reads
     * it back, stops the preview, and builds the dialog only on first use. Closing with the button
     * restarts preview and decoding and saves the tick state.
     */
    public void showHintDialog()
    {
        // 设置不再显示的复选框
        if (mHintDialog == null || !mHintDialog.isShow())
        {
            // Because this resets the preference on each opening, it stays on unless the user
            // ticks the box before pressing the button.
            DataHelper.setShowQrcodeHint(mActivity, true);
            isNeedToShowQrcodeHintView = DataHelper.showQrcodeHint(mActivity, true);
            mCameraManager.stopPreview();
            if (mHintDialog == null)
            {
                mHintDialog = new EvDialog(mActivity);
                mHintDialog.setHideWhenTouchOutside(false); // 外部点击事件
                View view = View.inflate(mActivity, R.layout.qrcode_dialog_layout, null);
                mHintDialog.setContentView(view);
                mHintDialog.setDialogContentMargin(new EvMargin(0));
                mHintDialog.setDialogMargin(new EvMargin(0));
                mHintDialog.setAniShow(null);
                mHintDialog.setAniHide(null);
                mHintDialog.setDialogBackgroundDrawable(null);
                mHintDialog.setDimBackground(true); // 是否背景变暗
                mHintDialog.setDialogWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                mHintDialog.setDialogHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                mHintDialog.setAutoHideWhenClickBack(false); //不点击消失
                Button iKnowBtn = (Button) view.findViewById(R.id.i_know_btn);
                iKnowBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //不显示提示
                        if (mHintDialog != null)
                        {
                            mHintDialog.hide();
                            try
                            {
                                mCameraManager.startPreview();
                                restartPreviewAndDecode();
                            } catch (Exception e)
                            {
                                // If the camera cannot restart, the activity disables its camera
                                // view and the exception goes no further.
                                mActivity.disableCameraView();
                            }
                            //点击“我知道了”按钮把复选框的状态保存好
                            DataHelper.setShowQrcodeHint(mActivity, isNeedToShowQrcodeHintView);
                        }
                    }
                });
                // The tick image is the inverse of isNeedToShowQrcodeHintView: ticked means the
                // hint should not show next time.
                m_checkImageView = (ImageView) view.findViewById(R.id.check_imageview);
                LinearLayout checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
                checkLayout.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //如果需要显示
                        if (isNeedToShowQrcodeHintView)
                        {
                            // Each tap flips the flag and stores it at once; the button stores it
                            // again when the dialog closes.
                            setCheckStatus(true);
                            //下次不需要显示扫描二维码提示框了
                            DataHelper.setShowQrcodeHint(mActivity, false);
                            isNeedToShowQrcodeHintView = false;
                        }
                        else
                        {
                            setCheckStatus(false);
                            //下次需要显示扫描二维码提示框
                            DataHelper.setShowQrcodeHint(mActivity, true);
                            isNeedToShowQrcodeHintView = true;
                        }
                    }
                });
            }
            // Syncs the tick with the flag on every show, since the same dialog object is reused.
            setCheckStatus(!isNeedToShowQrcodeHintView);
            mHintDialog.show();
        }
    }

    private void setCheckStatus(boolean isChecked)
    {
        // Does nothing before the dialog layout has been inflated.
        if (m_checkImageView != null)
        {
            if (isChecked)
            {
                m_checkImageView.setImageResource(R.drawable.qrcode_check_icon);
            }
            else
            {
                m_checkImageView.setImageDrawable(null);
            }
        }
    }

    /**
     * 发送延迟消息
     */
    private void sendPreviewDelayMsg()
    {
        // Used on the network-check path so that scanning restarts one second later through
        // handleMessage.
        Message msg = Message.obtain(this, R.id.request_preview_frame);
        sendMessageDelayed(msg, 1000);
    }

    private void umengLog(String optType)
    {
        // Records a QR code statistic event for optType and mirrors it in the verbose log.
        StatisticLog.onQrCodeEvent(mActivity, StatisticLog.QRCODE_EVENT, optType);
        EvLog.v(StatisticLog.QRCODE_EVENT, optType);
    }

    /**
     * param, for starting CaptureQrCodeHandler
     */
    public static class CaptureHandlerParam
    {
        /**
         * Fields are package-private and filled in by callers in this package; the defaults match
         * the handler's own field defaults.
         */
        CaptureQrCodeActivity activity  = null;
        Collection<BarcodeFormat> decodeFormats = null;
        String characterSet = null;
        CameraManager cameraManager = null;
        IOnSwitchFlashlightListener listener = null;
        /**
         * Same hex-digit mask as mSupportType; see isBindCodeSupported for the bits.
         */
        int supportType = 0x111111;
        boolean checkHintViewFlagEnable = true;
    };

    /**
     * showProcessView(true, text) shows the overlay and showProcessView(false, null) hides it.
     * isProcessViewValid decides whether hideProcessingHintView restores the page.
     */
    @SuppressWarnings("unused")
    public static interface IOnProcessViewListener
    {
        public boolean isProcessViewValid();

        public void showProcessView(boolean bShow, String message);
    }

    /**
     * Lets the handler lock the page and control the flashlight while a bind runs.
     */
    public static interface IOnSwitchFlashlightListener
    {
        public boolean isFlashLightOn();

        public void setFlashLightOn(boolean bFlashLightOn);

        public void enablePageView(boolean bEnable);
    }

    /**
     * Fallback that isBinding consults only when the bind manager is idle and mPreviewEnable is
     * false.
     */
    public interface IOnCheckBindStateChangeListener
    {
        public boolean isBinding();
    }

    public interface IOnCheckCodeChangeListener
    {
        public boolean setBindChanged(boolean isBindChange);
    }

    /**
     * Receives bind results from EvRoomBindManager. It removes itself on every result, so each new
     * bind needs addBindFinishListener again, which parseBindingCode calls.
     */
    private EvRoomBindUtil.EvRoomBindFinishListener mOnBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener()
    {
        @Override
        public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve)
        {
            umengLog(StatisticLog.OPTTYPE_CAMERA);
            // The network is still being set up. Share, join-talent and talent-page scans continue
            // with isAfterReBinding true, which ends in the result or the bind-fail path depending
            // on the bound state. Every other type toasts and resumes scanning after one second.
            if (type == EvRoomBindUtil.BindResultType.RESULT_NETWORK_CHECKING)
            {
                removeBindFinishListener();
                if (DEBUG)
                {
                    EvLog.w(TAG, "正在初始化网络...");
                }

                // The overlay stays up until a result finishes the activity or
                // request_preview_frame hides it.
                showProcessingHintView(R.string.init_network_hint);
                if (mQrCodeData != null)
                {
                    switch (mQrCodeData.type)
                    {
                        case CaptureQrCodeUtil.QRCODE_TYPE_SHARE_CODE:
                            parseShareCode(true);
                            return;
                        case CaptureQrCodeUtil.QRCODE_TYPE_JOIN_TALENT:
                            parseJoinTalent(true);
                            return;
                        case CaptureQrCodeUtil.QRCODE_TYPE_TALENT_PAGE:
                            parseTalentPage(true);
                            return;
                        default:
                            break;
                    }
                }


                // 网络正在初始化，直接显示Toast，并重新回到扫描界面
                mCameraManager.startPreview();
                // 发送延迟消息
                sendPreviewDelayMsg();
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.em_initing_network), Toast.LENGTH_SHORT).show();

            }
            else
            {
                if (DEBUG)
                {
                    EvLog.i(TAG, "handle, bind finish:isrebind=false");
                }
                removeBindFinishListener();
                // Offline set-top boxes load their database after a successful bind before the
                // result is delivered. Online results and offline failures go to processResult
                // after one second.
                if (type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS
                        && EvAppState.getInstance().getStbState().isOfflineStb())// 绑定成功
                {
                    // Opens the load window reported by isBindingByScaning;
                    // mOnFinishLoadDBListener clears it.
                    mLoading = true;
                    // 清除已保存的绑定房间信息
                    EvBreakPointManager
                            .clearBindedRoomInfo(mActivity.getApplicationContext());
                    LoadStbDBProcessor.getInstance().updateOfflineDB(mActivity,
                            mOnFinishLoadDBListener, true);
                }
                else
                {
                    //在线版绑定结果和离线版绑定失败都做处理
                    final boolean isSuccess = type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS;
                    // Runs on this thread's looper. The one-second delay keeps the overlay up
                    // before the result or the failure toast.
                    Handler mhandler = new Handler();
                    mhandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 隐藏蒙版
                            hideProcessingHintView();
                            processResult(isSuccess, false);
                        }
                    }, 1000);
                }
            }
        }
    };

    private void addBindFinishListener()
    {
        EvRoomBindManager.getInstance().addOnBindFinishListener(mOnBindFinishListener);
    }

    private void removeBindFinishListener()
    {
        EvRoomBindManager.getInstance().removeOnBindFinishListener(mOnBindFinishListener);
    }

    private void processResult(boolean isSuccess, boolean needToDelayEnable)
    {
        // The five non-bind types are sent back to their builders with isAfterReBinding true,
        // whatever isSuccess is, and each builder checks the bound state itself. Example: a
        // share-code scan whose bind failed still returns the share result if the room reports
        // bound, and takes the fail path otherwise.
        if (mQrCodeData != null)
        {
            switch (mQrCodeData.type)
            {
                case CaptureQrCodeUtil.QRCODE_TYPE_SHARE_CODE:
                    parseShareCode(true);
                    return;
                case CaptureQrCodeUtil.QRCODE_TYPE_JOIN_TALENT:
                    parseJoinTalent(true);
                    return;
                case CaptureQrCodeUtil.QRCODE_TYPE_TALENT_PAGE:
                    parseTalentPage(true);
                    return;
                case CaptureQrCodeUtil.QRCODE_TYPE_ONLINE_KGE:
                    parseOnlineKge(true);
                    return;
                case CaptureQrCodeUtil.QRCODE_TYPE_DIPLOMA_SHARE:
                    parseDiplomaShare(true);
                    return;
                default:
                    break;
            }
        }
        // Reached for bind-code scans, for unrecognised codes where mQrCodeData is null, and for
        // any type not listed above.
        setResultIfBindCode(isSuccess, needToDelayEnable);
    }

    /**
     * @param isSuccess, qrcode binded
     * @param needToDelayEnable, delay the failure handling through a message
     */
    private void setResultIfBindCode(boolean isSuccess, boolean needToDelayEnable)
    {
        // Success finishes with ROOM_IS_BINDED true and the bind-code type.
        if (isSuccess)
        {
            Intent intent = new Intent();
            intent.putExtra("ROOM_IS_BINDED", true);
            intent.putExtra("QRCODETYPE", CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
        else
        {
            // 恢复预览
            mPreviewEnable = true;
            // Delayed failure goes through MSG_ON_BIND_FAIL with a one-second wait, while
            // immediate failure toasts now. Both restart through request_preview_frame, which
            // clears the mPreviewEnable set above.
            if (needToDelayEnable)
            {
                onBindedFail();
            }
            else
            {
                // toast tips
                EvToast.show(mActivity, CaptureQrCodeUtil.getBindFailNoticeText(mActivity));
                mCameraManager.startPreview();
                Message msg = Message.obtain(this, R.id.request_preview_frame);
                sendMessage(msg);
            }
        }
    }
}
