/*
 * Supports the interaction screens with fixed label strings, an adapter that lists text templates
 * from a string-array resource, and two background tasks that send a picture to the set-top box.
 * UploadPictureTask compresses a bitmap to JPEG and asks the server through DataProxy (message
 * E416) where to put it. It then pushes the bytes by TFTP to the returned address and reports the
 * stored path with message E418. UploadPictureToStbByDCTask sends no bytes itself; it forwards an
 * already-loaded file's URL and size through the same two messages. Each task runs through
 * start(listener), which calls its listener with onStart, then two-value progress updates, and
 * then onFinish or onCanceled.
 */
package com.cynonex.MobileKTV.Stb.Interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.tftp.EvTFtpClient;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class InteractionUtil {
    
    public static boolean isNeedToShowWifiNotice = true; 

    /**
     * Chinese display labels ("take photo", "photo", "dice"); the fields are public and not final,
     * so any code can reassign them.
     */
    public static String INTERACTION_MORE_TYPE_PHOTOGRAPH = "拍照";
    public static String INTERACTION_MORE_TYPE_FROM_PHOTO = "照片";
    public static String INTERACTION_MORE_TYPE_TOUZI = "骰子";

    /**
     * Click labels compared by text; INTERACTION_CLICK_TYPE_SEND_PICTURE_BY_CAMERA holds the same
     * "拍照" text as INTERACTION_MORE_TYPE_PHOTOGRAPH, so a value check cannot tell those two apart.
     */
    public static String INTERACTION_CLICK_TYPE_CUTSONG = "切歌";
    public static String INTERACTION_CLICK_TYPE_RESONG = "重唱";
    public static String INTERACTION_CLICK_TYPE_MUTE = "静音";
    public static String INTERACTION_CLICK_TYPE_PLAYPAUSE = "播放暂停";
    public static String INTERACTION_CLICK_TYPE_YUANBANCHANG = "原伴唱";
    public static String INTERACTION_CLICK_TYPE_MICDEC = "麦音量减";
    public static String INTERACTION_CLICK_TYPE_MICADD = "麦音量加";
    public static String INTERACTION_CLICK_TYPE_MUSICDEC = "音乐音量减";
    public static String INTERACTION_CLICK_TYPE_MUSICADD = "音乐音量加";
    public static String INTERACTION_CLICK_TYPE_CHEER = "喝彩";
    public static String INTERACTION_CLICK_TYPE_BOOING = "倒彩";
    public static String INTERACTION_CLICK_TYPE_DRUM = "鼓";
    public static String INTERACTION_CLICK_TYPE_CABASA = "沙锤";
    public static String INTERACTION_CLICK_TYPE_SHAKE = "摇一摇";
    public static String INTERACTION_CLICK_TYPE_TEXTTEMPLATE = "祝福语模板";
    public static String INTERACTION_CLICK_TYPE_EMOJI = "表情模板";
    public static String INTERACTION_CLICK_TYPE_MORE = "更多互动";
    public static String INTERACTION_CLICK_TYPE_SEND_PICTURE = "发图片";
    public static String INTERACTION_CLICK_TYPE_SEND_PICTURE_BY_CAMERA = "拍照";
    public static String INTERACTION_CLICK_TYPE_SEND_TEXT = "发文字";
    public static String INTERACTION_CLICK_TYPE_SEND_MAGIC_FACE = "发魔法表情";
    
    /**
     * The list items are the strings of one string-array resource, read once in the constructor,
     * so the adapter never sees later changes to that array.
     */
    public static class TextTemplatListAdapter extends BaseAdapter {

        private Context mContext;
        private String[] mTextTemplateArray;
        
        public TextTemplatListAdapter(Context context, int resourceId) {
            mContext = context;
            // An invalid resource id makes getStringArray throw Resources.NotFoundException here,
            // before any row is drawn.
            mTextTemplateArray = context.getResources().getStringArray(resourceId);
        }

        @Override
        public int getCount() {
            return mTextTemplateArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mTextTemplateArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must use the position, not the id, to tell
            // templates apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = null;
            // A passed view is reused only if it is a TextView; null or any other view type gets a
            // new black, 18 sp TextView padded on all four sides by spacing_medium.
            if (null == convertView || !(convertView instanceof TextView)) {
                textView = new TextView(mContext);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(18);
                int pad = mContext.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
                textView.setPadding(pad, pad, pad, pad);
            } else {
                textView = (TextView) convertView;
            }
            
            // Text is set on every call because a recycled view still shows the previous row's
            // template.
            textView.setText(mTextTemplateArray[position]);
            
            return textView;
        }
        
    }

    public static class UploadPictureTask extends AsyncTaskCompat<Void, Long, Boolean> implements IOnLoadListener {

        /**
         * Sends one bitmap: it gets a target from the server, uploads the JPEG bytes by TFTP, then
         * confirms the upload, reporting each stage to the listener.
         */
        private Context mContext;
        private UploadPictrueListener mListener;
        private Bitmap mBm;
        /**
         * The text passed to onFinish; failures set the "send failed" text, and success sets the
         * server's reply message.
         */
        private String mErrorMsg;
        /**
         * When true the task recycles mBm right after compressing it, so the caller must not draw
         * or reuse that bitmap once the task has started.
         */
        private boolean mRecycleBitmap;
        /**
         * Sent unchanged as the "ctrl" value of the confirming E418 request.
         */
        private String mUploadCtrlType = null;
        
        /**
         * Written both here and by onLoad, which the TFTP client calls while sending.
         */
        private boolean isUploadFileFailed = false;

        private static final String TAG = UploadPictureTask.class.getSimpleName();
        private static final boolean LOCAL_LOGV = true;

        public UploadPictureTask(Context context, Bitmap bm, boolean recycleBitmap, String uploadCtrlType) {
            mContext = context;
            mBm = bm;
            mRecycleBitmap = recycleBitmap;
            mUploadCtrlType = uploadCtrlType;
        }

        /**
         * The listener is stored before execution so onPreExecute already sees it; a task that is
         * built but never started does nothing.
         */
        public void start(UploadPictrueListener listener) {

            mListener = listener;

            executeParallely(new Void[0]);
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A null bitmap fails at once without any network request.
            if (mBm == null) {
                mErrorMsg = "发送失败";
                return false;
            }

            RequestParam param = new RequestParam();
            param.mMsgID = "E416";
            param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState()
                    .getRoomBindCode());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // JPEG at quality 100; once compressed, the pixels are no longer needed because
                // the bytes live on in baos. Any exception from compress or recycle fails the
                // task.
                mBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                if (mRecycleBitmap) {
                    mBm.recycle();
                }
            } catch (Exception e) {
                mErrorMsg = "发送失败";
                return false;
            }

            param.mRequestMap.put("type", "jpg");
            // Size is the compressed byte count; a 250,000-byte JPEG sends "250000".
            param.mRequestMap.put("size", String.valueOf(baos.size()));

            ResultPacket packet = DataProxy.getInstance().requestDataSync(param);

            // The first reply counts only when it is non-null with error code 0; anything else
            // reaches the final else branch and fails.
            if (packet != null && packet.mErrorCode == 0) {
                String serverType = packet.mXmlInfo.getBodyAttribute("servertype");
                String ip = packet.mXmlInfo.getBodyAttribute("ip");
                String portString = packet.mXmlInfo.getBodyAttribute("port");
                int port = 0;
                try {
                    // A missing or non-numeric port, such as null or "abc", throws
                    // NumberFormatException and fails the task before any upload.
                    port = Integer.parseInt(portString);
                } catch (NumberFormatException e) {
                    EvLog.e("UploadPictureTask", e.toString());
                    e.printStackTrace();
                    
                    mErrorMsg = "发送失败";
                    return false;
                }

                String path = packet.mXmlInfo.getBodyAttribute("path");
                
                EvTFtpClient.EvTFtpClientParam tftpParam = new EvTFtpClient.EvTFtpClientParam();
                try {
                    // Resolves the host name or literal address from the reply; if it cannot be
                    // resolved, the task fails.
                    tftpParam.address = InetAddress.getByName(ip);
                } catch (UnknownHostException e) {
                    EvLog.e(TAG, e.toString() + ", error ip: " + ip);
                    e.printStackTrace();
                    mErrorMsg = "发送失败";
                    return false;
                }
                tftpParam.port = port;
                tftpParam.srcBytes = baos.toByteArray();
                tftpParam.remoteFilename = path;

                EvTFtpClient tftpClient = new EvTFtpClient(tftpParam);
                isUploadFileFailed = false; // 上传文件之前先设置为false, 上传失败时，在某个回调中赋值为true
                // Send receives this task as its listener, so onLoad gets progress while the bytes
                // go out; the task's outcome is taken from Send's return value.
                isUploadFileFailed = !(tftpClient.Send(this, false));
                if(isUploadFileFailed) {
                    mErrorMsg = "发送失败";
                    
                    if (LOCAL_LOGV)
                        EvLog.v(TAG, "Tftp upload failed, errMsg = " + mErrorMsg);
                    
                    return false;
                }
                else {
                
                    // After the bytes are stored, a second request passes the servertype and path
                    // from the first reply plus the ctrl type; only a non-null packet with code 0
                    // counts as success.
                    param = new RequestParam();
                    param.mMsgID = "E418";
                    param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState()
                            .getRoomBindCode());
                    param.mRequestMap.put("servertype", serverType);
                    param.mRequestMap.put("path", path);
                    param.mRequestMap.put("ctrl", mUploadCtrlType);
                    packet = DataProxy.getInstance().requestDataSync(param);
                    if (packet != null && packet.mErrorCode == 0) {
                        mErrorMsg = packet.mErrorMsg;
                        return true;
                    } else {
                        mErrorMsg = "发送失败";
                        if (LOCAL_LOGV)
                            EvLog.v(TAG, "图片上传完成通知失败, errMsg = " + mErrorMsg);
                        return false;
                    }
                }
            } else {
                mErrorMsg = "发送失败";
                if (LOCAL_LOGV)
                    EvLog.v(TAG, "请求图片上传路径失败, errMsg = " + mErrorMsg);
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mListener != null) {
                // Every publishProgress call in this class passes exactly two values, current size
                // then total size.
                mListener.onProgressUpdate(values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                // Receives doInBackground's result together with whatever mErrorMsg held last.
                mListener.onFinish(result, mErrorMsg);
            }
        }

        @Override
        protected void onCancelled() {
            if (mListener != null) {
                mListener.onCanceled();
            }
        }

        @Override
        public void onLoad(BaseLoadResult result) {
            // Maps TFTP load states to progress. Complete reports total against total, for example
            // 4096 of 4096, so the listener reaches the full amount even if the last Loading
            // update was short. Error and Cancel set the failure text and flag.
            switch (result.status) {
            case LoadStatus_Complete:
                publishProgress(result.totalSize, result.totalSize);
                break;
            case LoadStatus_Loading:
                publishProgress(result.curSize, result.totalSize);
                break;
            case LoadStatus_Error:
            case LoadStatus_Cancel:
                mErrorMsg = "发送失败";
                isUploadFileFailed = true;
                break;
            default:
                break;

            }
        }

        /**
         * Callbacks in call order: onStart before the work, onProgressUpdate during the upload,
         * then either onFinish or onCanceled.
         */
        public interface UploadPictrueListener {
            public void onStart();

            public void onFinish(boolean isSuccess, String errMsg);

            public void onCanceled();

            public void onProgressUpdate(long curSize, long totalSize);
        }

    }
    
    /**
     * Registers a file that was already loaded elsewhere and is described by a BaseLoadResult,
     * using the server request pair instead of sending bytes itself.
     */
    public static class UploadPictureToStbByDCTask extends AsyncTaskCompat<Void, Long, Boolean>
            implements LoadEventHandler.IOnLoadListener {

        private UploadPictrueToStbByDCListener mListener;
        private Context mContext;
        private String mErrorMsg;
        /**
         * Only its url and totalSize are read by this task.
         */
        private BaseLoadResult mResult = null;
        private String mUploadCtrlType = null;

        private static final String TAG = UploadPictureToStbByDCTask.class.getSimpleName();
        private static final boolean LOCAL_LOGV = true;

        public UploadPictureToStbByDCTask(Context context, BaseLoadResult result, String uploadCtrlType) {
            mContext = context;
            mResult = result;
            mUploadCtrlType = uploadCtrlType;
        }

        public void start(UploadPictrueToStbByDCListener listener) {

            mListener = listener;

            executeParallely(new Void[0]);
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A missing result, or a url that EvStringUtil.isEmpty treats as empty, fails without
            // a network request.
            if (mResult == null || EvStringUtil.isEmpty(mResult.url)) {
                mErrorMsg = "发送失败";
                return false;
            }

            RequestParam param = new RequestParam();
            param.mMsgID = "E416";
            param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState()
                    .getRoomBindCode());
            // Unlike the bitmap task, this request also carries the customer name and id, sends
            // "jpeg" as the type, and takes the size from the load result.
            param.mRequestMap.put("customer", EvAppState.getInstance().getCustomerState()
                    .getCustomName());
            param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState()
                    .getCustomID());
            param.mRequestMap.put("type", "jpeg");
            param.mRequestMap.put("size", String.valueOf(mResult.totalSize));
            ResultPacket packet = DataProxy.getInstance().requestDataSync(param);
            if (packet != null && packet.mErrorCode == 0) {

                String serverType = packet.mXmlInfo.getBodyAttribute("servertype");
                String ip = packet.mXmlInfo.getBodyAttribute("ip");
                // The port stays a string and is forwarded unparsed, so it is never checked for
                // being numeric here.
                String port = packet.mXmlInfo.getBodyAttribute("port");
                String path = packet.mXmlInfo.getBodyAttribute("path");

                // The second request forwards all four values from the first reply plus the file
                // URL and ctrl type; the server receives the URL instead of the bytes.
                param = new RequestParam();
                param.mMsgID = "E418";
                param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState()
                        .getRoomBindCode());
                param.mRequestMap.put("customer", EvAppState.getInstance().getCustomerState()
                        .getCustomName());
                param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState()
                        .getCustomID());
                param.mRequestMap.put("servertype", serverType);
                param.mRequestMap.put("ip", ip);
                param.mRequestMap.put("port", port);
                param.mRequestMap.put("path", path);
                param.mRequestMap.put("fileurl", mResult.url);
                param.mRequestMap.put("ctrl", mUploadCtrlType);
                packet = DataProxy.getInstance().requestDataSync(param);
                if (packet != null && packet.mErrorCode == 0) {
                    // On success the server's message is only logged, so mErrorMsg keeps its
                    // earlier value, which is null unless onLoadUpdate set it.
                    EvLog.w(TAG, packet.mErrorMsg);
                    return true;
                } else {
                    mErrorMsg = "发送失败";
                    if (LOCAL_LOGV)
                        EvLog.v(TAG, "图片上传失败, errMsg = " + mErrorMsg);
                    return false;
                }

            } else {
                mErrorMsg = "发送失败";
                // The log shows "没有" when no packet came back and the error code otherwise.
                if (LOCAL_LOGV)
                    EvLog.v(TAG, "请求tftp上传URL失败, errMsg = " + mErrorMsg + "errCode = " +
                    (packet == null ? "没有" : packet.mErrorCode));
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mListener != null) {
                mListener.onProgressUpdate(values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onFinish(result, mErrorMsg);
            }
        }

        @Override
        protected void onCancelled() {
            if (mListener != null) {
                mListener.onCanceled();
            }
        }

        @Override
        public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData key, long curSize,
           long totalSize, String extInfo) {
            // Maps load events to progress like UploadPictureTask.onLoad; TYPE_ERROR only sets the
            // failure text and does not change the value doInBackground returns.
            switch (type)
            {
            case TYPE_UPDATE:
                publishProgress(curSize, totalSize);
                break;
            case TYPE_COMPLETE:
                publishProgress(totalSize, totalSize);
                break;
            case TYPE_ERROR:
                mErrorMsg = "发送失败";
                break;
            default:
                break;
            }
        }

        /**
         * Same callback order as UploadPictrueListener: onStart, progress pairs, then onFinish or
         * onCanceled.
         */
        public interface UploadPictrueToStbByDCListener {
            public void onStart();

            public void onFinish(boolean isSuccess, String errMsg);

            public void onCanceled();

            public void onProgressUpdate(long curSize, long totalSize);
        }

    }

}
