/*
 * Shows the songs of one special-subject collection, with an optional header image built from the
 * data's picture URL head and picture id. The constructor registers two callbacks on the model.
 * The first handles page loads: it chooses between the list, an empty notice and a network-error
 * notice, and sets the table footer's load-more state. The second handles the results of adding,
 * topping and collecting songs. getTableViewHeaderView starts an asynchronous image load, and the
 * loaded image is applied only while the image view's tag still holds the same URL.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSong;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvStringUtil;

public class SpecialSongView  extends CommonSongView {
    private static final String TAG = SpecialSongView.class.getSimpleName();

    /**************************** model callback listener****************************/
    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object userData) {
            hideHintView();

            if(resultType == CustomListeners.ModelResultType.Result_Success) {
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing), false);

                // 歌曲列表为空,进行友好提示
                if(mData.size() == 0) {
                    mNeedToShowNoticeView = true;
                    showNoticeView(true, false);
                } else {
                    showNoticeView(false);
                }

                mTableView.reloadData();
                // 全部加载完数据
                if(mData.isFinished()) {
                    mTableView.footerNotifyLoadNoMoreData();
                } else {
                    mTableView.footerNotifyLoadFinish();
                }

                // 显示底部的未评级提示文案
                if(mData.isGradedSongExist) {
                    showNotGradedUsageView(true);
                }

            } else {
                String msg = null;
                // The toast gets the message only when userData is a String; otherwise null is
                // passed.
                if(null != userData && userData instanceof String) msg = (String) userData;
                EvToast.show(mContextReference.get(), msg);

                // 如果已有歌曲数据，还是显示已有的歌曲
                if (mData.size() <= 0){

                    // With no rows loaded, the network-error notice replaces the list and the
                    // footer is reset to finished.
                    mNeedToShowNoticeView = true;
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                    showNoticeView(true, false);

                    mTableView.footerNotifyLoadFinish();
                }else{
                    // With rows already loaded, they stay on screen and only the footer reports
                    // the failure.
                    mTableView.footerNotifyLoadFailed();
                }
            }
        }
    };


    /**
     * Handles song operation results; anything whose userData is not a SongModelResultData is
     * ignored. Opt_AddSong falls through into Opt_TopSong with isOptFinish set. Both then call
     * onSongPlayEvent on success, but only adding raises the selected count through StbSyncUtil.
     * For collect-add, the error message is shown whenever it is non-null, whatever the
     * resultType.
     */
    protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener() {
            @Override
            public void onFinish(CustomListeners.ModelResultType resultType, Object userData) {
                if(userData != null && userData instanceof CommonSongModel.SongModelResultData) {
                    // The notice is hidden for every recognised result, before success or failure
                    // is checked.
                    showNoticeView(false);

                    CommonSongModel.SongModelResultData modelResult = (CommonSongModel.SongModelResultData) userData;
                    boolean bResult = false;
                    boolean isOptFinish = false;
                    if(resultType == CustomListeners.ModelResultType.Result_Success) {
                        bResult = true;
                    }
                    switch (modelResult.optType) {
                        case Opt_AddSong:
                            isOptFinish = true;
                            // fall down
                        case Opt_TopSong:// 置顶
                            if(bResult) {
                                if(isOptFinish) {
                                    StbSyncUtil.increaseSelectedNum();
                                }
                                onSongPlayEvent();
                            } else if(modelResult.errorMsg != null) {
                                EvToast.show(mContextReference.get(), modelResult.errorMsg);
                            }

                            break;
                        case Opt_CollectSong_Add:
                            if(modelResult.errorMsg != null) {
                                EvToast.show(mContextReference.get(), modelResult.errorMsg);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
    };

    /******************************************************************************/
    /**
     * 构造方法
     * @param context
     * @param model
     * @param data
     */
    public SpecialSongView(Context context, CommonSongModel model, CommonSongData data) {
        super(context, model, data);
        // Registered after super returns, so the model reports loads and operations to the
        // listeners defined in this class.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
        mModel.setOptFinishListener(mOptFinishListener);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected int getTableViewReuseId() {
        // Uses the hash code of the Class object, which is fixed for this class within one running
        // process.
        return SpecialSongView.class.hashCode();
    }

    @Override
    protected int getSongMainType() {
        return CommonSongData.SONG_MAIN_TYPE_SPECIAL_SUBJECT; // 精选集
    }

    /**
     * 获取TableView的Header View
     *
     * @return tableview 的 header view
     */
    @Override
    protected View getTableViewHeaderView(){
        // Returns null when no full picture URL can be built, so no header is shown. Otherwise the
        // header view is created on first use and reused. Its image is reset to the default before
        // each new load.
        View headerView = null;
        String url = getTopAdPicUrl();
        if(url != null){
            if(mTableViewHeaderView == null){
                initTableViewHeaderView();
            }
            // 图片加载出来之前先显示默认图片
            mHeaderImageView.setImageResource(R.drawable.default_image_640x350);
            setHeaderUrlImage(url, mHeaderImageView);
            mNoticeTopView.setVisibility(View.VISIBLE);
            headerView = mTableViewHeaderView;
        }
        return headerView;
    }

    /**
     * 设置头图
     * @param url url
     * @param view header image
     */
    private void setHeaderUrlImage(String url, final View view) {
        // The view's tag holds the URL of the last requested image. If it differs from the new
        // one, that load is cancelled. The new URL is stored before the load starts so the
        // callback can compare against it.
        String oldUrl = (String)view.getTag();
        if(oldUrl != null && (false == oldUrl.equals(url))){
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
        }
        view.setTag(url);

        ImageLoadParam data = new ImageLoadParam();
        data.url = url;
        data.mRoundEnable = false;
        data.mUsingSoftRef = true;
        data.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                // A result for a URL that no longer matches the tag is only logged. A result that
                // arrives while the view is not visible is dropped.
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
        addLoadUrl(url);
        EvImageLoader.getInstance().DisplayImage(data);
    }

    /**
     * Casts mData to SpecialSongData, so this view must be given that data type. The URL is the
     * head plus "?fileid=" plus the id, e.g. head "H" and id "42" give "H?fileid=42". If either
     * part is empty, null is returned.
     */
    private String getTopAdPicUrl(){
        SpecialSongData data = (SpecialSongData) mData;
        String fullUrl = null;
        String outImageUrl = data.getPicUrlHead();
        String imageId = data.getPicId();
        if(EvStringUtil.isEmpty(outImageUrl) || EvStringUtil.isEmpty(imageId)){
            fullUrl = null;
        }else{
            fullUrl = outImageUrl + "?fileid=" +imageId;
        }
        return fullUrl;
    }

}
