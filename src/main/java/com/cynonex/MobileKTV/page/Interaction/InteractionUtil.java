/*
 * Sends activity records from the set-top box to a data-collection service and uploads pictures to
 * a server. A helper fills a record's company code, customer id, empty room fields and a
 * timestamp, and a dispatcher routes it by type. A picture is compressed to PNG and handed to
 * UploadManager, and only when that upload completes with a key is a D604 request sent with the
 * key as content; every other known type goes straight to a synchronous D604 request tried up to
 * three times. UploadPictureTask runs its own three-step flow off the UI thread: request an upload
 * location (E416), send JPEG bytes over TFTP, then confirm with E418, reporting progress and the
 * outcome to a listener. A list adapter shows a string-array resource as plain text rows.
 */
package com.cynonex.MobileKTV.page.Interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Load.LoadEventHandler.IOnLoadListener;
import com.cynonex.common.Load.LoadEventHandler.UpdateType;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.Load.UploadManager;
import com.cynonex.common.Load.tftp.TFtpClient;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class InteractionUtil {
    /**
     * Type codes sent as the "type" field of D604; 0 goes through the picture upload first, 1 to 5
     * are sent directly, and uploadUserTrackToDC drops any other value without a message.
     */
    public static final int TRACK_TYPE_PIC = 0;
    public static final int TRACK_TYPE_TEXT = 1;
    public static final int TRACK_TYPE_EMOJI = 2;
    public static final int TRACK_TYPE_ADD_SONG = 3;
    public static final int TRACK_TYPE_TOP_SONG = 4;
    public static final int TRACK_TYPE_DEL_SONG = 5;
    
    
    /**
     * Used both as the UploadManager retry setting for pictures and as the number of D604 attempts
     * in sendUploadPacket.
     */
    private static final int MAX_RETRY_TIMES = 3;
    
    public static class UserTrackData {
        public int type = -1;
        public String roomId = null;
        public String roomName = null;
        public String companyCode = null;
        public String content = null;
        public String time = null;
        public String customerId = null;
        
        // 图片数据
        public Bitmap bm = null;
        
        /**
         * Copying a null source leaves every default in place (type -1, all fields null), which is
         * how getUserTrackDataWithCommonValue starts a fresh record; the bitmap reference is
         * shared with the source, not duplicated.
         */
        public UserTrackData(UserTrackData data) {
            if (data != null) {
                type = data.type;
                roomId = data.roomId;
                roomName = data.roomName;
                companyCode = data.companyCode;
                content = data.content;
                time = data.time;
                customerId = data.customerId;
                bm = data.bm;
            }
        }
    }
    
    /**
     * A record with no bitmap is dropped here, so a picture type without a bitmap sends nothing at
     * all.
     */
    private static void uploadPictureToDC(final UserTrackData data) {
        if (data.bm == null) {
            return;
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        data.bm.compress(CompressFormat.PNG, 100, baos);
        LoadParam.UploadParam param = new LoadParam.UploadParam();
        param.srcBytes = baos.toByteArray();
        param.usingDefaultServerAddr = true;
        param.max_retry_times = MAX_RETRY_TIMES;
        // Runs when UploadManager reports progress; only completion matters, and errors or pauses
        // send no D604 report.
        param.listener = new IOnLoadListener() {
            @Override
            public void onLoadUpdate(UpdateType upType, KeyData keydata, long donwSize,
                    long totalSize, String errMsg) {
                switch (upType) {
                    case TYPE_COMPLETE:
                        // A copy is made so that the caller's record keeps its original content
                        // while the report carries the key returned by the upload as its content.
                        if (keydata != null && keydata.mKey != null) {
                            UserTrackData trackData = new UserTrackData(data);
                            trackData.content = keydata.mKey;
                            sendUploadPacket(trackData);
                        }
                        break;
                    case TYPE_UPDATE:
                        break;
                    case TYPE_PAUSE:
                        break;
                    case TYPE_ERROR:
                        break;
                    default:
                        break;
                }
            }
        };
        
        UploadManager.getInstance().uploadSingleFile(param);
    }
    
    /**
     * A null record only logs a warning; otherwise the type decides whether an upload must happen
     * before the report.
     */
    public static void uploadUserTrackToDC(UserTrackData data) {
        if (data == null) {
            EvLog.w("InteractionUtil", "data error!!!");
            return;
        }
        switch (data.type) {
            case TRACK_TYPE_PIC:
                uploadPictureToDC(data);
                break;
            case TRACK_TYPE_TEXT:
            case TRACK_TYPE_EMOJI:
            case TRACK_TYPE_ADD_SONG:
            case TRACK_TYPE_TOP_SONG:
            case TRACK_TYPE_DEL_SONG:
                sendUploadPacket(data);
                break;
            default:
                break;
        }
    }

    /**
     * 电视机上传图片到DC平台
     */
    public static void uploadUserTrackOnStbPicture(Bitmap bm) {
        if (bm == null) {
            return;
        }
        // The common fields and the timestamp are filled at call time, so the reported time is
        // when this method ran, not when the upload finished.
        UserTrackData data = getUserTrackDataWithCommonValue();
        data.type = TRACK_TYPE_PIC;
        data.bm = bm;

        uploadUserTrackToDC(data);
    }

    /**
     * 电视机上传文字到DC平台
     */
    public static void uploadUserTrackOnStbText(String textContent) {
        UserTrackData data = getUserTrackDataWithCommonValue();
        data.type = TRACK_TYPE_TEXT;
        data.content = textContent;

        uploadUserTrackToDC(data);
    }

    /**
     * 电视机上传歌曲信息到DC平台
     */
    public static void uploadUserTrackOnStbSong(String songid, String pftype, int type) {
        UserTrackData data = getUserTrackDataWithCommonValue();
        data.type = type;
        // Values are not quoted: songid "123" with pftype "1" gives the content
        // {pftype:1,songid:123}.
        data.content = "{pftype:" + pftype + ",songid:" + songid + "}";

        uploadUserTrackToDC(data);
    }

    /**
     * 获得本地常量赋值给data的公共成员
     */
    private static UserTrackData getUserTrackDataWithCommonValue() {
        UserTrackData data = new UserTrackData(null);
        data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        data.customerId = EvAppState.getInstance().getCustomID();
        data.roomId = "";
        data.roomName = "";
        data.time = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                System.currentTimeMillis()).toString();
        return data;
    }

    /**
     * Blocks the calling thread for each request; for pictures that is the thread delivering the
     * UploadManager completion callback.
     */
    private static void sendUploadPacket(UserTrackData data) {
        if (data == null) {
            return;
        }
        
        int retryTimes = MAX_RETRY_TIMES;
        // The request is built once and reused for every attempt.
        RequestParam param = getRequestParam(data);
        // Stops at the first packet with error code 0; a null packet or non-zero code uses up an
        // attempt. For example, two failures then a success make three requests, while three
        // failures end silently.
        while (retryTimes > 0) {
            retryTimes--;
            ResultPacket packet = DataProxy.getInstance().requestDataSync(param);
            if (packet != null && packet.mErrorCode == 0) {
                // 上报成功，无需重试
                break;
            }
        }
    }
    
    /**
     * Every field is put into the map as it is, so null content or time goes into the request
     * unchanged.
     */
    private static RequestParam getRequestParam(UserTrackData data) {
        RequestParam param = new RequestParam();
        param.mMsgID = "D604";
        param.mRequestMap.put("type", String.valueOf(data.type));
        param.mRequestMap.put("roomid", data.roomId);
        param.mRequestMap.put("roomname", data.roomName);
        param.mRequestMap.put("companycode", data.companyCode);
        param.mRequestMap.put("content", data.content);
        param.mRequestMap.put("time", data.time);
        param.mRequestMap.put("customerid", data.customerId);
        return param;
    }
    
    public static class UploadPictureTask extends AsyncTask<Void, Long, Boolean> implements
    IOnLoadListener {

        private static final String TAG = UploadPictureTask.class.getSimpleName();
        private static final boolean LOCAL_LOGV = true;
        
        private Context mContext = null;
        private Bitmap mBm = null;
        /**
         * When true, the bitmap is recycled right after it is compressed in doInBackground, so the
         * caller must not draw it afterwards.
         */
        private boolean mRecycleBitmap = false;
        private String mUploadCtrlType = null;
        private UploadPictrueListener mListener = null;
        
        private String mErrorMsg = null;
        /**
         * Reset before Send and read right after it returns, so only errors that onLoadUpdate
         * receives before Send returns make the task fail.
         */
        private boolean isUploadFileFailed;
        
        public UploadPictureTask(Context context, Bitmap bm, boolean recycleBitmap, String uploadCtrlType) {
            mContext = context;
            mBm = bm;
            mRecycleBitmap = recycleBitmap;
            mUploadCtrlType = uploadCtrlType;
        }
        
        /**
         * The listener is stored before execute so that onPreExecute can already call onStart;
         * AsyncTask allows execute only once per instance.
         */
        public void start(UploadPictrueListener listener) {
            mListener = listener;
            this.execute();
        }
        
        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // E416  请求上传路径
            RequestParam param = new RequestParam();
            param.mMsgID = "E416";
            param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState()
                    .getRoomBindCode());
            param.mRequestMap.put("customer", EvAppState.getNickName(mContext));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compression happens before the E416 request because the request must carry the byte
            // count of the encoded image.
            mBm.compress(CompressFormat.JPEG, 100, baos);
            if (mRecycleBitmap) {
                mBm.recycle();
            }
            param.mRequestMap.put("type", "jpg"); // 上传图片扩展名统一定为jpg
            param.mRequestMap.put("size", String.valueOf(baos.size()));
            ResultPacket packet = DataProxy.getInstance().requestDataSync(param);
            
            if (packet == null || packet.mErrorCode != 0) {
                mErrorMsg = (packet != null) ? packet.mErrorMsg : "";
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "请求图片上传路径失败, errMsg = " + mErrorMsg);
                }
                return false;
            }
            
            String servertype = packet.mXmlInfo.getBodyAttribute("servertype");
            String ip = packet.mXmlInfo.getBodyAttribute("ip");
            String portStr = packet.mXmlInfo.getBodyAttribute("port");
            int port;
            try {
                // A missing port attribute also ends here, since Integer.parseInt throws
                // NumberFormatException for null.
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                EvLog.e("UploadPictureTask", e.toString());
                e.printStackTrace();
                mErrorMsg = "端口格式错误";
                return false;
            }
            String path = packet.mXmlInfo.getBodyAttribute("path");

            // 上传图片
            TFtpClient.TFtpClientParam p = new TFtpClient.TFtpClientParam();
            try {
                // Name resolution may need the network, which is allowed here because
                // doInBackground runs off the UI thread.
                p.address = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                EvLog.e(TAG, e.toString() + ", error ip: " + ip);
                e.printStackTrace();
                mErrorMsg = "IP地址格式错误";
                return false;
            }
            p.port = port;
            p.srcBytes = baos.toByteArray();
            p.remoteFilename = path;
            
            TFtpClient tftpClient = new TFtpClient(p);
            
            // Send receives this task as its listener, so progress and errors arrive through
            // onLoadUpdate while it runs.
            isUploadFileFailed = false;
            tftpClient.Send(this, false);
            
            if (isUploadFileFailed) {
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "Tftp upload failed, errMsg = " + mErrorMsg);
                }
                return false;
            }
            
            // 上传成功后通知服务器
            RequestParam param2 = new RequestParam();
            param2.mMsgID = "E418";
            param2.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode());
            param2.mRequestMap.put("servertype", servertype);
            param2.mRequestMap.put("path", path);
            param2.mRequestMap.put("ctrl", mUploadCtrlType);
            ResultPacket packet2 = DataProxy.getInstance().requestDataSync(param2);
            if (packet2 == null || packet2.mErrorCode != 0) {
                mErrorMsg = (packet2 != null) ? packet2.mErrorMsg : "";
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "图片上传完成通知失败, errMsg = " + mErrorMsg);
                }
                return false;
            }
            return true;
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
            // When the task is cancelled AsyncTask calls this instead of onPostExecute, so the
            // listener gets either onCanceled or onFinish.
            if (mListener != null) {
                mListener.onCanceled();
            }
        }
        
        @Override
        public void onLoadUpdate(UpdateType upType, KeyData keydata, long donwSize,
                long totalSize, String erroMsg) {
            switch (upType) {
                case TYPE_COMPLETE:
                    publishProgress(totalSize, totalSize);
                    break;
                case TYPE_UPDATE:
                    publishProgress(donwSize, totalSize);
                    break;
                case TYPE_ERROR:
                    mErrorMsg = erroMsg;
                    isUploadFileFailed = true;
                    break;
                case TYPE_PAUSE:
                default:
                    break;
            }
        }
        
        /**
         * onStart, onProgressUpdate, onFinish and onCanceled are all invoked from AsyncTask
         * callbacks that run on the UI thread.
         */
        public static interface UploadPictrueListener {
            public void onStart();
            public void onProgressUpdate(long completedSize, long totalSize);
            public void onFinish(boolean result, String errorMsg);
            public void onCanceled();
        }
        
    }
    
    public static class TextTemplatListAdapter extends BaseAdapter {
        
        private Context mContext = null;
        private String[] mTextTemplateArray = null;
        
        /**
         * The string array is read once here; later changes to resources do not reach the adapter.
         */
        public TextTemplatListAdapter(Context context, int textTemplateArrayId) {
            mContext = context;
            mTextTemplateArray = context.getResources()
                    .getStringArray(textTemplateArrayId);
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
            // Every row has id 0, so callers must use the position rather than the id to find the
            // chosen template.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row keeps the colour, size and padding set when it was created, so only
            // the text is replaced.
            if (convertView != null && convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(mContext);
                textView.setTextColor(Color.BLACK);
                // The single-argument setTextSize uses scaled pixels, so 18 follows the user's
                // font scale.
                textView.setTextSize(18);
                int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(mTextTemplateArray[position]);
            return textView;
        }
        
    }
    
}
