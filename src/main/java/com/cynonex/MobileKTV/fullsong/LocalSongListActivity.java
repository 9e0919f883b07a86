/*
 * Shows the songs stored in the local song index and lets the user send one to the venue server
 * with an add or top pick type. On create, and again when the scan button is pressed, a background
 * task can rescan storage through LocalSongUtils, then reads the stored songs into mItemDatas,
 * which the inline adapter renders. Each row's buttons start a PickSongTask, and only one may run
 * at a time. The task makes blocking requests in a fixed order: MG00 to check support, MG02 with
 * sizes and MD5s, conversion and TFTP upload of each file the server lacks, then MG04 to submit
 * the pick. MD5s and converted paths are written back with LocalSongUtils.updateLocalSong so later
 * picks can reuse them.
 */
package com.cynonex.MobileKTV.fullsong;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.BaseActivity;
import com.cynonex.MobileKTV.intonation.utils.MusicUtils;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.tftp.TFtpClient;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSongListActivity extends BaseActivity {

    private static final String TAG = LocalSongListActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Positional file codes: MP3 is always listed first and LRC second, which matches indexes 0
     * and 1 of the server's "path" and "fileexist" lists.
     */
    public static final String FILE_TYPE_MP3 = "0";
    public static final String FILE_TYPE_LRC = "1";

    /**
     * Sent as "ctrltype" in the MG04 request, chosen by which row button was pressed.
     */
    public static final String PICK_SONG_TYPE_ADD = "1";
    public static final String PICK_SONG_TYPE_TOP = "2";

    /**
     * Rebuilt in full by the search task's onPostExecute; the adapter reads it directly by
     * position.
     */
    private List<ItemData> mItemDatas = new ArrayList<ItemData>();
    private ListView mListView;
    private BaseAdapter mBaseAdapter;
    private ProgressDialog mProgressDialog;
    private AsyncTaskCompat mSearchLocalSongTask;
    /**
     * Guards against parallel picks: a new PickSongTask is created only when this is null or
     * FINISHED.
     */
    private AsyncTaskCompat mPickSongTask;

    /**
     * Joins paired values into one request field, for example "4096000||2048" for the song and
     * lyric sizes.
     */
    private static final String DOUBLE_VERTICAL_LINE = "||";
    /**
     * Regex-escaped form used with String.split, since a bare "||" is an empty alternation that
     * would split between every character; "a.mp3||a.lrc" splits into two entries.
     */
    private static final String DOUBLE_VERTICAL_LINE_T = "\\|\\|";

    /**
     * Written by the TFTP listener and by the task. It is reset to true before each send and read
     * right after Send returns to decide whether that upload failed.
     */
    private boolean mUploadSuccess = true;

    /**
     * The views, dialog and adapter are built before getLocalSong because its onPostExecute uses
     * mBaseAdapter. The first load only reads the stored list, without scanning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView2(R.layout.activity_local_song_list);

        initTopView();
        initProgressBar();
        initListView();

        getLocalSong(false);
    }

    /**
     * The right button starts a full rescan, which also shows the progress dialog.
     */
    private void initTopView() {
        topView.getCenterButton().setText("本地歌曲");

        topView.getRightButton().setText("扫描");
        topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocalSong(true);
            }
        });
    }

    private void initProgressBar() {
        // One dialog is shared by the scan and by every stage of a pick; touching outside it does
        // not close it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.list_view);

        mBaseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mItemDatas == null ? 0 : mItemDatas.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // Reuses a recycled row and the ItemHolder stored in its tag, and inflates only when
            // there is none. Click listeners are rebuilt on every bind so that a recycled row acts
            // on its current song and not on the one it showed before.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rootView;
                ItemHolder itemHolder;

                if (convertView != null) {
                    rootView = convertView;
                    itemHolder = (ItemHolder) convertView.getTag();
                } else {
                    rootView = LayoutInflater.from(LocalSongListActivity.this).inflate(R.layout.local_song_list_item, null);
                    itemHolder = new ItemHolder(rootView);
                    rootView.setTag(itemHolder);
                }

                ItemData itemData = mItemDatas.get(position);
                MediaData mediaData = itemData.mediaData;
                // Duration is in milliseconds and uses integer division, so 245678 is shown as
                // 245.
                final String sb = "歌名:" + mediaData.songName + "\n" +
                                  "歌手:" + mediaData.singerName + "\n" +
                                  "专辑:" + mediaData.album + "\n" +
                                  "时长(s):" + (mediaData.duration / 1000) + "\n" +
                                  "歌曲路径:" + mediaData.oriSongPath + "\n" +
                                  "歌词路径:" + mediaData.oriLrcPath;
                itemHolder.songInfo.setText(sb.toString());

                itemHolder.addSong.setOnClickListener(new MyOnClickListener(PICK_SONG_TYPE_ADD, mediaData));
                itemHolder.topSong.setOnClickListener(new MyOnClickListener(PICK_SONG_TYPE_TOP, mediaData));

                // 状态
                if (itemData.handing) {
                    itemHolder.statusText.setText("发送中");
                } else {
                    itemHolder.statusText.setText("");
                }

                return rootView;
            }

        };
        mListView.setAdapter(mBaseAdapter);
    }

    /**
     * Holds the pick type and song for one row button, and starts a PickSongTask unless another
     * pick is still running.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private String mPickSongType = PICK_SONG_TYPE_ADD;
        private MediaData mMediaData;

        public MyOnClickListener(String pickSongType, MediaData mediaData) {
            mPickSongType = pickSongType;
            mMediaData = mediaData;
        }

        @Override
        public void onClick(View v) {
            // 限制同时只能点一首歌
            if (mPickSongTask != null && mPickSongTask.getStatus() != AsyncTaskCompat.Status.FINISHED) {
                EvToast.show(LocalSongListActivity.this, "请等待操作完成...");
            } else {
                mPickSongTask = new PickSongTask(mPickSongType, mMediaData);
                mPickSongTask.executeParallely();
            }
        }
    }

    /**
     * Counted by the scan callbacks on the background thread and used only in the log line printed
     * after the scan.
     */
    int mMp3TotalNum = 0;
    int mFilterTotalNum = 0;

    /**
     * With needSearch true, this shows the dialog and runs searchAndUpdateLocalSongs before
     * reading. With false, it only reads what is already stored. Both cases replace the rows with
     * the result.
     */
    private void getLocalSong(final boolean needSearch) {
        if (needSearch) {
            mProgressDialog.setMessage("正在扫描...");
            mProgressDialog.show();
        }

        mSearchLocalSongTask = (AsyncTaskCompat) new AsyncTaskCompat<Object, Object, List<MediaData>>() {

            private long startTime;

            @Override
            protected void onPreExecute() {
                startTime = System.currentTimeMillis();
            }

            @Override
            protected List<MediaData> doInBackground(Object... params) {
                // The scan runs before getLocalSongs so that the list read afterwards includes
                // what the scan stored.
                if (needSearch) {
                    LocalSongUtils.searchAndUpdateLocalSongs(LocalSongListActivity.this, new LocalSongUtils.SearchListener() {
                        @Override
                        public void onSearch(String searchedMp3Path) {
                            mMp3TotalNum++;
                            Log.e("XXX", "search mp3 = " + searchedMp3Path);
                        }

                        @Override
                        public void onFilter(String filteredMp3Path, int filterReason) {
                            mFilterTotalNum++;
                            Log.e("XXX", "filterMP3 = " + filteredMp3Path + ", reason = " + filterReason);
                        }
                    });
                    Log.e("XXX", "mp3TotalNum = " + mMp3TotalNum + ", filterTotalNum = " + mFilterTotalNum);
                }

                return LocalSongUtils.getLocalSongs(LocalSongListActivity.this);
            }

            @Override
            protected void onPostExecute(List<MediaData> mediaDatas) {
                // The dialog is dismissed only when it was shown, which is the needSearch case.
                if (needSearch) {
                    mProgressDialog.dismiss();
                }

                // A null result keeps the current rows. Otherwise every row is replaced by a fresh
                // ItemData with handing false.
                if (mediaDatas != null) {
                    mItemDatas.clear();

                    ItemData itemData;
                    for (MediaData mediaData : mediaDatas) {
                        itemData = new ItemData();
                        itemData.mediaData = mediaData;
                        mItemDatas.add(itemData);
                    }

                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Cancels the scan and the pick with interruption before the activity goes away, since both
     * tasks use this activity's dialog and adapter.
     */
    @Override
    protected void onDestroy() {
        if (mSearchLocalSongTask != null) {
            mSearchLocalSongTask.cancel(true);
        }
        if (mPickSongTask != null) {
            mPickSongTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Pairs a song with the flag that getView turns into the row's status text.
     */
    private class ItemData {
        public MediaData mediaData;
        public boolean handing = false;    // 正点歌
    }

    /**
     * Looks up the row's child views once per inflated row, so recycled rows skip findViewById.
     */
    private class ItemHolder {
        public TextView songInfo;
        public Button addSong;
        public Button topSong;
        public TextView statusText;

        public ItemHolder(View rootView) {
            songInfo = (TextView) rootView.findViewById(R.id.song_info);
            addSong = (Button) rootView.findViewById(R.id.add_song);
            topSong = (Button) rootView.findViewById(R.id.top_song);
            statusText = (TextView) rootView.findViewById(R.id.status_text);
        }
    }

    /**
     * Returns true on success and false or null on failure, and onPostExecute treats false and
     * null the same way by toasting errorMsg. Every failing step sets errorMsg or takes it from
     * the server reply before returning.
     */
    private class PickSongTask extends AsyncTaskCompat<Object, Object, Boolean> {

        private String pickSongType;
        private MediaData mediaData;
        private boolean needConvertSong;
        private boolean needConvertLrc;
        private String errorMsg;
        private long startTime;

        public PickSongTask(String pickSongType, MediaData mediaData) {
            this.pickSongType = pickSongType;
            this.mediaData = mediaData;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean result = null;

            String customer = EvAppState.getInstance().getCustomerState().getCustomName();
            String customerId = EvAppState.getInstance().getCustomerState().getCustomID();
            // The ordinal of the internal network mode is sent as "nettype" in all three requests.
            int netType = NetState.getInstance().getInternalMode().ordinal();

            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "MG00";
            requestParam.mRequestMap.put("customer", customer);
            requestParam.mRequestMap.put("customerid", customerId);
            requestParam.mRequestMap.put("nettype", String.valueOf(netType));
            requestParam.mRequestMap.put("version", "1");

            // A null packet counts as a network error. Otherwise the server's message is copied
            // into errorMsg before the code is checked, so a nonzero code toasts the server's
            // text.
            ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
            if (resultPacket == null) {
                errorMsg = "网络错误";
                return false;
            }

            errorMsg = resultPacket.mErrorMsg;
            if (resultPacket.mErrorCode != 0) {
                return false;
            }

            // 是否支持全曲库MP3
            boolean mp3fulldb = "0".equals(resultPacket.mXmlInfo.getBodyAttribute("mp3full"));
            if (!mp3fulldb) {
                errorMsg = "该场所不支持MP3全曲库";
                return false;
            }

            // 判断文件是否存在
            File songFile = new File(mediaData.oriSongPath);
            if (!songFile.exists()) {
                errorMsg = "MP3文件不存在";
                EvLog.i(TAG, "MP3文件不存在");
                return null;
            }

            File lrcFile = new File(mediaData.oriLrcPath);
            if (!lrcFile.exists()) {
                errorMsg = "歌词文件不存在";
                EvLog.i(TAG, "歌词文件不存在");
                return null;
            }

            RequestParam requestParam2 = new RequestParam();
            // Sizes in MP3||LRC order, for example "4096000||2048".
            requestParam2.mRequestMap.put("size", String.valueOf(songFile.length()) + DOUBLE_VERTICAL_LINE + String.valueOf(lrcFile.length()));

            String hmd5;
            // The MD5 is cached on MediaData and saved, so it is computed only the first time a
            // song is picked. A read error stops the pick.
            String hmd5Song = mediaData.oriSongMd5;
            if (TextUtils.isEmpty(hmd5Song)) {
                try {
                    hmd5Song = MD5Util.getFileMD5String(songFile);
                    mediaData.oriSongMd5 = hmd5Song;
                    LocalSongUtils.updateLocalSong(LocalSongListActivity.this, mediaData);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = "MP3文件出错";
                    EvLog.i(TAG, "MP3文件出错");
                    return null;
                }
            }

            String hmd5Lrc = mediaData.oriLrcMd5;
            if (TextUtils.isEmpty(hmd5Lrc)) {
                try {
                    hmd5Lrc = MD5Util.getFileMD5String(lrcFile);
                    mediaData.oriLrcMd5 = hmd5Lrc;
                    LocalSongUtils.updateLocalSong(LocalSongListActivity.this, mediaData);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = "歌词文件出错";
                    EvLog.i(TAG, "歌词文件出错");
                    return null;
                }
            }

            // The hash pair uses the same MP3||LRC order as "size" and "type".
            hmd5 = hmd5Song + DOUBLE_VERTICAL_LINE + hmd5Lrc;
            requestParam2.mRequestMap.put("md5", hmd5);

            requestParam2.mMsgID = "MG02";
            requestParam2.mRequestMap.put("customer", customer);
            requestParam2.mRequestMap.put("customerid", customerId);
            requestParam2.mRequestMap.put("nettype", String.valueOf(netType));
            requestParam2.mRequestMap.put("type", FILE_TYPE_MP3 + DOUBLE_VERTICAL_LINE + FILE_TYPE_LRC);

            resultPacket = DataProxy.getInstance().requestDataSync(requestParam2);
            if (resultPacket == null) {
                errorMsg = "网络错误";
                EvLog.i(TAG, "网络错误");
                return null;
            }

            errorMsg = resultPacket.mErrorMsg;
            if (resultPacket.mErrorCode != 0) {
                EvLog.i(TAG, resultPacket.mErrorMsg);
                return null;
            }

            // Passed back unchanged in the MG04 request.
            String serverType = resultPacket.mXmlInfo.getBodyAttribute("servertype");

            String ip = resultPacket.mXmlInfo.getBodyAttribute("ip");
            String port = resultPacket.mXmlInfo.getBodyAttribute("port");

            String path = resultPacket.mXmlInfo.getBodyAttribute("path");
            // paths[0] is the remote name for the song and paths[1] for the lyric; the upload
            // steps below index them directly.
            String[] paths = path.split(DOUBLE_VERTICAL_LINE_T);

            String fileexist = resultPacket.mXmlInfo.getBodyAttribute("fileexist");
            EvLog.i(TAG, fileexist);
            // One flag per file in MP3||LRC order, where "0" means the server lacks that file. For
            // example, "0||1" uploads only the song.
            String[] fileexists = fileexist.split(DOUBLE_VERTICAL_LINE_T);

            EvLog.w(TAG, "path length = " + (paths != null ? paths.length : 0));

            for (int i = 0; i < fileexists.length; i++) {
                if (i == 0 && "0".equals(fileexists[i])) {
                    // 0表示不存在需要上传
                    if (TextUtils.isEmpty(mediaData.convertedSongPath) || !(new File(mediaData.convertedSongPath).exists())) {
                        // Dialog updates are posted to the UI thread because this code runs on the
                        // task's worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setMessage("转换歌曲");
                                mProgressDialog.show();
                            }
                        });

                        String outfile = LocalSongUtils.getConvertedSongFilePath(mediaData);
                        // A negative balance means conversion failed. On success, the value is
                        // stored and later sent in both fileinfo strings.
                        double volBanlance = MusicUtils.volCancel(mediaData.oriSongPath, outfile, null);
                        if (volBanlance < 0) {
                            return false;
                        }
                        mediaData.convertedSongPath = outfile;
                        mediaData.volBanlance = volBanlance;

                        LocalSongUtils.updateLocalSong(LocalSongListActivity.this, mediaData);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setMessage("上传歌曲");
                            mProgressDialog.show();
                        }
                    });
                    EvLog.w(TAG, "传歌曲文件");

                    TFtpClient.TFtpClientParam tFtpClientParam = null;
                    try {
                        tFtpClientParam = new TFtpClient.TFtpClientParam();
                        // getByName can throw UnknownHostException, and parseInt throws
                        // NumberFormatException for a null or non-numeric port; each is mapped to
                        // its own message.
                        tFtpClientParam.address = InetAddress.getByName(ip);
                        tFtpClientParam.port = Integer.parseInt(port);
                        tFtpClientParam.localFilename = mediaData.convertedSongPath;
                        tFtpClientParam.remoteFilename = paths[0];
                        // The flag is reset before each send so that a result from the song upload
                        // cannot decide the lyric upload.
                        mUploadSuccess = true;
                        TFtpClient tFtpClient = new TFtpClient(tFtpClientParam);
                        tFtpClient.Send(new LoadEventHandler.IOnLoadListener() {
                            @Override
                            public void onLoadUpdate(LoadEventHandler.UpdateType updateType, LoadUnit.KeyData node, long curData, long totalData, String errMsg) {
                                if (updateType == LoadEventHandler.UpdateType.TYPE_ERROR) {
                                    mUploadSuccess = false;
                                    errorMsg = errMsg;
                                }
                            }
                        }, false);

                        // 上传失败
                        if (!mUploadSuccess) {
                            return false;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        errorMsg = "找不到上传服务器";
                        return false;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        errorMsg = "服务器端口错误";
                        return false;
                    }
                }

                if (i == 1 && "0".equals(fileexists[i])) {
                    // 0表示不存在需要上传
                    if (TextUtils.isEmpty(mediaData.convertedLrcPath) || !(new File(mediaData.convertedLrcPath)).exists()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setMessage("转换歌词");
                                mProgressDialog.show();
                            }
                        });

                        String outfile = LocalSongUtils.getConvertedLrcFilePath(mediaData);
                        // A non-zero return means the lyric conversion failed, and the pick stops.
                        int convertResult = MusicUtils.convertLrcToErcu(mediaData.oriLrcPath, outfile);
                        if (convertResult != 0) {
                            return false;
                        }
                        mediaData.convertedLrcPath = outfile;

                        LocalSongUtils.updateLocalSong(LocalSongListActivity.this, mediaData);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setMessage("上传歌词");
                            mProgressDialog.show();
                        }
                    });
                    EvLog.w(TAG, "传歌词文件");

                    TFtpClient.TFtpClientParam tFtpClientParam = null;
                    try {
                        tFtpClientParam = new TFtpClient.TFtpClientParam();
                        tFtpClientParam.address = InetAddress.getByName(ip);
                        tFtpClientParam.port = Integer.parseInt(port);
                        tFtpClientParam.localFilename = mediaData.convertedLrcPath;
                        tFtpClientParam.remoteFilename = paths[1];
                        // Reset again so this result reflects only the lyric upload.
                        mUploadSuccess = true;
                        TFtpClient tFtpClient = new TFtpClient(tFtpClientParam);
                        tFtpClient.Send(new LoadEventHandler.IOnLoadListener() {
                            @Override
                            public void onLoadUpdate(LoadEventHandler.UpdateType updateType, LoadUnit.KeyData node, long curData, long totalData, String errMsg) {
                                if (updateType == LoadEventHandler.UpdateType.TYPE_ERROR) {
                                    mUploadSuccess = false;
                                    errorMsg = errMsg;
                                }
                            }
                        }, false);
                        if (!mUploadSuccess) {
                            return false;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        errorMsg = "找不到上传服务器";
                        return false;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        errorMsg = "服务器端口错误";
                        return false;
                    }
                }
            }

            // The set-top box IP is sent as "stbip".
            String macId = EvAppState.getInstance().getStbState().getSTBIP();
            int sex = EvAppState.getInstance().getCustomerState().getGender();

            requestParam2 = new RequestParam();
            requestParam2.mMsgID = "MG04";
            requestParam2.mRequestMap.put("customer", customer);
            requestParam2.mRequestMap.put("customerid", customerId);
            requestParam2.mRequestMap.put("stbip", macId);
            requestParam2.mRequestMap.put("nettype", String.valueOf(netType));
            requestParam2.mRequestMap.put("sex", String.valueOf(sex));
            requestParam2.mRequestMap.put("ctrltype", pickSongType);
            requestParam2.mRequestMap.put("servertype", serverType);

            // 文件信息m_paraData
            Map<String, String> dataMap = new HashMap<String, String>();
            // 歌曲类型
            dataMap.put("type", FILE_TYPE_MP3);    // mp3
            // 文件路径
            if (paths != null && paths.length >= 1) {
                dataMap.put("path", paths[0]);
            }
            // 文件信息
            String fileinfo = mediaData.oriSongMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_MP3;    // mp3
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.singerName;
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.songName;
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.volBanlance;
            fileinfo += DOUBLE_VERTICAL_LINE + songFile.length();
            dataMap.put("fileinfo", fileinfo);
            requestParam2.mParamDataList.add(dataMap);

            dataMap = new HashMap<String, String>();
            // 歌曲类型
            dataMap.put("type", FILE_TYPE_LRC);    // lrc
            // 文件路径
            if (paths != null && paths.length >= 2) {
                dataMap.put("path", paths[1]);
            }
            // 文件信息
            fileinfo = mediaData.oriLrcMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_LRC;    // lrc
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.singerName;
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.songName;
            fileinfo += DOUBLE_VERTICAL_LINE + mediaData.volBanlance;
            fileinfo += DOUBLE_VERTICAL_LINE + lrcFile.length();
            dataMap.put("fileinfo", fileinfo);
            requestParam2.mParamDataList.add(dataMap);

            // Only a non-null reply with error code 0 makes the pick succeed.
            resultPacket = DataProxy.getInstance().requestDataSync(requestParam2);
            if (resultPacket == null) {
                errorMsg = "网络错误";
                result = false;
            } else {
                errorMsg = resultPacket.mErrorMsg;
                if (resultPacket.mErrorCode != 0) {
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed on every outcome, including a pick that never showed it.
            mProgressDialog.dismiss();
            if (result == null || !result) {
                EvToast.show(LocalSongListActivity.this, errorMsg);
            } else {
                EvToast.show(LocalSongListActivity.this, "点歌成功");
            }
        }
    }

    /**
     * Returns everything from the last dot onward, so "/a/b.mp3" gives ".mp3", and gives "" when
     * the path has no dot.
     */
    private String getFileExt(String filepath) {
        String fileExt = "";

        int index = filepath.lastIndexOf(".");
        if (index != -1) {
            fileExt = filepath.substring(index);
        }

        return fileExt;
    }

}
