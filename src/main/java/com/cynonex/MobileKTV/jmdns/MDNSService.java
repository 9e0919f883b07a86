/*
 * Finds boxes that advertise "_kmbox._tcp.local." over multicast DNS on the Wi-Fi network and
 * keeps a list of them with one entry per deviceId. Depending on the mode, it binds the saved box
 * automatically or passes the list to a selection page or a listener. startMDNSService resets
 * state, takes a multicast lock and starts a background task. That task creates JmDNS on the
 * device's Wi-Fi address, and onPostExecute registers mServiceListener. The JmDNS callbacks post
 * list changes to mHandler, which decides per update whether to bind, show SelectKmBoxPage or call
 * the MDNSListener. Bind results come back through mBindFinishListener, which rewrites the saved
 * box info in the "kmbox" preferences. For offline boxes, that listener reports success only after
 * mOnFinishLoadDBListener has run.
 */
package com.cynonex.MobileKTV.jmdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class MDNSService {

    private final static String TAG = "MDNSService";
    /**
     * Holds the saved box's deviceId, name, ip and bindCode under these four keys; written only
     * through saveKmBoxInfo and read through getKmBoxInfo.
     */
    private final static String fileName = "kmbox"; // 盒子绑定文件
    private static MDNSService mInstance = null;

    /**
     * Replaced on every getInstance call, so preferences, toasts, dialogs and the page-controller
     * casts in mHandler all use the latest context passed in.
     */
    private static Context mContext = null;
    /**
     * Set by MDNSAsyncTask on a background thread. closeMDNSService clears it and hands the old
     * instance to MDNSAsyncCloseTask.
     */
    private JmDNS jmdns;

    private MDNSAsyncTask mTask;
    private MDNSListener mListener;
    private WifiManager.MulticastLock mMulticastLock;
    private WifiManager mWifiManager;

    /**
     * The same string filters every callback and is used both to add and to remove
     * mServiceListener, so the two must stay equal.
     */
    private String type = "_kmbox._tcp.local.";
    /**
     * mHandler tests only for 0; every other value goes straight to mListener.onResult.
     */
    private int mType = 0; // 0:全自动 1:半自动(用户手动选择盒子列表)
    private boolean isBind = false;
    /**
     * Used only for logging the time from listener registration (onPostExecute) to a resolved
     * service.
     */
    private long mStart = 0;
    private long mEnd = 0;

    /**
     * JmDNS calls these methods on its own threads, so they touch mLists only inside runnables
     * posted to mHandler.
     */
    private ServiceListener mServiceListener = new ServiceListener() {

        @Override
        public void serviceResolved(ServiceEvent ev) {

            EvLog.w(TAG, "ServiceResolved");
            EvLog.w(TAG, "Type:" + ev.getType() + "," + ev.getName());

            if (!ev.getType().equals(type))
                return;
            EvLog.w(TAG, "serviceResolved>type:" + ev.getType());
            ServiceInfo info = ev.getInfo();
            // Assumes the resolved service has at least one IPv4 address; the same first address
            // becomes the entry's "ip".
            EvLog.w(TAG, "info:>>>:" + info.getInet4Addresses()[0].toString());
            EvLog.w(TAG, "deviceid:" + info.getPropertyString("deviceid"));
            EvLog.w(TAG, "timestamp:" + info.getPropertyString("timestamp"));
            EvLog.w(TAG, "roombindingcode:" + info.getPropertyString("roombindingcode"));
            EvLog.w(TAG, "product:" + info.getPropertyString("product"));
            EvLog.w(TAG, "version:" + info.getPropertyString("version"));
            EvLog.w(TAG, "password:" + (info.getPropertyString("password") != null ? "***" : null));

            Map<String, String> map = new HashMap<String, String>();
            map.put("name", info.getName()); // 服务名称
            map.put("isSelect", "0"); // 是否为选中
            map.put("deviceId", info.getPropertyString("deviceid"));
            map.put("roombindingcode", info.getPropertyString("roombindingcode"));
            map.put("ip", info.getInet4Addresses()[0].toString().substring(1));
            EvLog.w(TAG, "ss:" + info.getInet4Addresses()[0].toString().substring(1));

            // Entries without a deviceId are dropped, because both the duplicate check and the
            // auto-bind match key on it.
            if (map.get("deviceId") == null) {
                EvLog.w(TAG, "deviceId == null");
                return;
            }

            // A box announced again replaces its older entry, so the list holds at most one map
            // per deviceId. The list is changed on the main thread, where the pages read it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int len = mLists.size();
                    // 倒序遍历，删除元素后下标仍然有效
                    for (int i = len - 1; i >= 0; i--) {
                        String deviceId = mLists.get(i).get("deviceId");
                        if (map.get("deviceId").equals(deviceId)) {
                            mLists.remove(i);
                        }
                    }

                    mLists.add(map);
                    // An empty message is enough, since handleMessage ignores what and obj and
                    // re-examines the whole list each time.
                    Message msg = new Message();
                    mHandler.sendMessage(msg);
                }
            });

            // Runs on the JmDNS thread, usually before the posted runnable has changed mLists.
            mEnd = System.currentTimeMillis();
            EvLog.w(TAG, "shijian:" + (mEnd - mStart));

        }

        @Override
        public void serviceRemoved(ServiceEvent ev) {

            // Removal matches on the service name, not the deviceId, so every entry carrying that
            // name is dropped.
            EvLog.w(TAG, "ServiceRemoved" + ev.getType().equals(type));
            if (!ev.getType().equals(type))
                return;

            EvLog.w(TAG, "...........");
            ServiceInfo info = ev.getInfo();
            EvLog.w(TAG, "delete:" + info.getName());
            EvLog.w(TAG, "url:" + info.getURL());
            String boxName = info.getName();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int len = mLists.size();
                    EvLog.w(TAG, "len======:" + len);
                    // Walks backwards so that removing index i does not shift the entries still to
                    // be visited.
                    for (int i = len - 1; i >= 0; i--) {

                        EvLog.w(TAG, "xunhuan");
                        String name = mLists.get(i).get("name");
                        if (name.equals(boxName)) {
                            mLists.remove(i);
                            EvLog.w(TAG, "mLists>size:" + mLists.size());
                        }
                    }
                    EvLog.w(TAG, "kjkjskjsksj" + mLists.size());
                    // Triggers the same handleMessage pass as a resolve, so the selection page or
                    // listener sees the shorter list.
                    Message msg = new Message();
                    mHandler.sendMessage(msg);
                    EvLog.w(TAG, "mHandler");
                }
            });
        }

        @Override
        public void serviceAdded(ServiceEvent ev) {
            EvLog.w(TAG, "ServiceAdded");
            if (!ev.getType().equals(type))
                return;

            EvLog.w(TAG, "serviceAdd>type:" + ev.getType());

            // An added event does not yet carry the address and TXT properties; this asks JmDNS to
            // resolve them, and the answer arrives in serviceResolved.
            jmdns.requestServiceInfo(ev.getType(), ev.getName());

        }
    };
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first called getInstance. All reads and writes of mLists happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EvLog.w(TAG, "message:" + mType);

            if (mType == 0) {

                int len = mLists.size();
                // The saved box is read once per pass and compared against each discovered entry
                // by deviceId.
                Map<String, String> infos = getKmBoxInfo();
                for (int i = 0; i < len; i++) {

                    Map<String, String> temp = mLists.get(i);

                    // Once isBind is set inside this loop, later matches in the same pass are
                    // skipped, so at most one bind starts per search.
                    if (!isBind && infos.get("deviceId").equals(temp.get("deviceId"))) {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("deviceId", temp.get("deviceId"));
                        info.put("name", temp.get("name"));
                        info.put("ip", temp.get("ip"));

                        if (temp.get("roombindingcode") == null
                                || temp.get("roombindingcode").isEmpty()) {
                            String bindCode = createBindCode(temp.get("ip"));
                            info.put("bindCode", bindCode);
                        } else {
                            info.put("bindCode", temp.get("roombindingcode"));
                        }
                        // 保存当前盒子
                        saveKmBoxInfo(info);
                        //registerOnBindFinishListener
                        EvRoomBindManager.getInstance()
                                .addOnBindFinishListener(mBindFinishListener);
                        // 开始绑定房间
                        EvRoomBindManager.getInstance().startBind(info.get("bindCode"));
                        // Once set, later results in the same search no longer bind again or
                        // reopen the selection page; reset only by startMDNSService.
                        isBind = true;
                        EvLog.w(TAG, "正在绑定。。。");

                    }
                }

                // No bind was started. If the selection page is already in front, it is refreshed
                // in place; otherwise it is opened, unless no tab index is found or the page has
                // been switched off through saveListPageState(false).
                if (!isBind) {
                    EvPageBase page = ((EvPageControllerBase) mContext).getForegroundPage();
                    if (page instanceof SelectKmBoxPage) {
                        ((SelectKmBoxPage) page).listener.onResult(mLists);
                    } else {
                        int forePageTabIndex = KTVTool
                                .getForePageIndex((EvPageControllerBase) mContext);
                        if (forePageTabIndex < 0) {
                            EvLog.w(TAG, "error!!!");
                            return;
                        }
                        if (!getListPageState()) {
                            EvLog.w(TAG, "no show page");
                            return;
                        }
                        // Clears the saved box's name, ip and code before showing the list, but
                        // keeps its deviceId so the saved box still binds if it resolves later.
                        Map<String, String> temp = new HashMap<String, String>();
                        temp.put("deviceId", infos.get("deviceId"));
                        temp.put("name", "");
                        temp.put("ip", "");
                        temp.put("bindCode", "");
                        saveKmBoxInfo(temp);
                        // The page gets the mLists object itself, so later add and remove steps in
                        // mHandler change the data the page holds.
                        SelectKmBoxPage.SelectKmBoxPageParam params = new SelectKmBoxPage.SelectKmBoxPageParam(
                                forePageTabIndex);
                        params.datas = mLists;
                        ((EvPageControllerBase) mContext).requestCreate(SelectKmBoxPage.class,
                                params);
                    }
                }
            } else {
                EvLog.w(TAG, "onresult");
                // mListener was set by startMDNSService; this path does no binding and does not
                // touch the saved box info.
                mListener.onResult(mLists);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Registered in mHandler just before startBind and removed on the first result, so each bind
     * reports here once.
     */
    private EvRoomBindUtil.EvRoomBindFinishListener mBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener() {

        @Override
        public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve) {
            // 绑定完成，取消注册监听器
            EvRoomBindManager.getInstance().removeOnBindFinishListener(mBindFinishListener);
            
            // A successful bind to an offline box first downloads the offline database. The
            // success toast, the saved info and the dialog then come from mOnFinishLoadDBListener
            // instead of this method.
            if ((type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS) && (EvAppState.getInstance().getStbState().isOfflineStb())) {
                EvLog.w(TAG,"MDNSService load updateOfflineDB");
                LoadStbDBProcessor.getInstance().updateOfflineDB(mContext, mOnFinishLoadDBListener,
                        false);
            }
            else if (type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS) {
                EvToast.show(mContext, "绑定成功");
                RoomBindUtil.processBindSuccess(mContext);
                Map<String, String> map = getKmBoxInfo();
                String name = map.get("name");
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("name", name);
                temp.put("ip", map.get("ip"));
                // On an online success, the stored bindCode is recomputed from the saved ip,
                // whatever code was used for startBind.
                temp.put("bindCode", createBindCode(map.get("ip")));
                temp.put("deviceId", map.get("deviceId"));

                MDNSService.getInstance(mContext).saveKmBoxInfo(temp);
                // While an app ad is showing, a dialog replaces the toast. Its button turns off
                // the selection-page state, so later auto searches that find no saved box do not
                // open SelectKmBoxPage.
                if (!AppAdUtil.isAppAdShowing()) {
                    EvToast.show(mContext, String.format("已连接盒子：%s", name));
                } else {
                    AppMessageBox mb = new AppMessageBox(mContext);
                    mb.setTitleText("提示");
                    String tName = String.format("已连接盒子：%s", name);
                    mb.setContentText(tName + "\n可前往\"我->设置\"中查看设置");
                    mb.addButton("我知道了", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            saveListPageState(false);
                        }
                    });
                    mb.show();
                }

            } else {
                // On failure the name, ip and deviceId are kept but the bindCode is blanked.
                Map<String, String> oldTemp = MDNSService.getInstance(mContext).getKmBoxInfo();
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("name", oldTemp.get("name"));
                temp.put("ip", oldTemp.get("ip"));
                temp.put("bindCode", "");
                temp.put("deviceId", oldTemp.get("deviceId"));

                MDNSService.getInstance(mContext).saveKmBoxInfo(temp);
                EvToast.show(mContext, "连接失败\n请检查网络");
            }
        }
    };

    // 离线盒子绑定成功后，离线库下载完成时
    private LoadStbDBProcessor.IOnFinishLoadDBListener mOnFinishLoadDBListener = new LoadStbDBProcessor.IOnFinishLoadDBListener() {

        @Override
        public void onFinish(boolean isSuccess, boolean isReBind) {
            if(isSuccess){
                EvToast.show(mContext, "绑定成功");
                RoomBindUtil.processBindSuccess(mContext);
                OfflineDBManager.initOfflineDBManager(mContext.getApplicationContext());
                Map<String, String> map = getKmBoxInfo();
                String name = map.get("name");
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("name", name);
                temp.put("ip", map.get("ip"));
                temp.put("bindCode", map.get("bindCode"));
                temp.put("deviceId", map.get("deviceId"));

                MDNSService.getInstance(mContext).saveKmBoxInfo(temp);
                Message pageMsg = new Message();
                pageMsg.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
                pageMsg.obj = AppHomePage.class.getSimpleName();
                EvPageMsgHandler.getInstance().sendMessage(pageMsg);
                AppMessageBox mb = new AppMessageBox(mContext);
                mb.setTitleText("提示");
                String tName = String.format("已连接盒子：%s", name);
                mb.setContentText(tName + "\n可前往\"我->设置\"中查看设置");
                mb.addButton("我知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                mb.show();
            }else{
                // Same handling as a failed bind: keep name, ip and deviceId, clear bindCode, and
                // show the network error toast.
                Map<String, String> oldTemp = MDNSService.getInstance(mContext).getKmBoxInfo();
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("name", oldTemp.get("name"));
                temp.put("ip", oldTemp.get("ip"));
                temp.put("bindCode", "");
                temp.put("deviceId", oldTemp.get("deviceId"));

                MDNSService.getInstance(mContext).saveKmBoxInfo(temp);
                EvToast.show(mContext, "连接失败\n请检查网络");
            }
        }

    };
    /**
     * Starts true; only saveListPageState changes it, and it is read in mHandler before opening
     * the selection page.
     */
    private boolean mIsShow = true;
    /**
     * Discovered boxes, each a map with name, isSelect, deviceId, roombindingcode and ip. Changed
     * only on mHandler's thread and cleared by startMDNSService.
     */
    private List<Map<String, String>> mLists = new ArrayList<Map<String, String>>();

    private MDNSService() {
    }

    /**
     * Synchronized lazy singleton. The instance is created once, but the context is overwritten on
     * every call.
     */
    public synchronized static MDNSService getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new MDNSService();
        }
        mContext = context;
        EvLog.w(TAG, "ServiceInfo getInstance");

        return mInstance;
    }

    /**
     * 开始查找盒子
     *
     * @param type 0:全自动查找 1:手动选择盒子
     * @param listener
     */
    public void startMDNSService(int type, MDNSListener listener) {

        // Stops any earlier search first, so the lock, JmDNS instance and task from that search
        // are released before new ones are made.
        long start = System.currentTimeMillis();
        closeMDNSService();

        mListener = listener;
        mType = type;
        mLists.clear();
        isBind = false;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Android Wi-Fi filters out multicast packets unless a MulticastLock is held. It is
        // reference counted, so this single acquire is matched by the single release in
        // closeMDNSService.
        mMulticastLock = mWifiManager.createMulticastLock("");
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();

        mTask = new MDNSAsyncTask();
        mTask.execute();

        long end = System.currentTimeMillis();
        EvLog.w(TAG, "时间:" + (end - start));
    }

    /**
     * Releases the lock, unregisters the listener so no further callbacks arrive, closes JmDNS in
     * MDNSAsyncCloseTask off the calling thread, then cancels the creation task. Safe to call when
     * nothing is running, since each step checks for null.
     */
    public void closeMDNSService() {

        long s1 = System.currentTimeMillis();
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
        long e1 = System.currentTimeMillis();
        EvLog.w(TAG, "1:" + (e1 - s1));

        long s2 = System.currentTimeMillis();
        if (jmdns != null) {
            jmdns.removeServiceListener(type, mServiceListener);
            MDNSAsyncCloseTask closeTask = new MDNSAsyncCloseTask();
            closeTask.execute(jmdns);
            jmdns = null;
        }
        long e2 = System.currentTimeMillis();
        EvLog.w(TAG, "2:" + (e2 - s2));

        long s3 = System.currentTimeMillis();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        long e3 = System.currentTimeMillis();
        EvLog.w(TAG, "3:" + (e3 - s3));

        EvLog.w(TAG, "取消服务");
    }

    private class MDNSAsyncTask extends AsyncTaskCompat<Object, Object, Object> {

        @Override
        protected void onPreExecute() { // 不是一个子线程，直接在主线程里执行直到这个方法运行结束

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... args) {

            try {
                EvLog.w(TAG, "创建中...");
                long start = System.currentTimeMillis();
                if (jmdns == null) {
                    // WifiManager gives the IPv4 address as an int; Formatter turns it into dotted
                    // form, and JmDNS is bound to that address so it works on the Wi-Fi interface.
                    String ip = Formatter.formatIpAddress(mWifiManager.getConnectionInfo()
                            .getIpAddress());
                    EvLog.w(TAG, "IP:" + ip);
                    InetAddress bindingAddress = InetAddress.getByName(ip);
                    jmdns = JmDNS.create(bindingAddress);
                    long end = System.currentTimeMillis();
                    EvLog.w(TAG, "创建成功:" + (end - start));
                }
            } catch (IOException e) {
                e.printStackTrace();
                EvLog.w(TAG, "错误：" + e.toString());
                EvLog.w(TAG, "error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The listener is added after creation, on the thread that delivers onPostExecute.
            if (jmdns != null) {
                jmdns.addServiceListener(type, mServiceListener);
            }

            mStart = System.currentTimeMillis();
            EvLog.w(TAG, "onPostExecute");
            super.onPostExecute(result);
        }
    }

    private class MDNSAsyncCloseTask extends AsyncTaskCompat<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            long start = System.currentTimeMillis();
            // The instance arrives as a parameter because closeMDNSService has already set the
            // field to null.
            JmDNS temp = (JmDNS)params[0];
            if (temp != null) {
                try {
                    temp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            long end = System.currentTimeMillis();
            EvLog.w(TAG, "close Time:" + (end - start));
            return null;
        }

    }

    /**
     * Sends a request through DataProxy with the company code from the current STB state.
     */
    private void requestBindedCompanyInfo() {

        String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        EvLog.i(TAG, "request company info , companyCode -- " + companyCode);
        RequestParam param = new RequestParam();
        param.mMsgID = "D016";
        param.exMsg = "HomeActivity";
        param.mRequestMap.put("companycode", companyCode);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * Writes all four keys together and commits synchronously. A null value in the map makes
     * putString remove that key, which getKmBoxInfo later reads back as "".
     */
    public void saveKmBoxInfo(Map<String, String> map) {

        SharedPreferences settings = mContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceId", map.get("deviceId"));
        editor.putString("name", map.get("name"));
        editor.putString("ip", map.get("ip"));
        editor.putString("bindCode", map.get("bindCode"));
        editor.commit();
    }

    /**
     * Missing keys default to "", so the returned map always has all four keys and no null values.
     */
    public Map<String, String> getKmBoxInfo() {
        SharedPreferences settings = mContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        Map<String, String> map = new HashMap<String, String>();
        map.put("name", settings.getString("name", ""));
        map.put("ip", settings.getString("ip", ""));
        map.put("bindCode", settings.getString("bindCode", ""));
        map.put("deviceId", settings.getString("deviceId", ""));

        return map;
    }

    public void saveListPageState(boolean isShow) {
        mIsShow = isShow;
    }

    public boolean getListPageState() {
        return mIsShow;
    }

    private String createBindCode(String ip) {
        EvLog.w(TAG, "create:" + ip);
        String[] array = ip.trim().split("\\.");
        int len = array.length;
        EvLog.w(TAG, "len:" + len);
        String temp = "32000002";
        for (int i = 0; i < len; i++) {

            int values = 0;
            try {
                // A part that is not a number counts as 0, so "a.b.c.d" gives twelve zeros between
                // the prefix and the suffix.
                values = Integer.valueOf(array[i]);
            } catch (Exception e) {
                values = 0;
                e.printStackTrace();
            }

            // %03d pads to at least three digits; a part above 999 keeps all its digits, so the
            // code's length then grows.
            array[i] = String.format("%03d", values);
            temp += array[i];
        }

        temp += "88";
        return temp;
    }
}
