/*
 * A page where the user reports a problem with one recording. On each resume it registers a
 * DataProxy listener and requests feedback templates (D344) until one request succeeds. The
 * templates fill a single-select table, and the commit button is enabled once a template is chosen
 * or text is typed. Commit sends D346 with the record id, the chosen template id and the free
 * text. The report button sends D020 instead. Both successful replies show a toast and close the
 * page. Because the listener is removed on pause, replies that arrive while the page is paused are
 * not handled.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.view.RecordFeedbackTemplateCell;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题反馈功能
 * 
 */
public class RecordFeedbackPage extends AppPage {
    private static final String TAG = RecordFeedbackPage.class.getSimpleName();

    private static final boolean MULT_SELECT_ENBLE = false;

    private Context m_context = null;
    /**
     * This is null unless the page was opened with a RecordFeedbackPageParam, and in that case
     * both requests send a null record id.
     */
    private String m_recordId = null;

    private DragUpdateTableView m_tableView = null;
    private LinearLayout m_templateContainer = null;
    private EditText m_customInputView = null;

    /**
     * Each row is a map from the template reply; the table reads key "s" for the row text and key
     * "id" for the template id.
     */
    private List<Map<String, String>> m_datas = null;
    /**
     * This map records the table row of each selected id so that clearSelectedTemplateId can find
     * and unmark that row's cell.
     */
    private Map<String, Integer> m_id2RowMap = null;
    /**
     * Because onSelectCell clears the list before adding to it, the list holds at most one id.
     */
    private List<String> m_selectedTemplateIds = null;
    /**
     * This flag is cleared only by a successful D344 reply, so every resume retries the template
     * request until one succeeds.
     */
    private boolean m_isNeedToGetTemplate = true;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        if ((param != null) && (param instanceof RecordFeedbackPageParam)) {
            m_recordId = ((RecordFeedbackPageParam) param).recordId;
        }

        // The lists and map must exist before initPageView and setViewListeners, because the table
        // data source and the text watcher read them.
        m_context = getContext();
        m_datas = new ArrayList<Map<String, String>>();
        m_selectedTemplateIds = new ArrayList<String>();
        m_id2RowMap = new HashMap<String, Integer>();

