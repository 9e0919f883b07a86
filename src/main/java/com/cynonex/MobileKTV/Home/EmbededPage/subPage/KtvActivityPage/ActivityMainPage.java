/*
 * Embedded home-tab page that builds a data holder, a model and a view that share that holder,
 * then shows the view's content. When the view reports a tapped item, the page opens a follow-up
 * page. onCreate wires everything through init, so mView and mModel exist before onResume, onPause
 * or onDestroy use them. Resuming clears the activity tab's tip and asks the view to update.
 * Pausing and destroying stop the model's request before the view is paused or finished. A tapped
 * position indexes into the shared list, and that item's action type picks which page the root
 * controller creates.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage;

import android.content.Context;

import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.BaseEmbededPage;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.EmbededHomePageController;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSong.SpecialSongPage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSubType.SpecialSubTypePage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvAppState;

/**
 * 活动页面
 */
public class ActivityMainPage extends BaseEmbededPage {
    /**
     * 模型数据
     */
    private KtvActivityData mData = null;

    /**
     * Model
     */
    private KtvActivityModel mModel = null;

    /**
     * View
     */
    private KtvActivityView mView = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // init has to run here because every later lifecycle callback dereferences mView and
        // mModel.
        init(getContext());
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // The cast assumes the owner controller is an EmbededHomePageController. The call clears
        // the activity tab's tip, passing false and no text, each time the page comes back into
        // view.
        EmbededHomePageController owner = (EmbededHomePageController) getOwnerController();
        owner.setTabTipText(HomeUtil.APP_HOME_TOP_TAB_ACTIVITY_INDEX, false, null);
        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Removes the model's data listener first, so a reply that arrives while the page is
        // paused is not applied to the shared data.
        mModel.stopOperation();
        mView.pause();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Same stop as in onPause, so no reply is handled once the view has been finished.
        mModel.stopOperation();
        mView.finish();
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "活动";
    }

    /**
     * 功能简述: 初始化
     */
    private void init(Context context) {
        mData = new KtvActivityData();
        // Model and view get the same data object. Rows the model appends are therefore the rows
        // the view shows and the rows the tap handler indexes.
        mModel = new KtvActivityModel(mData);
        mView = new KtvActivityView(context, mModel, mData);
        mView.setJumpToPageListener(new IOnEventListener() {

            @Override
            public void onEvent(Object object) {

                // The event object is the tapped row's position boxed as an Integer. It indexes
                // mData.datas directly, so it must lie within the rows the model has already
                // added.
                int position = (Integer) object;
                PickSongUtil.PickSongADInfo info = mData.datas.get(position);
                // Tab index of the embedding page, passed into the parameters of whichever page is
                // created.
                int tabIndex = ((EvPage) getOwnerController().getEmbededOwnerPage()).getTabIndex();

                // The model sets actionType only for type codes 0 to 4. Any value not matched here
                // falls to default and opens nothing.
                switch (info.actionType) {
                    case PickSongUtil.ACTION_TYPE_DARENBANG:
                        // 活动
                        TalentWebviewPage.TalentWebviewPageParam talentParam = new TalentWebviewPage.TalentWebviewPageParam(tabIndex);
                        talentParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                        talentParam.customId = null;
                        getRootController().requestCreate(TalentWebviewPage.class, talentParam);
                        break;
                    case PickSongUtil.ACTION_TYPE_SPECIAL:
                        // 分类下的街舞、民谣等等
                        CommonSongTypePage.CommonSongTypePageParam pageParamt = new CommonSongTypePage.CommonSongTypePageParam(tabIndex);
                        pageParamt.title = info.actionName;
                        getRootController().requestCreate(SpecialSubTypePage.class, pageParamt);
                        break;
                    case PickSongUtil.ACTION_TYPE_ALBUM:
                        // 推荐
                        CommonSongPage.CommonSongPageParam pageParams = new CommonSongPage.CommonSongPageParam(tabIndex);
                        // Album entries pass the row's tid as the list id, and withBottom is
                        // turned off for the opened list.
                        pageParams.tid = info.albumId;
                        pageParams.title = info.actionName;
                        pageParams.withBottom = false;
                        getRootController().requestCreate(SpecialSongPage.class, pageParams);
                        break;
                    case PickSongUtil.ACTION_TYPE_COMPANY:
                        // 网页
                        CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(tabIndex);
                        param.title = info.actionName;
                        // The URL is the row's url field exactly as the server sent it.
                        param.url = info.actionUrl;
                        getRootController().requestCreate(CommonWebPage.class, param);
                        break;
                    case PickSongUtil.ACTION_TYPE_MATCH:
                        // 比赛
                        MatchDetailPage.MatchDetailPageParam matchDetailPageParam = new MatchDetailPage.MatchDetailPageParam(tabIndex);
                        // Match id comes from the row's id field, while name and URL reuse the
                        // row's title and url.
                        matchDetailPageParam.matchId = info.actionId;
                        matchDetailPageParam.name = info.actionName;
                        matchDetailPageParam.url = info.actionUrl;
                        getRootController().requestCreate(MatchDetailPage.class, matchDetailPageParam);
                        break;
                    default:
                        break;
                }
            }
        });
        // The content view is set only after the listener is wired, so taps can be handled as soon
        // as the view is shown.
        setContentView(mView.getContentView());
    }
}
