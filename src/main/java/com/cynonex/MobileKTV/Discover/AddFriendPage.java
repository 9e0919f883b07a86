/*
 * Shows an add-friend page: a list whose header holds a search box plus contacts and Sina Weibo
 * entries, and whose rows are recommended users fetched in pages of 20 through
 * RecommendFriendOperation. Each row starts its own UserInfoUpdateOperation and fills in avatar,
 * nickname, gender icon, source and an add button only when that profile arrives. All rows come
 * from the shared mResults list; mIsUpdate chooses between refreshing from position 1 and
 * appending after the rows already held, and onResume starts a refresh while mNeedRequestData is
 * true. Avatar loads are tracked in mLoadViews, from URL to waiting views, so an image that
 * arrives late is drawn only into views whose tag still holds that URL.
 */
package com.cynonex.MobileKTV.Discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage.KmeHomePageParams;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener.LoginResult;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage.FriendValidPageParam;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.MemberPageModifyResultData;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.MyKme.SearchFriend.SearchFriendPage;
import com.cynonex.MobileKTV.MyKme.SearchFriend.SearchFriendPage.SearchFriendPageParam;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShareUtil.WeiboInfo;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.Operation.UserInfoOperation.RecommendFriendOperation;
import com.cynonex.common.Operation.UserInfoOperation.RecommendFriendOperation.RecommendFriendParam;
import com.cynonex.common.Operation.UserInfoOperation.RecommendFriendOperation.RecommendFriendResult;
import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoData;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationParam;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendPage extends AppPage {
    /**
     * Minimum row height in dp; it is multiplied by the screen density when a row cell is built,
     * so at density 2.0 a row is at least 96 px tall.
     */
    private static final int CELL_MIN_HEIGHT = 48; //dp
    private static final String tag="addlin";
    private Context mContext;
    private EvSearchView mSearchView;
    private View.OnClickListener OnClick;
    private View mContactLayout,mSinaWeiboLayout;
    /**
     * Backing list for every table row. It is created in onCreate and may hold a single
     * placeholder entry whose notice is "0", which is drawn as a centered message instead of a
     * user.
     */
    private ArrayList<UserExInfo> mResults=null;
    /**
     * While true, onResume starts a refresh. A successful load sets it to false, and a change in
     * friend relationship reported by a child page sets it back to true.
     */
    private boolean mNeedRequestData=true;
    private ImageCacheManager mImageCacheManager=null;
    /**
     * Maps an avatar URL to the image views still waiting for it; setViewBitmap reads it when a
     * load finishes. It is set to null in onDestroy, and every helper checks for null first.
     */
    private Map<String, List<View>> mLoadViews=null;
    /**
     * Both sizes start in dp and are turned into pixels once in onCreate, so 66 becomes 198 at
     * density 3.0; the minimum width is then applied to each row's add button.
     */
    private int mAccessoryViewMinWidth = 66;
    private int mAccessoryViewHeight = 34;
    /**
     * Page size for each recommendation request. A reply with fewer rows than this turns footer
     * loading off.
     */
    private final int mRequestNum=20;
    private int mSelectIndex = -1;
    /**
     * True when the next request must restart at position 1 and replace the list (pull-to-refresh
     * or first resume); false when it appends after the rows already held.
     */
    private boolean mIsUpdate=false;
    private DragUpdateTableView mRecommendTableView;
    private LinearLayout mHeadView=null;
    private EvMargin mEvMargin=null;
    private String mPicurlhead;
    /**
     * Row cell for one recommended user. Binding only starts a profile request; the views are
     * filled in by mUserInfoFinishListener when that request succeeds.
     */
    private class NewTableViewCell extends EvTableViewCell {
        private UserExInfo mUserExInfo = null;
        /**
         * cell always refers to this cell itself, and row is the index used as the extra object
         * for the avatar load.
         */
        private NewTableViewCell cell = null;
        private int row = 0;
        public NewTableViewCell(Context context, int reuseIdentifier) {
            super(context, reuseIdentifier);
        }
        /**
         * Id of the profile request started by the last updateData, or -1 before the first bind.
         * onPrepareForReuse stops it before the cell is bound to another user.
         */
        private long operationId=-1;
        @Override
        protected void onPrepareForReuse() {
            UserInfoUpdateOperation.instance().stop(operationId);
            super.onPrepareForReuse();
        }
        /**
         * Resets the avatar to the default picture and drops any avatar load still registered for
         * this view before the new profile is requested. A reused cell would otherwise show the
         * previous user's picture, or get it painted in late.
         */
        public void updateData(UserExInfo info, final int row) {
            mUserExInfo = info;
            cell = this;
            this.row = row;
            View view = cell.getCustomIconView();
            // A reused cell may not have an EvImageView yet, so one is created and installed as
            // the custom icon.
            if (view == null || !(view instanceof EvImageView)) {
                view = new EvImageView(mContext);
                cell.setCustomIconView(view);
            }
            ((EvImageView) view).setImageResource(R.drawable.portrait_default);
            // 取出已拥有的url
            if (view.getTag() != null && view.getTag() instanceof String) {
                // The tag holds the URL this view last asked for. Cancelling it and removing the
                // view from mLoadViews keeps setViewBitmap from drawing the old image into it.
                String oldUrl = (String) view.getTag();
                EvImageLoader.getInstance().CancelImageLoad(oldUrl);
                removeLoadViewMap(oldUrl, view, false);
                view.setTag(null);
            }
            UserInfoUpdateOperationParam userInfoParam = new UserInfoUpdateOperationParam();
            userInfoParam.userId = info.userId;
            EvLog.w(tag, "info.userId:" + info.userId);
            // The observer carries this cell's own finish listener, so each profile reply updates
            // the cell that asked for it.
            EvOperationObserver userObserver = UserInfoUpdateOperation.instance()
                    .createObserver();
            userObserver.onFinishListener = mUserInfoFinishListener;
            operationId=UserInfoUpdateOperation.instance().start(userInfoParam,
                    userObserver);

        }
        /**
         * Only a Success result changes the cell. On any other result nothing is touched, and the
         * cell keeps the default avatar set in updateData along with whatever labels it already
         * had.
         */
        private EvOperationEventListener mUserInfoFinishListener = new EvOperationEventListener() {
            @Override
            public void onEvent(EvOperationData operationData) {
                if (operationData.result.resultType == EvOperationResultType.Success) {
                    final UserInfoUpdateOperationResult result = (UserInfoUpdateOperationResult) operationData.result;
                    UserInfoData userInfoData = result.resultData;

                    // 推荐好友头像
                    cell.getIconView().setVisibility(View.GONE);
                    View view = cell.getCustomIconView();
                    if (view == null || !(view instanceof EvImageView)) {
                        view = new EvImageView(mContext);
                        cell.setCustomIconView(view);
                    }
                    ((EvImageView) view).setImageResource(R.drawable.portrait_default);
                    // The profile's lavatarid is used directly as the avatar URL. A null value
                    // leaves the default picture in place.
                    String url = userInfoData.lavatarid;
                    if (url != null) {
                        setUrlImage(url, row, cell.getCustomIconView());
                    }

                    // main
                    View mLabel = cell.getCustomCenterMainLabel();
                    // The nickname layout is inflated once per cell and reused on later binds when
                    // the existing custom label is a LinearLayout.
                    if (mLabel == null || !(mLabel instanceof LinearLayout)) {
                        mLabel = LayoutInflater.from(mContext)
                                .inflate(R.layout.discover_add_friend_sex, null);
                        cell.setCustomCenterMainLabel(mLabel);
                    }
                    TextView text = (TextView) mLabel.findViewById(R.id.nickname);
                    text.setText(userInfoData.nicekName);
                    String gender = userInfoData.gender;
                    // A gender of "1" puts the woman icon to the right of the nickname and "0"
                    // puts the man icon there. Any other value, null included, clears the drawable
                    // so a reused cell does not keep the last user's icon.
                    if ("1".equals(gender)) {
                        text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                mContext.getResources().getDrawable(R.drawable.woman_sex_icon),
                                null);// 设置右图标
                    } else if ("0".equals(gender)) {
                        text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                mContext.getResources().getDrawable(R.drawable.man_sex_icon),
                                null);// 设置右图标
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    // subtitle
                    View mContent = cell.getCustomCenterSubLabel();
                    // The subtitle inflates the same layout as the nickname and reuses its
                    // nickname TextView, here drawn in gray with the source text.
                    if (mContent == null || !(mContent instanceof LinearLayout)) {
                        mContent = LayoutInflater.from(mContext)
                                .inflate(R.layout.discover_add_friend_sex, null);
                        cell.setCustomCenterSubLabel(mContent);
                    }
                    // The source comes from the recommendation entry, not from the fetched
                    // profile.
                    String content = mUserExInfo.source;
                    TextView contentText = (TextView) mContent.findViewById(R.id.nickname);
                    contentText.setTextColor(Color.rgb(150, 150, 150));
                    contentText.setText(content);
                    // accessory
                    cell.getAccessoryView().setMinWidth(mAccessoryViewMinWidth);
                    cell.getAccessoryView().setClickable(true);
                    cell.getAccessoryView().setBackgroundDrawable(null);
                    cell.getAccessoryView().setIcon(null);
                    cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
                    cell.getAccessoryView().setText("加为好友");
                    cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_COLOR);
                    cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                    cell.getAccessoryView().setGravity(Gravity.CENTER);
                    // Opens the friend verification page for this user. onFinishMemberPageListener
                    // refreshes the list if the friendship changed there.
                    cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 跳转到验证界面
                            FriendValidPageParam params =
                                    new FriendValidPageParam(getTabIndex());
                            params.friendId = mUserExInfo.userId;
                            params.onFinishListener=onFinishMemberPageListener;
                            getOwnerController().requestCreate(FriendValidPage.class, params);
                        }
                    });
                }
            }
        };

    };
    /**
     * The hint is shown only while the page is resumed. The table's empty view is removed first so
     * it does not show alongside the hint.
     */
    private void showHintView(String text) {
        if(isResume()){
            mRecommendTableView.setEmptyView(null);
            showProcessingHintView(text);
        }
    }
    /**
     * Hiding is skipped once the page is destroyed.
     */
    private void hideHintView() {
        if(!isDestoryed()){
            hideProcessingHintView();
        }
    }
    /**
     * Counts rows, including a placeholder row; it returns 0 before onCreate has created the list.
     */
    private int getDataCount(){
        return mResults==null?0:mResults.size();
    }
    /**
     * Positions are 1-based. When appending with 40 rows held, startPos is 41 and the request
     * covers rows 41 to 60. If the only row is the placeholder, startPos would be 2, so it is
     * forced back to 1.
     */
    private void requestFriendList(){
        int startPos;
        if(mIsUpdate) {
            startPos = 1;
        }else {
            startPos = getDataCount()+1;
            //只有提示信息时，从第一条开始请求
            if(getDataCount()==1&&"0".equals(mResults.get(0).notice)) {
                startPos = 1;
            }
        }
        showHintView("加载中...");
        RecommendFriendParam recommendFriendParam=new RecommendFriendParam();
        recommendFriendParam.startPos = startPos;
        recommendFriendParam.requestNum = mRequestNum;
        // The operation is started without keeping its id; onPause stops all recommendation
        // operations at once.
        EvOperationObserver userObserver =RecommendFriendOperation.getInstance().createObserver();
        userObserver.onFinishListener = mRecommendFriendFinishListener;
        RecommendFriendOperation.getInstance().start(recommendFriendParam, userObserver);
    }
    /**
     * Handles each recommendation reply: on failure it shows an error while keeping the current
     * rows, and on success it merges the page into mResults, decides whether more pages may exist
     * and redraws the table.
     */
    private EvOperationEventListener mRecommendFriendFinishListener = new EvOperationEventListener() {
        public void onEvent(EvOperationData operationData) {
            // The result is cast to RecommendFriendResult before the type is checked, because the
            // failure branch also reads errorMsg from it.
            EvLog.w(tag,"onEvent:"+(operationData.result.resultType != EvOperationResultType.Success));
            final RecommendFriendResult result = (RecommendFriendResult) operationData.result;
            if (operationData.result.resultType != EvOperationResultType.Success) {
                EvLog.w(tag, "request recommd error");
                // On failure with nothing loaded, a placeholder with the load-failed message is
                // added so the table shows text instead of staying blank. Footer loading stays on
                // so the user can retry.
                if(getDataCount()==0){
                    UserExInfo info = new UserExInfo();
                    info.notice = "0";
                    info.noticeMsg = getString(R.string.em_load_failed);
                    mResults.add(info);
                }
                hideHintView();
                EvToast.show(mContext, result.errorMsg);
                mRecommendTableView.headerNotifyLoadFinish();
                mRecommendTableView.footerNotifyLoadFinish();
                mRecommendTableView.setFooterLoadEnabled(true);
                // mIsUpdate is reset on both paths so the next footer load appends again.
                mIsUpdate=false;
                mRecommendTableView.reloadData();
            } else {

                ArrayList<UserExInfo> list = result.results;
                if(list != null&&list.size()!=0){
                    int len=list.size();
                    EvLog.w(tag, "AddFriendPage>len:" + len);
                    // A refresh clears old rows only when the reply has rows. A refresh that comes
                    // back empty leaves the earlier rows in place, and no placeholder is added
                    // then.
                    if(mIsUpdate){
                        mResults.clear();
                    }
                    //如果数据是空的提示信息，则清空此类数据
                    if(mResults.size()==1&&"0".equals(mResults.get(0).notice))
                        mResults.clear();
                    for(int i=0;i<len;i++){
                        mResults.add(list.get(i));
                    }
                }
                mRecommendTableView.headerNotifyLoadFinish();
                mRecommendTableView.setHeaderLoadEnabled(true);
                mIsUpdate=false;
                // A short page means the server has no more. For example, 13 rows against a page
                // size of 20 turns the footer loader off, while exactly 20 keeps it on.
                if (list == null || list.size() < mRequestNum) {
                    mRecommendTableView.footerNotifyLoadFinish();
                    mRecommendTableView.setFooterLoadEnabled(false);
                } else {
                    mRecommendTableView.footerNotifyLoadFinish();
                    mRecommendTableView.setFooterLoadEnabled(true);
                }
                // Nothing loaded even after a successful reply, so the placeholder carries a
                // prompt to bind Weibo or a phone number.
                if(getDataCount()==0){
                    UserExInfo info = new UserExInfo();
                    info.notice = "0";
                    info.noticeMsg = "暂无新好友，绑定微博或手机号寻找新好友";
                    mResults.add(info);
                }
                // Marks the data as loaded so returning to this page does not refetch, unless
                // onFinishMemberPageListener sets it again.
                mNeedRequestData=false;
                hideHintView();
                mRecommendTableView.reloadData();
            }

        }
    };
    /**
     * Supplies the table with a single section whose row count follows mResults, a lazily built
     * header and two kinds of cells.
     */
    private EvTableViewDataSource mRecommendDataSource = new EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }
        @Override
        public int numberOfRow(EvTableView tableView, int section) {
                return getDataCount();
        }
        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // The header is built once and cached, so later calls return the same view with its
            // listeners already set.
            if(mHeadView==null){
                mHeadView=(LinearLayout)inflate(R.layout.discover_add_friend_page);
                // Every touch dispatched to the search box opens SearchFriendPage instead of
                // editing it in place. Returning false means the box itself does not handle the
                // touch.
                mSearchView = new EvSearchView(mContext, 3) {
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        SearchFriendPageParam param = new SearchFriendPageParam(getTabIndex());
                        param.onFinishListener = new IOnEventListener() {
                            @Override
                            public void onEvent(Object arg) {
                                // The search page reports through a Boolean whether anything
                                // changed, and the table is redrawn only in that case.
                                boolean isModified = (Boolean) arg;
                                if (isModified) {
                                    mRecommendTableView.reloadData();
                                }
                            }
                        };
                        getOwnerController().requestCreate(SearchFriendPage.class, param);
                        StatisticLog.onAddFriendPageOptEvent(mContext, StatisticLog.ADDFRIENDPAGE_OPT_TYPE_SEARCH);
                        return false;
                    }
                };
                mSearchView.setHintText("输入用户昵称或手机号");
                mSearchView.setId(AddFriendPage.class.hashCode());
                LinearLayout searchLayout = (LinearLayout) mHeadView.findViewById(R.id.search_layout);
                searchLayout.addView(mSearchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                LinearLayout.LayoutParams searchLayoutParams = (LinearLayout.LayoutParams) mSearchView.getLayoutParams();
                searchLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                mContactLayout = mHeadView.findViewById(R.id.contacts_layout);
                // OnClick is created in the constructor, so it already exists when the header is
                // first built.
                mContactLayout.setOnClickListener(OnClick);
                mSinaWeiboLayout = mHeadView.findViewById(R.id.sina_layout);
                mSinaWeiboLayout.setOnClickListener(OnClick);
            }
            return mHeadView;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
                return null;
        }
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell;
            final UserExInfo userExInfo = mResults.get(row);
            // Placeholder rows use the reuse id hashCode()+1 and user rows use hashCode(). This
            // keeps the two kinds apart in the reuse pool, and the cast to NewTableViewCell below
            // relies on that.
            if (userExInfo != null && "0".equals(userExInfo.notice)) { //自定义空页面
                cell = tableView.dequeueReusableCellWithIdentifier(AddFriendPage.this.hashCode()+1);
                if (cell == null) {
                    cell = new EvTableViewCell(mContext, AddFriendPage.this.hashCode()+1);
                    cell.setHighlightable(false);
                    cell.getIconView().setVisibility(View.GONE);
                    cell.getAccessoryView().setVisibility(View.GONE);
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    cell.setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
                    // The placeholder cell is styled once when it is created; only its text
                    // changes on reuse.
                    cell.getCenterMainLabel().setGravity(Gravity.CENTER);
                    cell.getCenterMainLabel().setTextSize(15);
                    cell.getCenterMainLabel().setTextColor(mContext.getResources().getColor(R.color.emptyview_textcolor));
                }
                cell.getCenterMainLabel().setText(userExInfo.noticeMsg);
            } else {
                NewTableViewCell newCell = (NewTableViewCell) tableView
                        .dequeueReusableCellWithIdentifier(AddFriendPage.this.hashCode());
                if (newCell == null) {
                    newCell = new NewTableViewCell(mContext, AddFriendPage.this.hashCode());
                    newCell.setExpandViewLeft(null);
                    newCell.setExpandViewTop(null);
                    newCell.setExpandViewRight(null);
                    newCell.setExpandViewMargin(EvMargin.Zero);
                    newCell.setHighlightable(false);
                    newCell.getIconView().setClickable(false);// 头像不响应
                    // The freshly created margin is replaced by the cell's current content margin,
                    // which is then widened by 6 dp on the left.
                    mEvMargin = new EvMargin();
                    mEvMargin = newCell.getContentMargin();
                    mEvMargin.left += (int) (6 * EvUIKit.getScreenDensity());
                    newCell.setContentMargin(mEvMargin);

                    newCell.getCenterMainLabel().setGravity(Gravity.CENTER_HORIZONTAL);// 设置主标题水平居中
                    newCell.getCenterMainLabel().setTextSize(18);
                    newCell.getCenterMainLabel()
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.emptyview_textcolor));
                    newCell.getAccessoryView().setGravity(Gravity.CENTER);
                    newCell.getAccessoryView().setTextSize(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_SIZE);
                    // The add button is given a fixed height of 36 dp and a 10 dp right margin,
                    // both scaled by the screen density.
                    FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, (int) (36 * EvUIKit
                            .getScreenDensity()));
                    pa.rightMargin = (int) (10 * EvUIKit.getScreenDensity());
                    newCell.getAccessoryView().setLayoutParams(pa);

                    newCell.setMinimumHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));

                    FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    tParams.leftMargin = (int) (4 * EvUIKit.getScreenDensity());
                    newCell.getCenterSubLabel().setLayoutParams(tParams);
                }
                // updateData runs for both new and reused cells, so each bind starts a profile
                // request for the row's user.
                newCell.updateData(userExInfo, row);
                cell = newCell;
            }
            return cell;
        }
    };
    /**
     * Redraws the table after a successful login and ignores a null or failed login result.
     */
    private OnLoginResultListener onLoginResultListener = new OnLoginResultListener() {
        @Override
        public void onLoginResult(LoginResult loginResult) {
            if (loginResult != null && loginResult.isLoginSuccess) {
                mRecommendTableView.reloadData();
            }
        }
    };
    /**
     * Records the tap statistic first, for every tap. It then ignores out-of-range rows and
     * placeholder rows, and opens the member home page for a real user.
     */
    private OnSelectCellListener mTableViewSelectCellListener = new OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView evTableView, int section, int row, EvTableViewCellStatus evTableViewCellStatus) {
            StatisticLog.onAddFriendPageOptEvent(mContext, StatisticLog.ADDFRIENDPAGE_OPT_TYPE_OTHERPEOPLEPAGE);
            if (row >= 0 && row < getDataCount()) {
                UserExInfo info=mResults.get(row);
                if (info.notice != null && info.notice.equals("0")) {
                    return;
                }
                String memberId = info.userId;
                // A row without a user id gets a toast instead of navigation.
                if (EvStringUtil.isEmpty(memberId)) {
                    EvToast.show(mContext, "会员编号不能为空");
                } else {
                    KmeHomePageParams params = new KmeHomePageParams(getTabIndex());
                    params.customerid = memberId;
                    // The same finish listener as the add button is used, so returning from the
                    // member page can trigger a refresh too.
                    params.onFinishListener=onFinishMemberPageListener;
                    getOwnerController().requestCreate(KmeHomePage.class, params);
                }
            }

        }
    };
    /**
     * Builds the click handler for the two header entries: contacts opens ContactsPage directly,
     * while Sina Weibo opens SinaWeiboPage at once if already logged in and otherwise only after a
     * successful login.
     */
    public AddFriendPage(){
        OnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contacts_layout:
                        StatisticLog.onAddFriendPageOptEvent(mContext, StatisticLog.ADDFRIENDPAGE_OPT_TYPE_CONTACK);
                        getOwnerController().requestCreate(ContactsPage.class, new AppPage.AppPageParam(getTabIndex()));
                        break;
                    case R.id.sina_layout:
                        StatisticLog.onAddFriendPageOptEvent(mContext, StatisticLog.ADDFRIENDPAGE_OPT_TYPE_SINA);
                        // When a login is needed, the page opens only from the login callback, and
                        // a failed login is just logged.
                        if(!EvShare.isLogin(EvWeiboType.WEIBO_TYPE_SINA, true)){
                            EvShare.Login(EvWeiboType.WEIBO_TYPE_SINA, new WeiboLoginListener() {
                                @Override
                                public void onLogin(WeiboInfo info, EvWeiboType type, boolean isSuccess) {
                                    if (isSuccess) {
                                        EvLog.w(tag, "weibo login succ");
                                        getOwnerController().requestCreate(SinaWeiboPage.class,
                                                new AppPage.AppPageParam(getTabIndex()));

                                    } else {
                                        EvLog.w(tag, "weibo login fail!");
                                    }
                                }

                            });
                        }else{
                            getOwnerController().requestCreate(SinaWeiboPage.class,
                                    new AppPage.AppPageParam(getTabIndex()));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Pulling the footer appends the next page, using the current row count as the offset.
     */
    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterOnLoadListener =
            new EvAutoUpdateTableViewBase.OnLoadListener() {
                @Override
                public void onLoad(EvAutoUpdateTableViewBase evAutoUpdateTableViewBase) {
                    getMoreResult();
                }
            };
    /**
     * Pulling the header sets mIsUpdate first so that requestFriendList restarts at position 1 and
     * the success handler replaces the list.
     */
    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewHeaderOnLoadListener =
            new EvAutoUpdateTableViewBase.OnLoadListener() {
                @Override
                public void onLoad(EvAutoUpdateTableViewBase evAutoUpdateTableViewBase) {
                    mIsUpdate=true;
                    getMoreResult();
                }
            };
    private void getMoreResult(){
        //请求数据
        requestFriendList();
    }
    /**
     * Called when a member or verification page closes. If the friendship changed, the list is
     * emptied and redrawn at once, and the operation cache is cleared. The new data is fetched by
     * the next onResume, because mNeedRequestData is now true.
     */
    private IOnEventListener onFinishMemberPageListener=new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            // Any other argument type, or null, is ignored.
            if (arg != null && arg instanceof MemberPageModifyResultData) {
                MemberPageModifyResultData resultData = (MemberPageModifyResultData) arg;
                if (resultData.isFriendTypeChanged) {
                    // 返回的时候如果好友关系变更了，那么需要刷新推荐好友列表
                    EvLog.i(tag, "AddFriendPage>isFriendTypeChange!");
                    mNeedRequestData = true;
                    mResults.clear();
                    mRecommendTableView.reloadData();
                    RecommendFriendOperation.getInstance().clearCache();
                } else {
                    EvLog.i(tag, "AddFriendPage>not isFriendTypeChange!");
                }
            }

        }
    };
    @Override
    protected String getTitleText() {
        return "添加好友";
    }
    /**
     * The context, row list, image cache and load map must exist before initPageView and before
     * any table callback, since the data source and image helpers read them.
     */
    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        mResults = new ArrayList<UserExInfo>();
        mImageCacheManager = new ImageCacheManager();
        mLoadViews = new HashMap<String, List<View>>();
        mAccessoryViewMinWidth = (int) (mAccessoryViewMinWidth * EvUIKit.getScreenDensity());
        mAccessoryViewHeight = (int) (mAccessoryViewHeight * EvUIKit.getScreenDensity());
        initPageView();
    }

    /**
     * With data still needed, it runs a full refresh from position 1. Otherwise it only resets the
     * header and footer loaders and redraws the rows already held.
     */
    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        if(mNeedRequestData){
            mIsUpdate=true;
            requestFriendList();
        }else{
            mRecommendTableView.headerNotifyLoadFinish();
            mRecommendTableView.footerNotifyLoadFinish();
            mRecommendTableView.setFooterLoadEnabled(true);
            mIsUpdate=false;
            mRecommendTableView.reloadData();
        }
    }

    /**
     * Stops every recommendation and profile request before pausing. If a pause cuts off the first
     * load, mNeedRequestData is still true, so the next resume fetches again.
     */
    @Override
    protected void onPause(PauseReason reason) {
        RecommendFriendOperation.getInstance().stopAll();
        UserInfoUpdateOperation.instance().stopAll();
        super.onPause(reason);
    }

    /**
     * Setting mLoadViews to null makes the load-map helpers do nothing from now on. The bitmaps
     * held by this page's cache are then recycled.
     */
    @Override
    protected void onDestroy() {
        if (mLoadViews != null) {
            mLoadViews.clear();
            mLoadViews = null;
        }
        if (mImageCacheManager != null) {
            mImageCacheManager.recycledBitmaps();
        }
        super.onDestroy();
    }

    /**
     * Places the drag-to-update table in a full-screen frame and wires its data source, row taps
     * and both loaders. Header and footer loading start enabled, and the top bar's right button is
     * hidden.
     */
    private void initPageView() {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        setContentView(layout);
        setBottomViewVisible(false);
        mRecommendTableView = new DragUpdateTableView(mContext, EvTableViewType.Plain);
        layout.addView(mRecommendTableView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mRecommendTableView.setDataSource(mRecommendDataSource);
        mRecommendTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mRecommendTableView.setHeaderOnLoadListener(mTableViewHeaderOnLoadListener);
        mRecommendTableView.setFooterOnLoadListener(mTableViewFooterOnLoadListener);
        mRecommendTableView.setFooterLoadEnabled(true);
        mRecommendTableView.setHeaderLoadEnabled(true);
        m_topView.getRightButton().setVisibility(View.GONE);
    }
    /**
     * Adds the view to the list waiting for url, creating the list on first use and never adding
     * the same view twice.
     */
    private void addLoadViewMap(String url, View view) {
        if (mLoadViews != null) {
            List<View> list = null;
            if (!mLoadViews.containsKey(url)) {
                list = new ArrayList<View>();
                mLoadViews.put(url, list);
            } else {
                list = mLoadViews.get(url);
            }
            if (list != null && !list.contains(view)) {
                list.add(view);
            }
        }
    }

    private List<View> getLoadViews(String url) {
        List<View> list = null;
        if (mLoadViews != null) {
            list = mLoadViews.get(url);
        }
        return list;
    }

    /**
     * With removeAllEnable the whole entry for url is dropped and view is ignored. Otherwise only
     * that one view is removed from the waiting list.
     */
    private void removeLoadViewMap(String url, View view, boolean removeAllEnable) {
        if (mLoadViews != null) {
            if (removeAllEnable) {
                mLoadViews.remove(url);
            } else {
                if (mLoadViews.containsKey(url)) {
                    List<View> list = mLoadViews.get(url);
                    if (list != null && list.contains(view)) {
                        list.remove(view);
                    }
                }
            }
        }
    }
    /**
     * Shows the image for url in view, from the page cache when possible and otherwise through an
     * asynchronous load. The view's tag is set to url so a reply can check whether the view still
     * wants that image.
     */
    private void setUrlImage(String url, int cellIndex, View view) {
        // 取出已拥有的url
        String oldUrl = null;
        if (view.getTag() != null && view.getTag() instanceof String) {
            oldUrl = (String) view.getTag();
        }
        // When the view last asked for a different URL, that load is cancelled and the view is
        // removed from its waiting list before it registers for the new one.
        if (oldUrl != null && !oldUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl, view, false);
        }
        addLoadViewMap(url, view);
        view.setTag(url);
        // On a cache hit with a live bitmap, the image is set at once and no load is started. A
        // recycled or missing bitmap is evicted, and the code falls through to a fresh load.
        if (mImageCacheManager.isExistInCache(url)) {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                mImageCacheManager.addPicUrl(url, false);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                return;
            } else {
                // 清除错误的链接
                mImageCacheManager.removeBitmap(url);
            }
        }
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // The row index travels with the request as its extra object. The default portrait is the
        // resource a failed load falls back to.
        imageLoadParam.exObject = cellIndex;
        imageLoadParam.url = url;
        imageLoadParam.resId = R.drawable.portrait_default;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mRoundRadius = -1;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    }
                    // Every non-null result is passed on, whatever its status, and setViewBitmap
                    // decides what to draw.
                    setViewBitmap(result);
                }
            }
        };
        // The URL is recorded with the page's cache manager before the load is started.
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }
    /**
     * Delivers a finished load to the views waiting on its URL. Example: if A is tagged with the
     * URL and B has since been tagged with another one, B is removed from the list and A gets the
     * bitmap, or the default picture on failure.
     */
    private void setViewBitmap(ImageLoadResult result) {
        List<View> list = getLoadViews(result.url);
        if (list != null && list.size() != 0) {
            int i = 0;
            while (i < list.size()) {
                View view = list.get(i);
                // Null entries are skipped without being removed.
                if(view==null){
                    i += 1;
                    continue;
                }
                String savedTag = (String) view.getTag();
                boolean isSame = EvStringUtil.isEqual(result.url, savedTag, false);
                if (!isSame) {
                    // 更新URL已经变了的view
                    list.remove(i);
                    continue;
                }
                if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    ((ImageView) view).setImageBitmap(result.bitmap);
                } else {
                    ((ImageView) view).setImageResource(result.defaultResId);
                }
                i += 1;
            }
            // Any status other than Loading is final, so the whole waiting list for the URL is
            // dropped.
            if (result.status != ImageLoadStatus.ImageLoadStatus_Loading) {
                removeLoadViewMap(result.url, null, true);
            }

        }
    }
}
