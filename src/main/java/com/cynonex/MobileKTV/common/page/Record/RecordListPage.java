/*
 * Shows a list of voice recordings in a table that loads more rows when dragged up, with the
 * source chosen by the page param type: local only, cloud checked against local, or a third kind
 * whose loader does nothing. On resume, getRecordList starts the flow. For the cloud type it first
 * reads local items from the database on a background task and indexes them by key in
 * m_ItemDataMap. It then requests cloud pages of 20, and their listener marks each cloud row as
 * cloud-only or also present locally. m_PageDatas is the one list that the table data source and
 * the selection, delete and share handlers index by row. Cloud deletes reload the list from the
 * first page when they finish.
 */
package com.cynonex.MobileKTV.common.page.Record;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.Record.RecordReplayPage;
import com.cynonex.CommonUI.page.Record.RecordUploadPage;
import com.cynonex.CommonUI.page.Record.RecordUtil;
import com.cynonex.CommonUI.page.Share.ShareEditPage;
import com.cynonex.CommonUI.page.Share.ShareEditUtil;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.common.R;
import com.cynonex.MobileKTV.intonation.page.IntonationPage;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.LoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.RecordOperation.RecordOperation;
import com.cynonex.common.utils.Operation.RecordOptOperation.RecordOptOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate must run before anything else, since it builds m_tableView, which onDestroy, the hint
 * views and every listener dereference.
 */
public class RecordListPage extends AppPage 
{
    // --------------------------------------
    // member area
    private static final String TAG = RecordListPage.class.getSimpleName();
    /**
     * Stays null when onCreate receives a param of another class; getRecordList then only logs a
     * warning, and getTitleText keeps its default title.
     */
    private RecordListPageParam m_param = null;
    
    /**
     * URL prefixes copied from each successful cloud result. getRecordReplayUrl needs this one to
     * be non-empty and switches to m_CommonReplayUrlHead for record type "0".
     */
    private String m_replayUrlHead = null; 
    private String m_CommonReplayUrlHead = null;
    
    private Context m_context = null;
    private DragUpdateTableView m_tableView = null;
    /**
     * Customer id that the current cloud list belongs to; when it differs from the logged-in id,
     * getCloudRecordList drops the list and restarts from a local scan.
     */
    private String m_customId = null;
    /**
     * Also serves as startPos for the next cloud request, so it must return to 0 whenever the list
     * is rebuilt.
     */
    private int m_curNumOnLine = 0; // 当前已经显示在适配器的数据条数(云端 )
    /**
     * Total reported by the server; the bottom drag asks for more only while m_curNumOnLine is
     * below it.
     */
    private int m_totalNumOnLine = 0;

    /**
     * Filled only on the UI thread in onPostExecute; the integer values in m_ItemDataMap are
     * indexes into this list.
     */
    private List<DataItem> m_LocalList = new ArrayList<DataItem>();     // 本地的数据源
    /**
     * Rows the table shows, in display order. Local rows keep database order, while each cloud
     * batch is appended and the whole list is then re-sorted newest first.
     */
    private List<RecordUtil.MixData> m_PageDatas = new ArrayList<RecordUtil.MixData>(); 

    /**
     * Maps a local item's key to its index in m_LocalList. The key is the extend id when one is
     * set, otherwise the res id as text; a cloud row whose soundrecordid is found here counts as
     * present locally.
     */
    private Map<String, Integer> m_ItemDataMap = new HashMap<String, Integer>();
    
    /**
     * True when m_LocalList has been refreshed but not yet copied into m_PageDatas;
     * addLocalDataToMixDatas does nothing unless it is set, and clears it.
     */
    private boolean m_bNeedToAddLocalDataToMixDatas = false;
    /**
     * Gates the waiting indicator for cloud requests. It is set before a first or refreshed page
     * and cleared once the indicator is shown, so next-page requests load without it.
     */
    private boolean m_ShowWaitDialogEnable = true;
    /**
     * True while a load or delete runs; onDeleteCell ignores swipes while it is set.
     */
    private boolean m_loading = false;
    /**
     * False between onPause and the next onResume, during which showHintView shows nothing.
     */
    private boolean m_isPageEnable = true;
    /**
     * Mirrors the table's edit mode so the share icon listener can ignore taps while rows are
     * being deleted.
     */
    private boolean m_isEditMode = false;

    /**
     * Empty-state view. Its text switches between the empty message and an error message, and its
     * image appears only after a failed cloud load, acting as a retry button.
     */
    private RelativeLayout m_NoticeLayout = null;
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;
    
    /**
     * Both params are built by getSharePageParam for the tapped row and read later by
     * mOnSelectShareTypeListener, so getSharePageParam must succeed before the picker is shown.
     */
    private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
    private RecordUploadPage.RecordUploadPageParam mShareToKmeCloudParam = null;
    
    /**
     * 
     * 页面参数
     *
     */
    public static class RecordListPageParam extends AppPage.AppPageParam
    {
        public String title = "";                       // 标题
        public int type = 1;       // 1:本地录音、2:云端录音、3:练歌录音(k歌类型)
        
        
        public RecordListPageParam(int nTabIndex) 
        {
            super(nTabIndex);
        }
        
    }

    
    // --------------------------------------
    // override area

    @Override
    protected String getTitleText() 
    {
        // A non-empty title wins; otherwise types 1 to 3 each pick a fixed title, and a null param
        // or another type keeps this default.
        String str = "我的录音";
        if (m_param != null) {
            if (m_param.title !=null && m_param.title.length() > 0) {
                str = m_param.title;
            } else if (m_param.type == 1) {
                str = "本地录音";
            } else if (m_param.type == 2) { 
                str = "云端录音";
            } else if (m_param.type == 3) {
                str = "练歌录音";
            }
        }
        
        return str;
    }

