/*
 * List view for the talent song screen. The search bar drives it: a search or a cleared text sets
 * the key on the shared TalentSongData, empties the list and asks the model for a fresh first
 * page. mUpdateFinishListener then redraws the table, shows the empty or network-error notice and
 * the footer state, and scrolls to the top once after a search. mOptFinishListener handles the
 * result of adding a song or moving it to the top.
 */
package com.cynonex.MobileKTV.Match.Talent.TalentSong;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;

public class TalentSongView extends CommonSongView {
    private static final String TAG = TalentSongView.class.getSimpleName();
    
    //把搜索结果返回到顶部
    private boolean mScrollToTopEnable = false;

    public TalentSongView(Context context, CommonSongModel model,CommonSongData data) {
        super(context, model,data,true);
        
        // The model reports page results and song actions through these two listeners; as field
        // initializers they are already set when the constructor body runs.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
        mModel.setOptFinishListener(mOptFinishListener);
        
        mTableView.setOnScrollStateChangedListener(new EvTableView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(EvTableView view, int scrollState) {
				// Any non-idle state, dragging or flinging, hides the keyboard and removes input
				// focus so the list is not covered while it moves.
				if (scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					//滚动时收起软键盘
					mSearchView.hideSoftKeyBoard();
					mSearchView.clearFocusOnInputView();
				}
			}
        });
    }
    
    @Override
    protected String getTag() {
        return TAG;
    }
    @Override
    protected int getTableViewReuseId() {
        // Uses the class hash, so every TalentSongView instance in one process shares one reuse
        // id.
        return TalentSongView.class.hashCode();
    }
    
    //初始化搜索栏的监听
    @Override
    protected void initSearchViewListener(){
        mSearchView.setOnClickSearchBtnListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			//触发搜索事件
    			((TalentSongData)mData).setSearchKey(mSearchView.getSearchText());
    			// Old rows are dropped and the table redrawn before the request, so a search
    			// starts from an empty list that the first-page update then fills.
    			mData.datas.clear();
    			mTableView.reloadData();
    			//因为是搜索,需要把显示数据滚到顶部
    			mScrollToTopEnable = true;
    			showHintView("正在加载,请稍后");
    			// mScrollToTopEnable, set just above, is consumed by mUpdateFinishListener on the
    			// next successful result.
    			mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);//更新单页数据
    		}
        });
        mSearchView.setDataListener(new EvSearchView.IOnInputDataListener() {
    		@Override
    		public void onTextEmpty() {
    			//输入为空时恢复数据
    			((TalentSongData)mData).setSearchKey(null);
    			// With the key removed, the same first-page reload fetches the list for this type
    			// without a search filter.
    			mData.datas.clear();
    			mTableView.reloadData();
    			//因为是搜索,需要把显示数据滚到顶部
    			mScrollToTopEnable = true;
    			showHintView("正在加载,请稍后");
    			mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);//更新单页数据
    		}
    		
    		@Override
    		public void onTextChange() {
    		}
    	});
    }

    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener(){
        @Override
        public void onFinish(CustomListeners.ModelResultType type, Object data) {
        	// The loading hint shown by a search or a clear is removed on every outcome.
        	hideHintView();
            if (type == CustomListeners.ModelResultType.Result_Success) {
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing), false);
                // A success with no rows shows the "nothing found" notice set just above in place
                // of the list.
                if (mData.size() == 0) {
                    mNeedToShowNoticeView = true;
                    showNoticeView(true, false);
                }else{
                	showNoticeView(false);
                }
                mTableView.reloadData();
                // The footer reports either that no more pages exist or that this page has
                // finished loading.
                if (mData.isFinished()) {
                    mTableView.footerNotifyLoadNoMoreData();
                } else {
                    mTableView.footerNotifyLoadFinish();
                }
                
                // The scroll happens once per search or clear; after a failed load the flag stays
                // set, so the next success still scrolls.
                if(mScrollToTopEnable){
                	mScrollToTopEnable = false;
                	mTableView.scrollItemToPosition(0, 0, mTableView.getTop());
                }
            } else {
            	// Any payload that is not a String becomes null before it reaches the toast.
            	String errorStr = (data!=null && (data instanceof String))?(String)data:null;
                EvToast.show(mContextReference.get(), errorStr);

                // With no rows, the network-error notice replaces the list and the footer is reset
                // to finished; with rows already shown, only the footer reports the failed page.
                if (mData.size() <= 0) {
                    mNeedToShowNoticeView = true;
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                    showNoticeView(true, false);

                    mTableView.footerNotifyLoadFinish();
                } else {
                    mTableView.footerNotifyLoadFailed();
                }
            }
        }
    };

    protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType type, Object data) {
        	// Only SongModelResultData payloads are handled and any other payload is ignored; the
        	// empty notice is hidden before the result is checked, so a failure hides it too.
        	if ((data!=null) && (data instanceof CommonSongModel.SongModelResultData)){
				//开始点歌,隐藏空页面
	        	 showNoticeView(false);
            	CommonSongModel.SongModelResultData resultData = (CommonSongModel.SongModelResultData)data;
            	//处理点播操作结果
            	boolean ret = false;
            	if (type == CustomListeners.ModelResultType.Result_Success){
            		ret = true;
            	}
                
                // Add and top share one path: on success only an add increases the selected count,
                // then both call onSongPlayEvent; on failure the error message is shown when there
                // is one. Other operation types do nothing.
                switch(resultData.optType){
                case Opt_AddSong:
                case Opt_TopSong:
                	if (ret == true){
                		if (resultData.optType == CommonSongModel.SongListOptType.Opt_AddSong){
                        	//点歌成功,同步已点数量
	                		StbSyncUtil.increaseSelectedNum();
		                }
                		//播放成功
		                onSongPlayEvent();
                	}else{
	                	//提示错误信息
	            		if (resultData.errorMsg!=null){
	            			EvToast.show(mContextReference.get(), resultData.errorMsg);
	            		}
	                }
                	break;
                default:
                	break;
                }
            }
        }
    };
}
