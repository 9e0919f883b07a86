/*
 * Collects a friend-search query and opens the result page for it. onCreate casts the incoming
 * parameter, hides both the top and bottom bars, and loads the layout. It wires the keyboard
 * search action and the search button to the same steps: trim the text, show a toast if nothing is
 * left, otherwise open SearchFriendResultPage with the text and the caller's onFinishListener
 * passed along. onResume raises the soft keyboard each time the page comes back into view.
 */
package com.cynonex.MobileKTV.MyKme.SearchFriend;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.widget.SearchView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvStringUtil;

/**
 * @ClassName: SearchFriendPage 好友搜索输入页面
 * @Description: 输入搜索内容,跳转到好友搜索结果页面
 * 
 */
public class SearchFriendPage extends AppPage {

    /**
     * Launch parameter. This page never calls onFinishListener itself; it hands it on to each
     * result page it opens.
     */
    public static class SearchFriendPageParam extends AppPage.AppPageParam {
        public IOnEventListener onFinishListener = null;

        public SearchFriendPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    private SearchFriendPageParam mPageParam;

    private SearchView mSearchView;
    private Button mSearchBtn = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = this.getContext();
        // The caller must pass a SearchFriendPageParam, because both search handlers below read
        // its onFinishListener when they open the result page.
        mPageParam = (SearchFriendPageParam)param;

        setTopViewVisible(false);
        setBottomViewVisible(false);
        setContentView(R.layout.page_search_friend);

        mSearchView = (SearchView)this.findViewById(R.id.search_view);

        mSearchBtn = (Button)this.findViewById(R.id.search_btn);
        // The button text colour comes from a four-colour state list built by KTVTool, with one
        // dark grey entry and three orange entries.
        mSearchBtn.setTextColor(KTVTool.createColorStateList(Color.rgb(0x44, 0x44, 0x44),
                Color.rgb(0xff, 0x55, 0x00), Color.rgb(0xff, 0x55, 0x00),
                Color.rgb(0xff, 0x55, 0x00)));

        mSearchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(Editable searchText) {

                // Leading and trailing spaces are dropped before the empty check. So "  abc "
                // searches for "abc", and a query of only spaces shows the toast instead of
                // opening a page.
                String searchString = mSearchView.getSearchText().toString().trim();

                // 回车搜索
                if (EvStringUtil.isEmpty(searchString)) {
                    EvToast.show(m_context, "搜索内容不能为空");
                }
                else {
                    // 获取搜索结果页面
                    SearchFriendResultPage.SearchFriendResultPageParam param = new SearchFriendResultPage.SearchFriendResultPageParam(getTabIndex());
                    param.searchText = searchString;
                    param.onFinishListener = mPageParam.onFinishListener;
                    SearchFriendPage.this.getOwnerController().requestCreate(
                            SearchFriendResultPage.class, param);

                }
            }
        });

        // 搜索按钮
        mSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are the same steps as the keyboard search handler above, so a change to
                // one should be made to both.
                String searchString = mSearchView.getSearchText().toString().trim();

                // 点击搜索按钮
                if (EvStringUtil.isEmpty(searchString)) {
                    EvToast.show(m_context, "搜索内容不能为空");
                }
                else {
                    // 获取搜索结果页面
                    SearchFriendResultPage.SearchFriendResultPageParam param = new SearchFriendResultPage.SearchFriendResultPageParam(getTabIndex());
                    param.searchText = searchString;
                    param.onFinishListener = mPageParam.onFinishListener;
                    SearchFriendPage.this.getOwnerController().requestCreate(
                            SearchFriendResultPage.class, param);

                }
            }
        });
    }

    /**
     * Set at the start of onCreate, before either listener that uses it for toasts can run.
     */
    private Context m_context = null;

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // 弹出输入法
        mSearchView.showInputMethod();
    }

    @Override
    protected String getPageName() {
        return "好友检索输入";
    }
}
