/*
 * Shows a ranking song list and reacts to its model's results. The constructor hooks two listeners
 * into the model. One handles page loads, switching between the empty and network-error notices
 * and setting the table footer state. The other handles song operations: it counts added songs,
 * triggers onSongPlayEvent and toasts error messages.
 */
package com.cynonex.MobileKTV.PickSong.Rank.RankSong;

import android.content.Context;

import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;

public class RankSongView extends CommonSongView{
	
	private static final String TAG = RankSongView.class.getSimpleName();

    public RankSongView(Context context, CommonSongModel model,CommonSongData data) {
        super(context, model,data);
        // Registered here rather than in the superclass constructor because these listener fields
        // are only initialised after super(...) returns.
        this.mModel.setUpdateFinishListener(this.mUpdateFinishListener);
        this.mModel.setOptFinishListener(this.mOptFinishListener);

    }
    
    @Override
	protected int getSongMainType() {
		return CommonSongData.SONG_MAIN_TYPE_RANK;
	}

    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType,Object object) {
            hideHintView();
            if (resultType == CustomListeners.ModelResultType.Result_Success) {
            	 // The notice text is reset to the "nothing found" string on every success, so a
            	 // network-error text left by an earlier failure does not linger.
            	 resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing),false);
                if( mData.size()==0 ){
                	mNeedToShowNoticeView=true;
                    showNoticeView(mNeedToShowNoticeView,false);
                }else{
                	showNoticeView(false);
                }
                mTableView.reloadData();
                // isFinished decides whether the footer still offers more loading or reports that
                // no more data exists.
                if(mData.isFinished()){
                	mTableView.footerNotifyLoadNoMoreData();
                }else{
                	mTableView.footerNotifyLoadFinish();
                }
                // Shown once any loaded song has been flagged as graded by the model; this
                // listener never hides it again.
                if (true == mData.isGradedSongExist) {
                	showNotGradedUsageView(true);
                }
            } else {
                String errorString = null;
                if (object != null && object instanceof String) {
                    errorString = (String) object;
                }


                EvToast.show(mContextReference.get(), errorString);
                // With nothing loaded, the failure replaces the list with the network-error
                // notice; with rows already shown, only the footer reports the failed page and the
                // loaded rows stay.
                if ( mData.size() <= 0) {
                	mNeedToShowNoticeView=true;
                	resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error),true);
                	showNoticeView(mNeedToShowNoticeView,false);
                    mTableView.footerNotifyLoadFinish();
                } else {
                    mTableView.footerNotifyLoadFailed();
                }
            }
        }
    };
    
    protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object object) {
            // Results that carry no SongModelResultData are ignored, since the operation type is
            // read from it.
            if (object == null) {
                return;
            }

            if (!(object instanceof CommonSongModel.SongModelResultData)) {
                return;
            }
            showNoticeView(false);
            CommonSongModel.SongModelResultData data = (CommonSongModel.SongModelResultData) object;
            boolean success = false;
            if (resultType == CustomListeners.ModelResultType.Result_Success) {
                success = true;
            }
            switch (data.optType) {
                // Adding and topping share the success path; only adding raises the selected-song
                // count before onSongPlayEvent.
                case Opt_AddSong :
                case Opt_TopSong:
                    if (success) {
                        if (data.optType == CommonSongModel.SongListOptType.Opt_AddSong) {
                            StbSyncUtil.increaseSelectedNum();
                        }
                        onSongPlayEvent();
                    } else {
                        if (data.errorMsg != null) {
                            EvToast.show(mContextReference.get(), data.errorMsg);
                        }

                    }
                    break;
                // For collection adds, any message the model supplies is toasted, whether or not
                // the add succeeded.
                case Opt_CollectSong_Add:
                    if (data.errorMsg != null) {
                        EvToast.show(mContextReference.get(), data.errorMsg);
                    }
                default:
                    break;
            }
        }
    };
    
    @Override
	protected int getTableViewReuseId() {
		// Uses the class's hash code as the table's reuse id, which is the same for every instance
		// of this view within one run.
		return RankSongView.class.hashCode();
	}
    
    @Override
   	protected String getTag() {
   		return TAG;
   	}
}