        initPageView();
        setViewListeners();
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);

        // The listener is registered before requestTemplate so the D344 reply can be received.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        if (m_isNeedToGetTemplate) {
            requestTemplate();
        }
    }

    @Override
    protected void onPause(PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "问题反馈";
    }

    @Override
    protected String getPageName() {
        return "录音问题反馈";
    }

    /**
     * While waiting for a reply, the empty view is dropped and table taps are blocked so the
     * selection cannot change mid-request.
     */
    private void showHintView(String hintText) {
        // 不允许在暂停的Page上显示提示
        if (isResume()) {
            m_tableView.setEmptyView(null);
            m_tableView.setAllowUserInteraction(false);
            showProcessingHintView(hintText);
        }
    }

    /**
     * Table interaction is restored even if the page is destroyed, but the hint view is only
     * hidden on a page that still exists.
     */
    private void hideHintView() {
        m_tableView.setAllowUserInteraction(true);
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    private void initPageView() {
        setContentView(R.layout.record_feedback_page_layout);
        m_templateContainer = (LinearLayout) findViewById(R.id.template_layout);
        m_customInputView = (EditText) findViewById(R.id.custom_input_view);
        m_customInputView.setTextColor(0xFF141414);
        m_customInputView.setHintTextColor(m_context.getResources()
                .getColor(R.color.editview_hint_textcolor));

        m_tableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);
        m_tableView.setFooterLoadEnabled(false);
        m_tableView.setHeaderLoadEnabled(false);

        m_templateContainer.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The template area stays hidden until a D344 reply brings at least one row.
        m_templateContainer.setVisibility(View.GONE);

        setBottomViewVisible(false);

        m_customInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The commit button state is recomputed on every text change, so clearing the text
                // can disable it again.
                checkCommitButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        m_topView.getRightButton().setText("提交");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitFeedback();
            }
        });

        // The button starts disabled because nothing is selected or typed yet.
        m_topView.getRightButton().setEnabled(false);

        findViewById(R.id.report_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReportParam();
            }
        });

    }

    /**
     * A report needs no template or text; it sends the record id as "msgid", and the D020 branch
     * of the listener handles the reply.
     */
    private void sendReportParam() {
        showHintView("提交中...");
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D020";
        requestParam.mRequestMap.put("msgtype", DCMsgConst.REPORT_RECORD);
        requestParam.mRequestMap.put("msgid", m_recordId);
        DataProxy.getInstance().requestData(requestParam);

    }

    private void setViewListeners() {

        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);

    }

    /**
     * The table has a single section whose row count is the number of loaded templates.
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int secton) {
            return getDataCount();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // The page's hashCode is the reuse identifier, and the same value is passed when a new
            // cell is created, so dequeued cells come from this page's table.
            RecordFeedbackTemplateCell cell = (RecordFeedbackTemplateCell) tableView
                    .dequeueReusableCellWithIdentifier(RecordFeedbackPage.this.hashCode());
            if (cell == null) {
                cell = new RecordFeedbackTemplateCell(m_context, RecordFeedbackPage.this.hashCode());

                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);

                cell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
            }

            // The selected state is set on every bind because a reused cell may still carry the
            // state of the row it showed before.
            if ((row >= 0) && (row < getDataCount())) {
                cell.setContentText(m_datas.get(row).get("s"));

                String templateId = m_datas.get(row).get("id");
                if (!EvStringUtil.isEmpty(templateId)) {
                    if (m_selectedTemplateIds.contains(templateId)) {
                        cell.setSelectedState(true);
                    } else {
                        cell.setSelectedState(false);
                    }
                } else {
                    cell.setSelectedState(false);
                }
            } else {
                EvLog.w(TAG, "index error");
                // A row outside the data range yields a null cell.
                cell = null;
            }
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

    /**
     * Selection toggles with at most one row chosen. Tapping the selected row deselects it.
     * Tapping another row first unmarks the old one, so with row 2 selected, a tap on row 5 leaves
     * only row 5's id in the list and maps it to 5.
     */
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {

            if ((row >= 0) && (row < getDataCount())) {
                RecordFeedbackTemplateCell cell = (RecordFeedbackTemplateCell) tableView.getCell(
                        section, row);
                if (cell == null) {
                    EvLog.w(TAG, "error cell");
                    return;
                }

                String templateId = m_datas.get(row).get("id");
                if (!EvStringUtil.isEmpty(templateId) && m_selectedTemplateIds.contains(templateId)) {
                    m_selectedTemplateIds.remove(templateId);
                    m_id2RowMap.remove(templateId);
                    cell.setSelectedState(false);
                } else {
                    clearSelectedTemplateId();
                    m_selectedTemplateIds.add(templateId);
                    m_id2RowMap.put(templateId, Integer.valueOf(row));
                    cell.setSelectedState(true);
                }

                // The button is rechecked after every toggle, so deselecting the only template
                // with no text typed disables commit.
                checkCommitButtonState();

            } else {
                EvLog.w(TAG, "index error");
            }
        }
    };

    private final IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Replies with no message id are ignored, and other ids are dispatched by value below.
            if ((recvInfo == null) || EvStringUtil.isEmpty(recvInfo.mMsgID)) {
                return;
            }

            if (recvInfo.mMsgID.equals("D344")) {
                hideHintView();
                if (nErrorCode != 0) {
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                } else {
                    // A successful reply replaces all rows and clears the selection, since old ids
                    // may not exist in the new list.
                    m_isNeedToGetTemplate = false;
                    ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                    m_datas.clear();
                    m_selectedTemplateIds.clear();
                    if (tmpList != null) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            m_datas.add(tmpList.get(i));
                        }
                    }
                    // The template area is shown only when the reply held at least one row.
                    if (getDataCount() == 0) {
                        m_templateContainer.setVisibility(View.GONE);
                    } else {
                        m_templateContainer.setVisibility(View.VISIBLE);
                    }
                    m_tableView.reloadData();
                }
            }

            else if (recvInfo.mMsgID.equals("D346")) {
                // On success, the toast text comes from the reply's "feedback" body attribute, and
                // the page then closes.
                hideHintView();
                if (nErrorCode == 0) {
                    EvToast.show(m_context, recvInfo.mXmlInfo.getBodyAttribute("feedback"));
                    finish();
                } else {
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                }
            } else if (recvInfo.mMsgID.equals("D020")) {
                // On success a fixed toast is shown and the page closes; on failure the server
                // error text is shown and the page stays open.
                hideHintView();
                if (nErrorCode == 0) {
                    EvToast.show(m_context, "举报成功!");
                    finish();
                } else {
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                }
            }
        }
    };

    /**
     * Returns 0 when the list is null or empty, so callers can index m_datas only after checking
     * against this value.
     */
    private int getDataCount() {
        if ((m_datas == null) || (m_datas.size() == 0)) {
            return 0;
        }
        return m_datas.size();
    }

    /**
     * The template request carries no parameters, and its hint view only appears if the page is
     * resumed.
     */
    private void requestTemplate() {
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D344";
        showHintView("  正在请求反馈模板...  ");
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * "mid" is null when no template is selected, and "content" may be an empty string; the button
     * check only ensures one of the two is present.
     */
    private void commitFeedback() {
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D346";
        requestParam.mRequestMap.put("recordid", m_recordId);
        requestParam.mRequestMap.put("mid", getTemplateIds());
        requestParam.mRequestMap.put("content", getCustomContent());

        showHintView("  正在提交问题反馈...  ");
        DataProxy.getInstance().requestData(requestParam);
    }
    
    /**
     * Joins the selected ids with commas, so ["3", "7"] becomes "3,7". The result starts as null
     * and is set to "" on the first pass so no "null" prefix appears. An empty selection returns
     * null.
     */
    private String getTemplateIds() {
        String ret = null;
        if ((m_selectedTemplateIds == null) || (m_selectedTemplateIds.size() == 0)) {
            return null;
        }

        for (int i = 0; i < m_selectedTemplateIds.size(); i++) {
            if (i > 0) {
                ret += ",";
            } else {
                ret = "";
            }
            ret += m_selectedTemplateIds.get(i);
        }

        return ret;
    }

    private String getCustomContent() {
        return m_customInputView.getEditableText().toString();
    }

    /**
     * Commit is enabled when at least one template is selected or the input box holds non-empty
     * text, and disabled otherwise.
     */
    private void checkCommitButtonState() {
        if (((m_selectedTemplateIds != null) && m_selectedTemplateIds.size() != 0)
                || !EvStringUtil.isEmpty(m_customInputView.getEditableText().toString())) {
            m_topView.getRightButton().setEnabled(true);
        } else {
            m_topView.getRightButton().setEnabled(false);
        }
    }

    /**
     * Unmarks the cell of each selected id, found through the row map, then empties both
     * collections. With nothing selected, only the map is cleared.
     */
    private void clearSelectedTemplateId() {
        if ((m_selectedTemplateIds == null) || (m_selectedTemplateIds.size() == 0)) {
            m_id2RowMap.clear();
            return;
        }

        for (int i = 0; i < m_selectedTemplateIds.size(); i++) {
            int row = m_id2RowMap.get(m_selectedTemplateIds.get(i));

            RecordFeedbackTemplateCell cell = (RecordFeedbackTemplateCell) m_tableView.getCell(0,
                    row);
            // Skips a cell that is not found; cellForRow sets its state when it is shown again.
            if (cell == null) {
                EvLog.w(TAG, "error cell");
                continue;
            }

            cell.setSelectedState(false);
        }

        m_selectedTemplateIds.clear();
        m_id2RowMap.clear();
    }

    /**
     * The caller sets recordId after construction, before the page is created.
     */
    public static class RecordFeedbackPageParam extends AppPageParam {
        public String recordId = null;

        public RecordFeedbackPageParam(int tabPageIndex) {
            super(tabPageIndex);
        }
    }
}
