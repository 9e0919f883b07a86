/*
 * Builds and drives the personal home page. The constructor inflates one layout, caches its child
 * views and registers itself as the click handler on each tappable row. Owners push a
 * MyHomeViewData through swapData, and refresh redraws every row from it in setView; the whole
 * page stays hidden while no data is set. Taps are mapped from view ids to CLICK_TYPE codes and
 * forwarded to a single OnItemViewClickListener, and the login and box rows pick their code from
 * the current data. Pull-to-refresh gestures go straight to the wrapped scroll view, and the owner
 * must end each one with onRefreshComplete.
 */
package com.cynonex.MobileKTV.MyKme.KmeHome;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvScrollView;
import com.cynonex.CommonUI.view.pulltorefresh.PullToRefreshEvScrollView;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyHomeView implements View.OnClickListener {

    /**
     * Codes handed to OnItemViewClickListener. The login/brief pair and the bind/unbind pair are
     * chosen at click time from the current data, and -1 is sent for a view id that matches no
     * case.
     */
    public static final int CLICK_TYPE_LOGIN = 0;
    public static final int CLICK_TYPE_MY_BRIEF_LAYOUT = 1;
    public static final int CLICK_TYPE_FRIEND = 2;
    public static final int CLICK_TYPE_GOLD_COIN = 3;
    public static final int CLICK_TYPE_MEDAL = 4;
    public static final int CLICK_TYPE_FRIEND_DYNAMIC = 5;
    public static final int CLICK_TYPE_RECORD = 6;
    public static final int CLICK_TYPE_ORDER = 7;
    public static final int CLICK_TYPE_ECARD = 8;
    public static final int CLICK_TYPE_MESSAGE = 9;
    public static final int CLICK_TYPE_SETTINGS = 10;
    public static final int CLICK_TYPE_BIND_KMEBOX = 11;
    public static final int CLICK_TYPE_UNBIND_KMBOX = 12;
    public static final int CLICK_TYPE_MY_PK = 13;
    public static final int CLICK_TYPE_MY_KMALL = 14;
    public static final int CLICK_TYPE_MY_MV = 15;

    private View view = null;
    private PullToRefreshEvScrollView mPullScrollView;

    private ViewGroup myBriefLayout = null;
    private EvImageView myImage = null;
    private TextView myName = null;
    private RelativeLayout friendLayout = null;
    private LinearLayout friendInnerLayout = null;
    private TextView friendNum = null;
    private TextView newFriendNum = null;
    private LinearLayout goldCoinLayout = null;
    private TextView goldCoinNum = null;
    private LinearLayout medalLayout = null;
    private TextView medalNum = null;
    private LinearLayout friendDynamic = null;
    private RelativeLayout friendDynamicImageLayout = null;
    private ImageView newDynamicFriendImage = null;
    private ImageView newDynamicIcon = null;
    private LinearLayout record = null;
    private TextView recordText = null;
    private TextView newRecordNumView = null;
    private LinearLayout mv = null;
    private TextView mvText = null;
    private TextView newMVNumView = null;
    private LinearLayout order = null;
    private TextView orderText = null;
    private LinearLayout eCardLayout = null;
    private TextView eCardText = null;
    private LinearLayout myPkEntry = null;
    private View myPkEntryTopGapView = null;
    private LinearLayout message = null;
    private TextView messageNumText = null;
    private LinearLayout kmebox = null;
    private TextView kmeboxText = null;

    /**
     * Last model passed to swapData. It is null until then, and refresh hides the page while it
     * stays null.
     */
    private MyHomeViewData data = null;

    private OnItemViewClickListener onItemViewClickListener = null;
    /**
     * Shared by both avatar loads: cached in memory and on disk, drawn as a circle, and falling
     * back to the default portrait when loading fails.
     */
    private DisplayImageOptions displayImageOptions;

    /**
     * Receives one CLICK_TYPE code per tap. Only one listener is held, so a later setter call
     * replaces the earlier one.
     */
    public interface OnItemViewClickListener {
        void onItemViewClick(int clickType);
    }

    public MyHomeView(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // caller must add getView() to a container itself.
        view = LayoutInflater.from(context).inflate(R.layout.page_my_home, parent, false);
        mPullScrollView = (PullToRefreshEvScrollView) view.findViewById(R.id.pull_scroll_view);
        myBriefLayout = (ViewGroup) view.findViewById(R.id.my_brief_layout);
        // Looked up inside the brief row rather than the whole page, so only that subtree is
        // searched.
        myImage = (EvImageView) myBriefLayout.findViewById(R.id.my_image);
        myName = (TextView) myBriefLayout.findViewById(R.id.my_name);
        friendLayout = (RelativeLayout) view.findViewById(R.id.my_friend_layout);
        friendInnerLayout = (LinearLayout) friendLayout.findViewById(R.id.friend_inner_layout);
        friendNum = (TextView) friendInnerLayout.findViewById(R.id.friend_num);
        newFriendNum = (TextView) friendLayout.findViewById(R.id.new_friend_num);
        goldCoinLayout = (LinearLayout) view.findViewById(R.id.gold_coin_layout);
        goldCoinNum = (TextView) view.findViewById(R.id.gold_coin_num);
        medalLayout = (LinearLayout) view.findViewById(R.id.medal_layout);
        medalNum = (TextView) view.findViewById(R.id.medal_num);
        friendDynamic = (LinearLayout) view.findViewById(R.id.friend_dynamic);
        friendDynamicImageLayout = (RelativeLayout) friendDynamic.findViewById(R.id.friend_dynamic_image_layout);
        newDynamicFriendImage = (EvImageView) friendDynamicImageLayout.findViewById(R.id.new_dynamic_friend_image);
        newDynamicIcon = (EvImageView) friendDynamicImageLayout.findViewById(R.id.new_dynamic_icon);
        record = (LinearLayout) view.findViewById(R.id.record);
        recordText = (TextView) record.findViewById(R.id.record_text);
        newRecordNumView = (TextView) record.findViewById(R.id.new_record_num);
        mv = (LinearLayout) view.findViewById(R.id.my_mv);
        mvText = (TextView) mv.findViewById(R.id.mv_text);
        newMVNumView = (TextView) mv.findViewById(R.id.new_mv_num);
        order = (LinearLayout) view.findViewById(R.id.order);
        orderText = (TextView) order.findViewById(R.id.order_text);
        eCardLayout = (LinearLayout) view.findViewById(R.id.ecard);
        eCardText = (TextView) eCardLayout.findViewById(R.id.ecard_text);
        myPkEntry = (LinearLayout) view.findViewById(R.id.my_pk_entry);
        myPkEntryTopGapView = view.findViewById(R.id.my_pk_entry_top_gap);
        message = (LinearLayout) view.findViewById(R.id.message);
        messageNumText = (TextView) message.findViewById(R.id.message_num_text);
        kmebox = (LinearLayout) view.findViewById(R.id.kmebox);
        kmeboxText = (TextView) kmebox.findViewById(R.id.kmbox_text);

        // The mall entry is not kept as a field, because its id alone is enough for onClick to map
        // it.
        view.findViewById(R.id.my_kmall).setOnClickListener(this);
        myBriefLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        goldCoinLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        friendDynamic.setOnClickListener(this);
        record.setOnClickListener(this);
        mv.setOnClickListener(this);
        order.setOnClickListener(this);
        eCardLayout.setOnClickListener(this);
        myPkEntry.setOnClickListener(this);
        message.setOnClickListener(this);
        kmebox.setOnClickListener(this);

        // 屏蔽MV收藏
        mv.setVisibility(View.GONE);
        // The gap under the row is hidden as well, so no empty spacer is left where the row was.
        view.findViewById(R.id.gap_below_mv).setVisibility(View.GONE);

        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.portrait_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()) // 设置为圆形
                .build();
    }

    public View getView() {
        return view;
    }

    /**
     * Returns the held instance itself, so a caller can change its fields and then call refresh to
     * redraw without going through swapData.
     */
    public MyHomeViewData getData() {
        return data;
    }

    /**
     * Rebuilds every row from data on each call and then shows the root view. With null data, the
     * whole page is set GONE instead.
     */
    public void refresh() {
        if (null != data) {
            setView();
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the model and redraws at once; passing null hides the page.
     */
    public void swapData(MyHomeViewData newData) {
        data = newData;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, the tap is dropped.
        if (null != onItemViewClickListener) {
            int clickType = -1;

            switch (v.getId()) {
                case R.id.my_brief_layout:
                    // This case and the box case read data, so they expect swapData to have
                    // supplied a model first. A tap while logged out asks for login instead of the
                    // profile.
                    clickType = (data.isLogin) ? CLICK_TYPE_MY_BRIEF_LAYOUT : CLICK_TYPE_LOGIN;
                    break;

                case R.id.my_friend_layout:
                    clickType = CLICK_TYPE_FRIEND;
                    break;

                case R.id.gold_coin_layout:
                    clickType = CLICK_TYPE_GOLD_COIN;
                    break;

                case R.id.medal_layout:
                    clickType = CLICK_TYPE_MEDAL;
                    break;

                case R.id.friend_dynamic:
                    clickType = CLICK_TYPE_FRIEND_DYNAMIC;
                    break;

                case R.id.record:
                    clickType = CLICK_TYPE_RECORD;
                    break;

                case R.id.my_mv:
                    clickType = CLICK_TYPE_MY_MV;
                    break;

                case R.id.order:
                    clickType = CLICK_TYPE_ORDER;
                    break;

                case R.id.ecard:
                    clickType = CLICK_TYPE_ECARD;
                    break;

                case R.id.message:
                    clickType = CLICK_TYPE_MESSAGE;
                    break;

                case R.id.kmebox:
                    // A bound box turns the tap into an unbind request, which matches the label
                    // setView shows for that state.
                    clickType = (data.isKmBoxBinded) ? CLICK_TYPE_UNBIND_KMBOX : CLICK_TYPE_BIND_KMEBOX;
                    break;

                case R.id.my_pk_entry:
                    clickType = CLICK_TYPE_MY_PK;
                    break;
                case R.id.my_kmall:
                    clickType = CLICK_TYPE_MY_KMALL;
                    break;

                default:
                    break;
            }

            // Sent even when no case matched, so the listener can receive -1.
            onItemViewClickListener.onItemViewClick(clickType);
        }
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        onItemViewClickListener = listener;
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<EvScrollView> refreshListener) {
        mPullScrollView.setOnRefreshListener(refreshListener);
    }

    /**
     * Must be called once the owner's refresh work ends, or the pull view stays in its refreshing
     * state.
     */
    public void onRefreshComplete() {
        mPullScrollView.onRefreshComplete();
    }

    /**
     * Every branch sets the visible and the gone states explicitly. The same views are reused
     * across refreshes, so a row left untouched would keep the state from the previous model.
     */
    private void setView() {
        if (!data.isLogin) {
            myImage.setImageResource(R.drawable.portrait_default);
            myName.setText("");
            myName.setBackgroundResource(R.drawable.btn_login);

            // Counts are reset to zero before hiding, so a logged-out page carries no figures from
            // an earlier login.
            friendNum.setText("0");
            friendNum.setVisibility(View.GONE);
            newFriendNum.setVisibility(View.GONE);

            goldCoinNum.setText("0");
            goldCoinNum.setVisibility(View.GONE);

            medalNum.setText("0");
            medalNum.setVisibility(View.GONE);

            friendDynamicImageLayout.setVisibility(View.GONE);

            recordText.setVisibility(View.GONE);
            mvText.setVisibility(View.GONE);
            newRecordNumView.setVisibility(View.GONE);

            orderText.setVisibility(View.GONE);

            eCardText.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(data.myImageUrl, myImage, displayImageOptions);
            // Resource 0 clears the login-button background left by a logged-out draw.
            myName.setBackgroundResource(0);
            myName.setText(data.myName);

            // A negative count, including the -1 default in MyHomeViewData, hides the figure,
            // while 0 is shown.
            if (data.friendNum < 0) {
                friendNum.setVisibility(View.GONE);
            } else {
                friendNum.setText(EvStringUtil.parseInt(data.friendNum));
                friendNum.setVisibility(View.VISIBLE);
            }
            // Only exactly 0 hides the badge; any other value, negative included, is shown as is.
            if (data.newFriendNum == 0) {
                newFriendNum.setVisibility(View.GONE);
            } else {
                newFriendNum.setVisibility(View.VISIBLE);
                newFriendNum.setText(String.valueOf(data.newFriendNum));
            }
            if (data.goldCoinNum < 0) {
                goldCoinNum.setVisibility(View.GONE);
            } else {
                goldCoinNum.setText(EvStringUtil.parseInt(data.goldCoinNum));
                goldCoinNum.setVisibility(View.VISIBLE);
            }
            if (data.medalNum < 0) {
                medalNum.setVisibility(View.GONE);
            } else {
                medalNum.setText(EvStringUtil.parseInt(data.medalNum));
                medalNum.setVisibility(View.VISIBLE);
            }

            // Only presence matters: any non-null string, even an empty one, shows the block, and
            // its value is never displayed.
            if (null != data.newDynamicNum) {
                friendDynamicImageLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.newDynamicFriendImageUrl)) {
                    newDynamicFriendImage.setVisibility(View.GONE);
                } else {
                    newDynamicFriendImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(data.newDynamicFriendImageUrl, newDynamicFriendImage, displayImageOptions);
                }

            } else {
                friendDynamicImageLayout.setVisibility(View.GONE);
            }

            // New recordings take priority over the total. For example, newRecordNum 3 shows the
            // badge "3" and hides the total, while newRecordNum 0 with recordNum 12 shows "12首".
            if (data.newRecordNum != 0) {
                newRecordNumView.setText(String.format("%d", data.newRecordNum));
                recordText.setVisibility(View.GONE);
                newRecordNumView.setVisibility(View.VISIBLE);
            } else {
                recordText.setText(String.format("%d首", data.recordNum));
                recordText.setVisibility(View.VISIBLE);
                newRecordNumView.setVisibility(View.GONE);
            }

            if (data.newOrderNum == 0) {
                orderText.setVisibility(View.GONE);
            } else {
                // For example, newOrderNum 2 gives "2笔未消费".
                orderText.setText(String.valueOf(data.newOrderNum) + "笔未消费");
                orderText.setVisibility(View.VISIBLE);
            }

            if (data.eCardNum == 0) {
                eCardText.setVisibility(View.GONE);
            } else {
                // For example, eCardNum 4 yields "共4张".
                eCardText.setText(String.format("共%d张", data.eCardNum));
                eCardText.setVisibility(View.VISIBLE);
            }
        }

        // The message badge and the box label are drawn outside the login branch, so they update
        // for logged-out users too.
        if (data.newMsgNum == 0) {
            messageNumText.setVisibility(View.GONE);
        } else {
            messageNumText.setText(String.valueOf(data.newMsgNum));
            messageNumText.setVisibility(View.VISIBLE);
        }

        // The label mirrors onClick: a bound box shows the disconnect prompt, and an unbound one
        // shows the connect prompt.
        if (data.isKmBoxBinded) {
            kmeboxText.setText("点击断开");
        } else {
            kmeboxText.setText("连接K米盒子");
        }
    }
}
