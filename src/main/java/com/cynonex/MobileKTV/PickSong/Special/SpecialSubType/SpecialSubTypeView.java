/*
 * Shows the special-subject sub-types as a list of group names under a header image and forwards
 * row taps to a listener set by the page. Its own update listener ends pull-to-refresh, re-enables
 * interaction and chooses between the list and an empty or network-error notice. Header and cell
 * image URLs are built from the picUrlHead the model copied into the shared data. With an empty
 * head, neither URL is produced.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSubType;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeModel;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeView;
import com.cynonex.MobileKTV.PickSong.CommonSongType.SongTypeCustomCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvStringUtil;

public class SpecialSubTypeView extends CommonSongTypeView {

    /**
     * Set by the page; while it is null, row taps do nothing.
     */
    private IOnEventListener mJumpToSpecialSongPageListener = null;

    /**
     * 构造方法
     * @param context 上下文
     * @param model model
     * @param data data
     */
    public SpecialSubTypeView(Context context, CommonSongTypeModel model,CommonSongTypeData data) {
        super(context, model, data);
        // The view's own listener is registered on the model once the superclass is built.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
    }


    /**
     * 设置跳转到下级页面的listener
     * @param listener IOnEventListener
     */
    public void setOnJumpToSpecialSongPageListener(IOnEventListener listener){
        this.mJumpToSpecialSongPageListener = listener;
    }

    @Override
    protected void initCell(SongTypeCustomCell cell, int row) {
        // The left image is hidden and only the group name is shown; isIconEnable also turns icons
        // off.
        cell.getLeftImageView().setVisibility(View.GONE);
        cell.showCenterMainLabel(mData.datas.get(row).groupName, null);
    }

    @Override
    protected void onClickCell(int row) {
        if(mJumpToSpecialSongPageListener != null){
            // The row index is boxed to an Integer, which is the type the page's listener checks
            // for.
            mJumpToSpecialSongPageListener.onEvent(row);
        }
    }


    /**
     * 获取TableView的Header View
     *
     * @return tableview 的 header view，没有头图时为null
     */
    @Override
    protected View getTableViewHeaderView() {
        // Null when picUrlHead is empty. Otherwise the header view is built on the first call and
        // reused on later ones.
        View headerView = null;
        String url = getTopAdPicUrl();
        if(url != null){
            if(mTableViewHeaderView == null){
                initTableViewHeaderView(mContextReference.get());
            }
            loadHeaderImage(url, mHeaderImageView);
            mNoticeTopView.setVisibility(View.VISIBLE);
            headerView = mTableViewHeaderView;
        }
        return headerView;
    }

    /**
     * 加载头部图片
     * @param url 图片的url
     * @param view 图片view
     */
    private void loadHeaderImage(String url, final View view) {
        // The tag keeps the last requested URL. A pending load for a different URL is cancelled
        // before the tag is replaced, so the callback can tell a stale result from the current
        // one.
        String oldUrl = (String)view.getTag();
        if(oldUrl != null && (false == oldUrl.equals(url))){
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
        }
        view.setTag(url);

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.url = url;
        imageLoadParam.mRoundEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                // Results are applied only on success, while the view is visible and its tag still
                // equals this URL. A mismatch is only logged.
                if(result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    // 只在View可见且tag仍对应本次url时才设置图片
                    if(view.getVisibility() == View.VISIBLE){
                        String savedTag = (String)view.getTag();
                        String curTag = url;
                        if(false == curTag.equals(savedTag)){
                            EvLog.i(getTag(),"saved="+savedTag+",cur="+curTag);
                        }else{
                            if(view instanceof ImageView){
                                ((ImageView)view).setImageBitmap(result.bitmap);
                            }
                        }
                    }
                }
            }
        };

        // 记录加载的图片URL
        if(url != null && url.length() > 0) {
            // mLoadUrls keeps each non-empty URL once, however often the header is rebuilt.
            if(false == mLoadUrls.contains(url)) {
                mLoadUrls.add(url);
            }
        }

        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Only an empty head yields null. Otherwise the topic picture id is appended as the fileid
     * parameter, e.g. head "H" and id "7" give "H?fileid=7".
     */
    private String getTopAdPicUrl(){
        String fullUrl = null;
        String outImageUrl = mData.picUrlHead;
        String imageId = mData.topicPicId;
        if(EvStringUtil.isEmpty(outImageUrl)){
            fullUrl = null;
        }else{
            fullUrl = outImageUrl + "?fileid=" +imageId;
        }
        return fullUrl;
    }


    /**
     * Both outcomes finish the pull-down header and re-enable table interaction, so the user can
     * refresh again after either result.
     */
    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object userData) {
            hideLoadingView();
            if(resultType == CustomListeners.ModelResultType.Result_Success) {
                // 结束下拉刷新，重新加载
                mTableView.headerNotifyLoadFinish();
                mTableView.setAllowUserInteraction(true);

                if(mData.size() == 0){
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);
                    showNoticeView(true);
                }else{
                    showNoticeView(false);
                }

                // After each successful load, the notice view is also set as the table's empty
                // view before the rows are reloaded.
                mTableView.setEmptyView(getNoticeView(null));

                mTableView.reloadData();
            } else {

                String msg = null;
                if(null != userData && userData instanceof String) msg = (String) userData;
                EvToast.show(mContextReference.get(), msg);


                mTableView.headerNotifyLoadFinish();
                mTableView.setAllowUserInteraction(true);

                // 已有数据时不显示提示
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                if (mData.size() == 0){
                    showNoticeView(true);
                }else{
                    showNoticeView(false);
                }
            }
        }
    };

    @Override
    protected String getCellIconUrl(int row) {

        // Returns null when the head is empty or the row's groupPicId is null. Otherwise it
        // returns head plus "?fileid=" plus that picture id.
        String url = null;
        String outUrl = mData.picUrlHead;

        if(EvStringUtil.isEmpty(outUrl)){
            url = null;
        }else{
            String picId = mData.datas.get(row).groupPicId;
            if(picId != null){
                url = outUrl + "?fileid=" + picId;
            }
        }

        return url;
    }

    @Override
    protected int getTableViewReuseId() {
        return SpecialSubTypeView.class.hashCode();
    }

    @Override
    protected boolean isIconEnable() {
        // Cell icons are switched off for this list.
        return false;
    }

    @Override
    protected boolean isPullDownToRefreshEnable() {
        // Pull-down refresh is on, and the update listener ends it with headerNotifyLoadFinish.
        return true;
    }
}