    @Override
    public void onCreate(EvPageBase.EvPageParamBase param) 
    {
        super.onCreate(param);
        if (param instanceof RecordListPageParam) {
            m_param = (RecordListPageParam) param;
        }
        
        // The owner controller also serves as the Context for every view and toast built here.
        m_context = getOwnerController();
        
        // Views must exist before setViewListeners attaches handlers to m_tableView and to the top
        // bar's right button.
        initPageViews();
        setViewListeners();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) 
    {
        super.onResume(reason);
        // Hides a share picker that may still be open from an earlier visit.
        ShareTypeSelectView.getInstance().hide();
        m_isPageEnable = true;
        // Counters reset so the first cloud request after returning starts at position 0;
        // m_PageDatas is kept until new data replaces it.
        m_curNumOnLine = 0;
        m_totalNumOnLine = 0;
        
        // Cloud lists need a logged-in user; without one the login page opens instead of a load.
        if (m_param != null && m_param.type == 2 && !EvAppState.getInstance().isLogin()) {
            toLogin();
        } else {
            getRecordList(false);
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) 
    {
        // Hiding first and clearing m_isPageEnable keeps showHintView from reopening the
        // indicator; both operations started with this page as owner are then stopped.
        hideHintView();
        m_isPageEnable = false;
        m_loading = false;
        
        cancelAllOperation();
        
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() 
    {
        // Detaches the data source before stopping operations owned by this page.
        m_tableView.setDataSource(null);
        
        cancelAllOperation();
        super.onDestroy();
    }
    
    /*
     * 显示加载进度指示图
     */
    private void showHintView(String msg) 
    {
        // The empty view is removed while the progress indicator is up, so the two are not shown
        // together.
        if (m_isPageEnable) {
            m_tableView.setEmptyView(null);
            showProcessingHintView(msg);
        }
    }
    
    /*
     * 隐藏加载进度指示图
     */
    private void hideHintView() 
    {
        hideProcessingHintView();
        // Restores the empty view with the default text each time loading ends, replacing any
        // error text set earlier.
        m_tableView.setEmptyView(getNoticeView("暂无录音"));
    }
    
    // --------------------------------------
    // UI area
    
    /*
     * 初始化页面UI
     */
    @SuppressWarnings("deprecation")
    private void initPageViews() 
    {
        // outlayout
        LinearLayout outLayout = new LinearLayout(m_context);
        outLayout.setBackgroundColor(Color.WHITE);
        setContentView(outLayout);
        
        // tableview
        ////create tableview
        m_tableView = new DragUpdateTableView( getContext(), EvTableView.EvTableViewType.Plain);
        outLayout.addView(m_tableView);
        // Only the bottom drag is active, for loading the next cloud page, and no space is kept
        // for the drag view once loading finishes.
        m_tableView.setDragViewTopEnable(false);
        m_tableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
        m_tableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
        
        // create notice view
        initNoticeView();
        
        //hide tab bottom
        setBottomViewVisible(false);
        
        //set rightbutton
        m_topView.getRightButton().setVisibility(View.VISIBLE);
        // Clearing the drawables leaves the button as a plain text toggle between the edit and
        // done labels.
        m_topView.getRightButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // 只显示"编辑"
        m_topView.getRightButton().setText("编辑");
        
    }
    
    /*
     * 设置事件响应
     */
    private void setViewListeners()
    {
        // 数据源
        m_tableView.setDataSource(m_TableViewDataSource);
        // 选中事件
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        // 取消选中事件
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        // 拖拽
        m_tableView.setOnDragViewBottomActionListener(m_TableViewBottomUpdateActionListener);
        // 编辑模式删除
        m_tableView.setEditModeDeleteProtocol(new EvTableView.EditModeDeleteProtocol() {
            
            @Override
            public void onDeleteCell(EvTableView tableView, int section, int row) {
                // Deletes are skipped during a load or another delete, because m_PageDatas may be
                // replaced and the row index would no longer match.
                if (!m_loading) {
                    tableView.deselectAllCell();
                    delete(row);
                }
            }
            
            @Override
            public boolean canDeleteCell(EvTableView tableView, int section, int row) {
                // Every row may be swiped for delete, whatever its status.
                return true;
            }
        });
        
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The toggle is ignored while the progress indicator shows; otherwise it flips
                // between delete mode and none, keeping m_isEditMode in step.
                if (!isProcessingHintViewShowing()) {
                    if (m_tableView.getEditMode() == EvTableView.EditMode.None) {
                        m_tableView.setEditMode(EvTableView.EditMode.Delete);
                        m_topView.getRightButton().setText("完成"); 
                        m_isEditMode = true;
                    } else {
                        m_tableView.setEditMode(EvTableView.EditMode.None);
                        m_topView.getRightButton().setText("编辑"); 
                        m_isEditMode = false;
                    }
                } // else , do nothing when message is shown
            }
        });
        
        
        return;
    }
    
    // --------------------------------------
    // function area
    
    /*
     * 获取录音信息
     */
    private void getRecordList(boolean isMoreData) {
        // isMoreData matters only for the cloud type: false restarts with a local database scan
        // that then chains into the first cloud page, and true asks for the next cloud page at
        // m_curNumOnLine.
        if (m_param == null) {
            EvLog.w(TAG, "param error!!!");
        } else {
            
            if (m_param.type == 1) {
                // 本地录音,不需要考虑是否下一页
                getLocalRecordList();
                
            } else if (m_param.type == 2) {
                // 云端录音, 需要考虑分页加载
                if (isMoreData == false) {
                    // 获取第一页时,先获取本地数据
                    getLocalDataFromDB(false, true);
                } else {
                    getCloudRecordList(true);
                }
                
            } else if (m_param.type == 3) {
                // 练歌录音(k歌类型)
                getKGERecordList();
            }
        }
    }
    
    /**
     * 获取本地录音
     */
    private void getLocalRecordList()
    {
        // Reads local records once and shows them directly, with no cloud request and no paging.
        getLocalDataFromDB(true, false);
    }
    
    /**
     * 获取云端录音
     */
    private void getCloudRecordList(boolean isMoreData) 
    {
        // Three cases: with no login the list is cleared and the login page opens; with a changed
        // customer id the list is cleared and a local scan restarts the chain; otherwise the next
        // page of 20 is requested from m_curNumOnLine.
        String newId = EvAppState.getInstance().getCustomID();
        if (newId == null) {
            EvLog.v(TAG, "no login");
            hideHintView();
            m_loading = false;
            m_tableView.setAllowUserInteraction(true);
            // Clearing the rows and counters before reload keeps the previous user's records from
            // staying on screen.
            clearPageDatas();
            m_tableView.reloadData();
            m_ShowWaitDialogEnable = true;
            m_customId = null;
            
            toLogin();
            
        } else if (m_customId == null || !m_customId.equals(newId)) {
            // 因为需要考虑返回这个页面时，customid有可能已经变了
            EvLog.w(TAG, "old="+m_customId+",new="+newId);
            // Storing the new id before the local scan means the chained call from onPostExecute
            // reaches the request branch instead of landing here again.
            m_customId = newId;
            clearPageDatas();
            m_tableView.reloadData();
            m_ShowWaitDialogEnable = true;
            getLocalDataFromDB(false, true);
            
        } else {
            // A first or refreshed page may show the indicator; next-page requests keep whatever
            // the flag already holds.
            if (isMoreData == false) {
                // allow to show dialog when new/refresh data is needed
                m_ShowWaitDialogEnable = true;
            }
            
            RecordOperation.RecordOperationParam param = new RecordOperation.RecordOperationParam();
            param.customId = m_customId;
            param.startPos = m_curNumOnLine;
            // Example: with 45 records in total, requests start at 0, 20 and 40, and the third
            // returns 5.
            param.requestNum = 20;
            
            EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
            observer.owner = this;
            observer.onFinishListener = mOnGetCloudRecordListener;
            
            // start operation
            RecordOperation.getInstance().start(param, observer);
            
            // The flag is cleared once the indicator shows, so later next-page loads run without
            // blocking the table.
            if (m_ShowWaitDialogEnable == true) {
                m_ShowWaitDialogEnable = false;     // prohibit to show dialog when new/refresh data is not needed
                
                showHintView("加载中...");
                m_loading = true;
                m_tableView.setAllowUserInteraction(false);
            }
        }
    }
    
    /**
     * k歌类型录音
     */
    private void getKGERecordList() 
    {
        
        
    }

    /**
     * 获取本地录音, 异步执行
     * @param bShowAfterGotData   
     * @param bNeedToGetOnLineData   
     */
    private void getLocalDataFromDB(final boolean bShowAfterGotData, final boolean bNeedToGetOnLineData) {
        // bShowAfterGotData shows the local list at once and is used by the local type.
        // bNeedToGetOnLineData instead indexes the local items and chains into the first cloud
        // page, and is used by the cloud type.
        new AsyncTask<Object, Object, Object>() 
        {
            @Override        
            protected void onPreExecute() 
            {          
                super.onPreExecute();
                
                if (m_ShowWaitDialogEnable == true) {
                    // Cleared because the indicator is shown here anyway, so the chained cloud
                    // request decides afresh.
                    m_ShowWaitDialogEnable = false;     // prohibit to show dialog when new/refresh data is not needed
                }
              
                //show view
                showHintView("加载中...");
                m_loading = true;
                m_tableView.setAllowUserInteraction(false);
                
                // The list is emptied while the scan runs; onPostExecute clears it again before
                // filling it with the result.
                m_LocalList.clear();
            }
            
            @Override       
            protected Object doInBackground(Object... params)
            {
                // Runs on the background thread and fills a private list. The shared m_LocalList
                // is replaced on the UI thread in onPostExecute.
                List<DataItem> list = new ArrayList<DataItem>();
                ResManager.getInstance().getLocalRecordList(list);
                
                return list;
            }
            
            @Override        
            protected void onPostExecute(Object result) 
            {          
                super.onPostExecute(result);
                
                m_LocalList.clear();
                if (result != null) {
                    m_LocalList.addAll((List<DataItem>) result);
                }
                // Set on both paths, but only the show path copies the local items into
                // m_PageDatas.
                m_bNeedToAddLocalDataToMixDatas = true; // 在下一个操作时一并添加数据
                if (bShowAfterGotData) {    
                    addLocalDataToMixDatas();
                }
                
                if (bShowAfterGotData) {
                    m_loading = false;
                    m_tableView.setAllowUserInteraction(true);
                    hideHintView();
                    m_tableView.reloadData();
                    // load finish
                    m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                } else {
                    if (bNeedToGetOnLineData) {
                        // 校验数据是否有重复
                        m_ItemDataMap.clear();
                        // Same key rule as addLocalDataToMixDatas: the extend id unless it is the
                        // DataItem.STRING_NOT_INIT marker, otherwise the res id as text. The value
                        // is the index that addCloudDataToMixDatas uses to match cloud rows.
                        for (int i = 0; i < m_LocalList.size(); i++) {
                            DataItem item = m_LocalList.get(i);
                            
                            String key;
                            if (item.getExtendID() != DataItem.STRING_NOT_INIT ) {
                                key = item.getExtendID();
                            } else {
                                key = String.valueOf(item.getResID());
                            }
                            
                            m_ItemDataMap.put(key, i);
                        }
                        
                        // 之后再获取云端数据
                        getCloudRecordList(false);
                        // The bottom drag is set to idle so it can later request more; the cloud
                        // listener sets the final status when the result arrives.
                        m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                    }
                }
            }

            @Override
            protected void onCancelled() 
            {
                super.onCancelled();
            }
        }.execute();
    }
    
    
    /**
     * 添加本地数据到页面显示的数据集中;
     */
    private void addLocalDataToMixDatas() 
    {
        // Rebuilds m_PageDatas and m_ItemDataMap from m_LocalList. Status 1 means local only, and
        // status 3 means an extend id is present, which also becomes the row key.
        if (m_bNeedToAddLocalDataToMixDatas == true) {
            m_bNeedToAddLocalDataToMixDatas = false;
            int size = m_LocalList.size();
            EvLog.v(TAG, "local data size = " +size);
            
            m_PageDatas.clear();      // clear
            m_ItemDataMap.clear();
            for (int i = 0; i < size; i++) {
                DataItem item = m_LocalList.get(i);
                
                RecordUtil.MixData data = new RecordUtil.MixData();
                data.isLocal = true;
                data.status = 1;    // 默认状态
                
                if (item.getExtendID() != DataItem.STRING_NOT_INIT) {
                    data.key = item.getExtendID();
                    data.status = 3;    // 本地+云端
                } else {
                    data.key = String.valueOf(item.getResID());
                }
                data.resId = item.getResID();
                data.resName = item.getResName();
                data.songName = item.getSongName();
                data.singerName = item.getSingerName();
                data.score = item.getScore();
                data.duration = item.getTimeLength();
                data.recordTime = item.getResTime();
                data.songId = item.getSongID();
                data.companyCode = item.getCompanyCode();
                data.recordSource = item.getRecordSourceName();

                data.shareCode = item.getShareCode();
                data.shareCodeId = item.getShareCodeID();
                data.recordType = item.getRecordType();
                EvLog.v(TAG, "resid="+data.resId+",sharecodeid="+data.shareCodeId);
                m_PageDatas.add(data);
                // Index i matches the position in both m_LocalList and m_PageDatas, because
                // m_PageDatas was cleared first.
                m_ItemDataMap.put(data.key, i);
            }
        }
    }
    
    /**
     * 添加云端数据到页面显示的数据集中;
     */
    private void addCloudDataToMixDatas(List<Map<String, String>> list) 
    {
        // Appends one row per cloud map, starting at status 2. A row becomes 3 when its
        // soundrecordid is a key in m_ItemDataMap, or else when a local item shares its
        // sharecodeid; in that second case the cloud id is written into the local record so the
        // next scan matches by key. The whole page list is then re-sorted.
        int size = list.size();
        Integer index = 0;
        
        for (int i = 0; i < size; i++) {
            Map<String, String> map = list.get(i);
            RecordUtil.MixData data = new RecordUtil.MixData();
            data.isLocal = false;
            data.key = map.get("soundrecordid");
            data.resName = map.get("recordname");
            data.recordTime = map.get("uploaddatetime");
            data.songName = map.get("songname");
            data.singerName = map.get("songstername");
            // recordtime and recordscore must be numeric text; a null or non-numeric value throws
            // NumberFormatException and ends the merge.
            data.duration = Integer.valueOf(map.get("recordtime"));
            data.score = Float.valueOf(map.get("recordscore"));
            data.songId = map.get("songid");
            
            String tmpString = map.get("mixflag");
            int mixFlag = 0;
            // mixflag is optional: a missing or empty value counts as 0, and only 1 marks a mixed
            // recording.
            if (tmpString != null && tmpString.length() > 0) {
                mixFlag = Integer.valueOf(tmpString);
            } 
            data.hasMixRecord = (mixFlag == 1) ? true : false;
            
            data.recordSource = map.get("companyname");
            
            data.shareCodeId = map.get("sharecodeid");
            
            // 初始化为仅云端
            data.status = 2;
            
            data.recordType = map.get("type");
            
            // Example: the local item with extend id "r42" sits at index 0, so a cloud row with
            // soundrecordid "r42" finds 0 here and gets status 3.
            index = m_ItemDataMap.get(data.key);
            if (index != null) {
                data.status = 3;                // 存在于本地
            } else {
                // A result of -1 means no local item carries this sharecodeid, so the row stays at
                // status 2.
                index = checkExistLocalWithShareCodeId(data.shareCodeId);
                if (index >= 0) {
                    data.status = 3;            // 存在于本地,但是刚上传成功,在本地库中存有sharecodeid,可以通过比较sharecodeid比较
                    
                    // 云端和本地是一致的,那么将云端的录音编号更新至本地库中
                    DataItem item = m_LocalList.get(index);
                    updateRecordDetail(item.getResID(), data.key);
                }
            }
            
            m_PageDatas.add(data);
        }
        
        
        sortListData(m_PageDatas);
    }
    
    /**
     * Linear scan returning the index in m_LocalList of the first item with an equal share code
     * id, or -1 for a null or empty argument or no match.
     */
    private int checkExistLocalWithShareCodeId(String sharecodeid) {
        if (sharecodeid == null || sharecodeid.length() == 0) {
            return -1;
        }
        
        int size = m_LocalList.size();
        for (int i = 0; i < size; i++) {
            DataItem data = m_LocalList.get(i);
            if (data.getShareCodeID() != null && sharecodeid.equals(data.getShareCodeID())) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Fills only the res id and extend id into a fresh DataItem and passes it to ResManager to
     * update that local record.
     */
    private void updateRecordDetail(int resId, String extendId) {
        DataItem item = new DataItem();
        item.setResID(resId);
        item.setExtendID(extendId);
        ResManager.getInstance().UpdateResDetail(resId, item);
    }
    
    /**
     * 录音列表排序
     */
    private Comparator<RecordUtil.MixData> comparator = new Comparator<RecordUtil.MixData>() {
        
        // Compares the recordTime strings in reverse, so later times come first only when the text
        // sorts in time order, as zero-padded year-first timestamps do.
        @Override
        public int compare(RecordUtil.MixData data1, RecordUtil.MixData data2) {
            if (data1 == null || data2 == null || data1.recordTime == null || data2.recordTime == null){
                return -1;
            }
            return data2.recordTime.compareTo(data1.recordTime);
        }
    };
    private void sortListData(List<RecordUtil.MixData> list) {
        Collections.sort(list, comparator);
    }
    
    /**
     * 设置单项Cell的信息, 这个没有什么可检查的
     * 中间UI的显示
     */
    private void initRecordCell(RecordTableViewCell cell, int pageIndex) {
        // Rows past the list end leave the cell unchanged. The index label is 1-based, and the
        // flag is recordType parsed as an int, or 0 when it is empty. The main label prefers
        // resName over songName.
        if (pageIndex < m_PageDatas.size()) {
            RecordUtil.MixData data = m_PageDatas.get(pageIndex);
            
            cell.setIndexLabelText(new StringBuilder().append(pageIndex+1).toString());     // 排序号
            if (data.recordType != null && data.recordType.length() > 0) {
                cell.setRecordFlag(Integer.valueOf(data.recordType));       // 录音类型标志
            } else {
                cell.setRecordFlag(0);      // 默认类型
            }
            if (data.resName != null && data.resName.length() > 0) {
                cell.setMainLabelText(data.resName);        // 录音名称
            } else {
                cell.setMainLabelText(data.songName);       // 歌名
            }
            cell.setSubLabelText(data.singerName);       // 歌星名
            cell.setCompanyLabelText(data.recordSource);        // 来源点播机
            cell.setTimeLabelText(RecordUtil.formatRecordTime(data.recordTime));        // 录制时间
            String scoreStr = "";
            // The score is hidden when it is negative or when the record type is "0"; example:
            // 87.456 is shown as "87.46分".
            if (data.score >= 0 && !RecordUtil.matchString(data.recordType, "0")) {
                scoreStr = new StringBuilder(String.format("%.2f",data.score)).append("分").toString();
            } 
            cell.setScoreLabelText(scoreStr);       // 录制分数
            
            // 分享图标的点击事件
            cell.setOnShareListener(m_onShareRecordListener);
            // The row index stored as the icon's tag is how the shared click listener finds the
            // record.
            cell.setShareIconTag(pageIndex);     // 位置
            
        }
        
    }
    
    // --------------------------------------
    // view area
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() 
    {
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return m_PageDatas.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // Cells are reused under this page's hash code, so each reused cell has every label
            // reset by initRecordCell.
            RecordTableViewCell cell = (RecordTableViewCell) tableView.dequeueReusableCellWithIdentifier(RecordListPage.this.hashCode());
            if ( null == cell )
            {
                cell = new RecordTableViewCell( m_context, RecordListPage.this.hashCode() );
            }
            
            //for cell selected
            cell.setBackgroundDrawable(null);
            
            initRecordCell(cell, row);
            
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };
    
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() 
    {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) 
        {
            // The cloud type opens the replay page with a URL built from the stored prefixes, and
            // download is offered only when the record is not already local (status other than 3).
            // Other types open the intonation page in replay mode for the local res id, flagged by
            // whether a mixed MP3 file exists.
            RecordUtil.MixData data = m_PageDatas.get(row);
            if (m_param.type == 2) {    // 只有云端录音可以进入回放页面
                RecordReplayPage.RecordReplayPageParam param= 
                        new RecordReplayPage.RecordReplayPageParam(getTabIndex());
                
                param.recordId = data.key;
                param.title = data.songName;
                param.recordType = data.recordType;
                param.recordData = data;
                param.url = getRecordReplayUrl(param.recordId, data.recordType);
                param.downloadEnable = (data.status != 3) ? true : false;
                
                param.onFinishLoadRecordListener = new IOnEventListener() {
                    
                    @Override
                    public void onEvent(Object... arg) {
                        // When the replay page reports that a record finished loading, a new
                        // local-type list page is opened.
                        RecordListPageParam param = new RecordListPageParam(getTabIndex());
                        param.type = 1;
                        getOwnerController().requestCreate(RecordListPage.class, param);
                    }
                };
                
                getOwnerController().requestCreate(RecordReplayPage.class, param);
            } else {
                IntonationPage.IntonationPageParam param = new IntonationPage.IntonationPageParam(getTabIndex());
                param.resId = data.resId;
                param.hasMixRecord = checkMixRecord((int)param.resId);
                
                param.recordId = data.key;
                param.songId = data.songId;
                param.songName = data.songName;
                param.singerName = data.singerName;
                param.resIdType = 2;
                param.recordType = data.recordType;
                param.type = IntonationPage.IntonationPageType.Replay;
                
                getOwnerController().requestCreate(IntonationPage.class, param);
            }
        }
        
    };
    
    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
        
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {
            // 这里不需要恢复选中状态
            return;
        }
    };
    
    /*
     * 设置查询结束后的用户交互行为
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_TableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
        
        @Override
        public void onDragViewDragMove(EvDragUpdateTableView tableView,
                float movePercent) {
            
        }
        
        @Override
        public void onDragViewDragEnd(EvDragUpdateTableView tableView,
                float movePercent) {
            
        }
        
        @Override
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            // 本地录音没有分页,只有云端录音需要加载下一页
            if (EvAppState.getInstance().isLogin() && m_curNumOnLine < m_totalNumOnLine ) {
                getRecordList(true);
            }
        }
        
        @Override
        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
            
        }
    };
    
    /**
     * 删除
     * @param index
     */
    private void delete(int index) {
        // Local-only rows are removed from storage and from the list at once. Rows that also exist
        // in the cloud, and cloud-only rows, go through deleteRecordOnLine, whose callback reloads
        // from the first page; the type argument is "0" for a negative score, otherwise "8".
        if (index < 0) {
            EvLog.w(TAG, "index < 0");
        } else {
            RecordUtil.MixData data = m_PageDatas.get(index);
            
            if (data.isLocal) { // 本地录音
                
                if (data.status == 3) { //本地录音,同时在云端存在相同的录音
                    // 删除本地
                    EvLog.v(TAG, "delete local & online");
                    // Status 3 removes both copies: the local file here, then the cloud record.
                    ResManager.getInstance().deleteFile(data.resId);
                    
                    // 从云端删除
                    deleteRecordOnLine(data.key, (data.score < 0) ? "0" : "8");

                } else {    // 仅本地
                    // 本地删除, 云端没有,无需删除云端.
                    EvLog.v(TAG, "delete local，resid=" + data.resId);
                    ResManager.getInstance().deleteFile(data.resId);
                    
                    m_PageDatas.remove(index);
                    m_tableView.reloadData();
                }
                
                EvLog.v(TAG, "resId="+data.resId);
            } else { // 云端录音
                EvLog.v(TAG, "delete online");
                // 从云端删除
                deleteRecordOnLine(data.key, (data.score < 0) ? "0" : "8");
            }
        }
    }
    
    /**
     * 从云端删除
     * @param recordid  录音编号
     * @param recordtype    录音类型
     */
    private void deleteRecordOnLine(String recordid, String recordtype) {
        // Without a customer id this shows the invalid-login toast and opens the login page
        // without deleting. Otherwise the delete runs with this page as owner, so
        // cancelAllOperation stops it on pause.
        String customId = EvAppState.getInstance().getCustomID();
        if (customId == null) {
            EvToast.show(m_context, R.string.invalid_login, Toast.LENGTH_SHORT);
            
            getOwnerController().requestCreate(UserLoginPage.class, 
                    new UserLoginPage.UserLoginPageParam(getTabIndex()));
        } else {
            // 构建参数
            RecordOptOperation.RecordOptOperationParam param = new RecordOptOperation.RecordOptOperationParam();
            param.customId = customId;
            param.recordList = recordid;
            param.type = RecordOptOperation.RecordOptType.RecordOptType_Delete;
            
            EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
            observer.owner = this;
            observer.onFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                        
                @Override
                public void onFinish(EvOperation.EvOperationParam param,
                        EvOperation.EvOperationResult result, Object userData) {
                    RecordOptOperation.RecordOptOperationResult appResult = null;
                    if (result != null) {
                        appResult = (RecordOptOperation.RecordOptOperationResult) result;
                    }
                    
                    // A null result is treated as failure. On failure the indicator and
                    // interaction are restored here; on success they stay locked until the reload
                    // below finishes.
                    if (appResult == null || appResult.mErrorCode != 0) {
                        EvToast.show(m_context, R.string.delete_failure, Toast.LENGTH_SHORT);
                        
                        hideHintView();
                        m_loading = false;
                        m_tableView.setAllowUserInteraction(true);
                        
                    } else {
                        EvToast.show(m_context, R.string.delete_success, Toast.LENGTH_SHORT);
                    }
                    
                    // Both outcomes clear the rows and counters, then reload from the first page
                    // so the list matches storage.
                    clearPageDatas();
                    getRecordList(false);
                }
            };
            
            RecordOptOperation.getInstance().start(param, observer);
            
            if (m_ShowWaitDialogEnable == true) {
                m_ShowWaitDialogEnable = false;
            }
            
            // The indicator shows unconditionally for deletes, and the flag is cleared first so
            // the cloud reload afterwards decides afresh.
            showHintView(EvResourceManager.getResources().getString(R.string.deleting));
            m_loading = true;
            m_tableView.setAllowUserInteraction(false);
            
        }
        
    }
    
    //--------------------------------------- 
    // Operation and OperationObserver area
    
    /**
     * 获取云端录音的回调
     */
    private EvOperation.EvOperationObserver.OnFinishListener mOnGetCloudRecordListener = new EvOperation.EvOperationObserver.OnFinishListener() {
        
        // Any non-null result must be a RecordOperationResult, because it is cast here. On success
        // a first page (m_curNumOnLine 0) replaces the list while later pages append. On failure
        // the empty view switches to an error text with a retry image.
        @Override
        public void onFinish(EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object userData) 
        {
            RecordOperation.RecordOperationResult appResult = null;
            String msg = null;
            if (result != null) {
                appResult = (RecordOperation.RecordOperationResult) result;
                msg = appResult.mErrorMsg;
            }
            
            if (result != null && appResult.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                
                m_noticeTxtView.setText("暂无录音");
                m_noticeBtnView.setVisibility(View.GONE);
                
                if (m_curNumOnLine == 0) {
                    clearPageDatas();
                }
                
                m_replayUrlHead = appResult.mReplayUrlHead;
                m_CommonReplayUrlHead = appResult.mCommonPlayUrlHead;
                
                //get data from operationresult
                List<Map<String, String>> tmpList = appResult.mResultList;
                int curLoaded = tmpList.size();
                int total = appResult.mTotalNum;
                // Example: a first page returns 20 of a total of 45, so the counters become 20/45
                // and the drag is idle; the third page brings 5, reaching 45/45, and the drag is
                // set to LoadFinish.
                m_curNumOnLine += curLoaded;
                m_totalNumOnLine = total;
                // parse data and add to the mixdatas
                addCloudDataToMixDatas(tmpList);
                
                EvLog.v(TAG, "total="+total+",local="+m_LocalList.size()); 
                if (m_curNumOnLine >= m_totalNumOnLine) {               // 直接以云端录音数量为根本,本地录音不支持分页而返回全部数据
                    m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                } else {
                    m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                }
                
                m_loading = false;
                m_tableView.setAllowUserInteraction(true);
                hideHintView();
                m_tableView.reloadData();
            } else {
                // 出错时,不更新本地数据
                m_loading = false;
                m_tableView.setAllowUserInteraction(true);
                hideHintView();
                m_noticeTxtView.setText("加载时出错");
                m_noticeBtnView.setVisibility(View.VISIBLE);
                // load view fail
                m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                
                // A failed first page empties the list; a failed later page keeps the rows already
                // shown, and the drag stays idle so it can be retried.
                if (m_curNumOnLine == 0) {
                    // reset list data
                    clearPageDatas();
                }
                
                m_tableView.reloadData();
                
                // show error msg
                if (msg != null) {
                    EvToast.show(m_context, msg, Toast.LENGTH_SHORT);
                }
            }
        }
    };
    
    // --------------------------------------
    // 分享至微博相关代码 begin
    
    /*
     * 歌曲列表分享点击事件
     * 
     * */
    private View.OnClickListener m_onShareRecordListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            //编辑模式直接返回
            if(m_isEditMode)
            {
                EvLog.i( TAG, "edit mode..." );
                return;
            }

            // 分享
            int row = (Integer) v.getTag();
            if (row < 0) {
                EvLog.w(TAG, "row illegal!!! row=" + row);
            } else {
                checkUserLogin(row);
            }
            
        }
    };
    
    /*
     * 选择分享框点击条目后的回调函数
     * */
    private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {

        // Uses the params prepared by getSharePageParam. Without a session for the chosen type, it
        // logs in first and, on success, opens the share editor for any type. With a session,
        // WEIBO_TYPE_KME_CLOUD opens the upload page and every other type opens the share editor.
        public void onSelected(EvShare.ShareWeiboType type) {
            EvLog.i(TAG, "type=" + type.name());
            if (!EvShare.isLogin(type)) /* 未登陆，按照传入type登陆微博 */ {
                EvShare.Login(type, new LoginListener() {
                    @Override
                    public void onLogin(String userID, EvShare.ShareWeiboType type,boolean isSuccess) 
                    {
                        if (isSuccess) {
                            mShareEditPageParam.weiboType = type;
                            getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
                        } else {
                            EvToast.show(m_context, "微博登录失败！");
                            EvLog.w(TAG, "weibo login fail!");
                        }
                    }
                });
            } else {
                /*
                 * 录音可以分享至云端
                 * */
                if (type == EvShare.ShareWeiboType.WEIBO_TYPE_KME_CLOUD) {
                    getOwnerController().requestCreate(RecordUploadPage.class, mShareToKmeCloudParam);
                } else {
                    mShareEditPageParam.weiboType = type;
                    getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
                }
            }
        }
    };
    
    
    /*
     * 检查用户是否已登陆
     * */
    private void checkUserLogin(int pageIndex) {
        // When not logged in, the login page opens with a listener that ignores the outcome, so
        // the share does not resume after login. When logged in, the params are filled and the
        // share type picker is shown, with true passed only for local-only rows (status 1).
        if (!EvAppState.getInstance().isLogin()) {
            EvToast.show(m_context, "您还未登录，请先登录！");
            UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(this.getTabIndex());
            pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                public void onLoginResult(boolean isLoginSuccess, Object param) {
                    // do nothing
                }
            };
            pageParam.onLoginResultParam = null;
            getOwnerController().requestCreate(UserLoginPage.class, pageParam);

        } else {
            if (getSharePageParam(pageIndex) != true) {
                EvLog.w(TAG, "error!!!");
            } else {
                RecordUtil.MixData data = m_PageDatas.get(pageIndex);
                if (data != null) {
                    if (data.status == 1) {         // 仅本地录音
                        ShareTypeSelectView.getInstance().show(EvShare.ShareSrcType.SRC_TYPE_RECORD, true, mOnSelectShareTypeListener);
                    } else {
                        ShareTypeSelectView.getInstance().show(EvShare.ShareSrcType.SRC_TYPE_RECORD, false, mOnSelectShareTypeListener);
                    }
                }
            }
        }

    }
    
    /*
     * 填充分享页面参数
     * */
    private boolean getSharePageParam(int pageIndex) {
        // Returns false only for an index past the list end. For status 1 the key becomes the
        // record id only when it differs from the res id as text; status 3 passes both ids, and
        // status 2 passes only the cloud id.
        boolean result = false;
        if (pageIndex >= m_PageDatas.size()) {
            EvLog.w(TAG, "index error!!!");
        } else {
            ShareEditPage.ShareEditPageParam pageParam = new ShareEditPage.ShareEditPageParam(getTabIndex());
            
            ShareEditUtil.ShareRecordParam shareRecordParam = new ShareEditUtil.ShareRecordParam();
            pageParam.shareRecordParam = shareRecordParam;

            RecordUtil.MixData data = m_PageDatas.get(pageIndex);
            shareRecordParam.songId = data.songId;
            shareRecordParam.songName = data.songName;
            shareRecordParam.score = String.valueOf(data.score);
            shareRecordParam.shareCode = data.shareCode;
            shareRecordParam.compareCode = data.companyCode;
            if (data.status == 1) {
                if (!data.key.equals(String.valueOf(data.resId))) {
                    shareRecordParam.recordId = data.key;
                }
                shareRecordParam.resId = data.resId;
                
            } else if (data.status == 3) {
                shareRecordParam.recordId = data.key;
                shareRecordParam.resId = data.resId;
                
            } else if (data.status == 2) {
                shareRecordParam.recordId = data.key;
            }
            shareRecordParam.recordType = data.recordType;
            
            pageParam.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
            pageParam.shareSrcType = EvShare.ShareSrcType.SRC_TYPE_RECORD;
            pageParam.shareSrcSubType = ShareEditUtil.ShareSrcSubType.SRC_SUB_TYPE_RECORD_PIC;
            mShareEditPageParam = pageParam;
            
            // 录音上传页面参数
            mShareToKmeCloudParam = new RecordUploadPage.RecordUploadPageParam(getTabIndex());
            mShareToKmeCloudParam.resId = data.resId;
            mShareToKmeCloudParam.recordDuration = data.duration;
            mShareToKmeCloudParam.recordName = data.resName;
            mShareToKmeCloudParam.recordScore = data.score;
            mShareToKmeCloudParam.recordType = data.recordType;
            result = true;
        }
        return result;
    }
    
    /**
     * 清空数据列表信息
     */
    private void clearPageDatas() 
    {
        // The paging counters are reset with the rows, so the next cloud request starts at
        // position 0 and is treated as a first page.
        m_PageDatas.clear();
        m_curNumOnLine = 0;
        m_totalNumOnLine = 0;
    }
    
    /**
     * 取消请求
     */
    private void cancelAllOperation() 
    {
        // 按观察者停止操作
        RecordOperation.getInstance().stop(this);
        RecordOptOperation.getInstance().stop(this);
    }
    
    /**
     * 调用登录页面接口
     */
    private void toLogin() 
    {
        // Login page opened in the same tab as this page.
        getOwnerController().requestCreate(UserLoginPage.class, 
                new UserLoginPage.UserLoginPageParam(getTabIndex()));
    }

    /**
     * 获取回放录音url
     * @param id String
     * @param type String
     * @return
     */
    private String getRecordReplayUrl(String id, String type) 
    {
        // Returns null when the main prefix or the id is empty. Record type "0" uses the common
        // prefix with stype=1, so id 77 gives the common prefix followed by "?stype=1&id=77"; any
        // other type gives the main prefix followed by "?id=77".
        String url = null;
        if (m_replayUrlHead == null || m_replayUrlHead.length() == 0) {
            EvLog.w(TAG, "replayUrlHead error!!!");
            return url;
        } 
        if (id == null || id.length() == 0) {
            EvLog.w(TAG, "recordId error!!!");
            return url;
        }
        
        if (type != null && type.length() > 0 && type.equals("0")) {
            url = new StringBuilder().append(m_CommonReplayUrlHead).append("?stype=1&id=").append(id).toString();
        } else {
            url = new StringBuilder().append(m_replayUrlHead).append("?id=").append(id).toString();
        }
        
        return url;
    }
    
    
    /**
     * Looks up every file stored for the res id and returns true as soon as one is a mixed-record
     * MP3.
     */
    private boolean checkMixRecord(int resId) {
        boolean result = false;
        List<DataItem> resultList= new ArrayList<DataItem>();
        ResManager.getInstance().getFileInfoWithResId(resId, resultList);
        for (int i = 0; i < resultList.size(); i++) {
            DataItem dataItem = resultList.get(i);
            
            if (dataItem.getFileType() == EvDataConstants.LOCALFILETYPE_MIXRECORD_MP3) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    
    /**
     * 创建没有数据时的提示信息
     * @param strNotice String
     * @return View 要显示内容的界面
     */
    private View getNoticeView(String strNotice) 
    {
        // Built on first use if initPageViews has not already created it.
        if (m_NoticeLayout == null) {
            initNoticeView();
        }
        
        m_noticeTxtView.setText(strNotice);
        
        return m_NoticeLayout;
    }
    
    /**
     * 初始化提示信息的view
     */
    private void initNoticeView() 
    {
        // Built from a layout resource once and reused as the table's empty view; getNoticeView
        // only changes its text.
        m_NoticeLayout = (RelativeLayout) EvResourceManager.inflate(R.layout.page_notice_layout);
        
        m_noticeTxtView = (TextView)m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is given in sp; setTextSize applies the screen scaling itself.
        m_noticeTxtView.setTextSize(16.0f);
        m_noticeTxtView.setTextColor(Color.BLACK);
        
        m_noticeBtnView = (ImageView)m_NoticeLayout.findViewById(R.id.notice_image);
        
        m_noticeBtnView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The retry image reloads from the first page by the same route as onResume.
                getRecordList(false);
            }
        });
        
        // 默认不显示错误提示按钮
        m_noticeBtnView.setVisibility(View.GONE);
    }
    


}
