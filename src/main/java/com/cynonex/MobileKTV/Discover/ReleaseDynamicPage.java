package com.cynonex.MobileKTV.Discover;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.ImagePicker.ImagePickerActivity;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

/**
 * 发动态：输入文字（最多 140 字），可选一张照片（经图片选择器拍照或从相册选，可加滤镜）。
 * 有照片时先上传照片得到 fileid，再发 D854；结束时把是否发布成功告诉打开它的页面。
 */
public class ReleaseDynamicPage extends AppPage {
    private static final String TAG = ReleaseDynamicPage.class.getSimpleName();

    private static final int MAX_TEXT_NUM = 140;
    private static final int REQUEST_PICK_PICTURE = 1001;
    private static final String DYNAMIC_TYPE_COMMON = "8"; // 公共动态

    public static class ReleaseDynamicParam extends AppPage.AppPageParam {
        /**
         * Called once when the page closes, with Boolean.TRUE when a post was released.
         */
        public IOnEventListener finishListener = null;

        public ReleaseDynamicParam(int tabIndex) {
            super(tabIndex);
        }
    }

    private ReleaseDynamicParam mParam = null;
    private Context mContext = null;
    private EditText mEditText = null;
    private TextView mTextCount = null;
    private ImageView mAddPicture = null;
    private Bitmap mPicture = null;
    private byte[] mPictureBytes = null;
    private boolean mReleasing = false;
    private boolean mReleased = false;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        if (param instanceof ReleaseDynamicParam) {
            mParam = (ReleaseDynamicParam) param;
        }
        mContext = getOwnerController();
        setContentView(R.layout.page_release_dynamic);

        mEditText = (EditText) findViewById(R.id.msg_edit_text);
        mTextCount = (TextView) findViewById(R.id.text_count);
        mAddPicture = (ImageView) findViewById(R.id.add_picture);
        updateTextCount();
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTextCount();
            }
        });
        mAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicture == null) {
                    pickPicture();
                } else {
                    showImageViewer();
                }
            }
        });

        m_topView.getRightButton().setText("发布");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        setBottomViewVisible(false);
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        if (mParam != null && mParam.finishListener != null) {
            mParam.finishListener.onEvent(Boolean.valueOf(mReleased));
        }
        setPicture(null);
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "发动态";
    }

    private void updateTextCount() {
        mTextCount.setText(mEditText.getText().length() + "/" + MAX_TEXT_NUM);
    }

    private void pickPicture() {
        Intent intent = new Intent(mContext, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.NEED_CLIP, false);
        intent.putExtra(ImagePickerActivity.NEED_FILTER, true);
        intent.putExtra(ImagePickerActivity.TYPE_SELECTION, ImagePickerActivity.PICK_IMAGE);
        startActivityForResult(intent, REQUEST_PICK_PICTURE, new EvPageControllerBase.OnPageControllerResultListener() {
            @Override
            public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_PICK_PICTURE && data != null) {
                    byte[] bytes = data.getByteArrayExtra(ImagePickerActivity.RESULT_OR_NULL);
                    if (bytes != null) {
                        mPictureBytes = bytes;
                        setPicture(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    }
                }
            }
        });
    }

    private void setPicture(Bitmap bm) {
        Bitmap old = mPicture;
        mPicture = bm;
        if (bm == null) {
            mPictureBytes = null;
            mAddPicture.setImageResource(R.drawable.dynamic_add_picture);
        } else {
            mAddPicture.setImageBitmap(bm);
        }
        if (old != null && old != bm) {
            old.recycle();
        }
    }

    // 查看已选的照片，可删除
    private void showImageViewer() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.page_release_dynamic_image_viewer);
        ((ImageView) dialog.findViewById(R.id.show_picture)).setImageBitmap(mPicture);
        dialog.findViewById(R.id.viewer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.del_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setPicture(null);
            }
        });
        dialog.show();
    }

    private void release() {
        if (mReleasing) {
            return;
        }
        final String content = mEditText.getText().toString().trim();
        if (content.length() == 0 && mPictureBytes == null) {
            EvToast.show(mContext, "说点什么吧");
            return;
        }
        if (content.length() > MAX_TEXT_NUM) {
            EvToast.show(mContext, "最多" + MAX_TEXT_NUM + "个字");
            return;
        }
        mReleasing = true;
        showProcessingHintView("正在发布...");
        if (mPictureBytes == null) {
            sendDynamic(content, null);
        } else {
            HttpUploadManager.getInstance().upload(mPictureBytes, "jpg", new IOnLoadListener() {
                @Override
                public void onLoad(BaseLoadResult result) {
                    if (result.status == LoadStatus.LoadStatus_Complete) {
                        sendDynamic(content, result.msg);
                    } else if (result.status == LoadStatus.LoadStatus_Error) {
                        onReleaseFailed("照片上传失败");
                    }
                }
            });
        }
    }

    private void sendDynamic(String content, String fileId) {
        RequestParam param = new RequestParam();
        param.mMsgID = "D854";
        param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        param.mRequestMap.put("content", content);
        param.mRequestMap.put("dynamictype", DYNAMIC_TYPE_COMMON);
        if (fileId != null) {
            param.mRequestMap.put("fileid", fileId);
        }
        DataProxy.getInstance().requestData(param);
    }

    private void onReleaseFailed(String msg) {
        mReleasing = false;
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
        EvToast.show(mContext, msg);
    }

    private final IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo == null || !"D854".equals(recvInfo.mMsgID) || !mReleasing) {
                return;
            }
            if (nErrorCode == 0) {
                EvLog.i(TAG, "release dynamic success");
                mReleasing = false;
                mReleased = true;
                hideProcessingHintView();
                EvToast.show(mContext, "发布成功");
                finish();
            } else {
                onReleaseFailed(recvInfo.mErrorMsg);
            }
        }
    };
}
