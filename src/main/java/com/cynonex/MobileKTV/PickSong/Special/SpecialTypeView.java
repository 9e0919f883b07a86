/*
 * Shows the special category list and turns row clicks into navigation. The constructor registers
 * this view's update listener on the model. Each load outcome then hides the loading view,
 * re-enables the table and chooses between the list, an empty notice or a network-error notice.
 * Each row's image URL is built from picUrlHead and the row's fId. onClickCell parses typeId to
 * choose one of the three jump listeners set by the page.
 */
package com.cynonex.MobileKTV.PickSong.Special;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeModel;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeView;
import com.cynonex.MobileKTV.PickSong.CommonSongType.SongTypeCustomCell;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;

public class SpecialTypeView extends CommonSongTypeView
{
    private IOnEventListener mJumpToSpecialSongPageListener=null;
    private IOnEventListener mJumpToSpecialSubTypePageListener=null;
    private IOnEventListener mJumpToTalentWebPageListener=null;

    public SpecialTypeView(Context context, CommonSongTypeModel model, CommonSongTypeData data)
    {
        super(context, model, data);
        // Field initializers run after super returns and before this line, so
        // mUpdateFinishListener is already assigned when it is handed to the model.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
    }

    public void setOnJumpToSpecialSongPageListener(IOnEventListener l)
    {
        mJumpToSpecialSongPageListener = l;
    }

    public void setOnJumpToSpecialSubTypePageListener(IOnEventListener l)
    {
        mJumpToSpecialSubTypePageListener = l;
    }

    public void setOnJumpToTalentWebPageListener(IOnEventListener l)
    {
        mJumpToTalentWebPageListener = l;
    }

    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener=new CustomListeners.IUpdateFinishListener()
    {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object result)
        {
            hideLoadingView();
            if(resultType== CustomListeners.ModelResultType.Result_Success)
            {
                // Both branches end the header refresh and restore interaction, so a pull-down
                // refresh can be retried after either outcome.
                mTableView.headerNotifyLoadFinish();
                mTableView.setAllowUserInteraction(true);

                // A successful load with zero rows shows the "no result" notice instead of an
                // empty table.
                if(mData.size()==0)
                {
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);
                    showNoticeView(true);
                }
                else
                {
                    showNoticeView(false);
                }
                mTableView.reloadData();
            }
            else
            {
                String errorMsg=null;
                // The result is used as toast text only when it is a String; otherwise errorMsg
                // stays null.
                if(result!=null && (result instanceof String))
                    errorMsg=(String)result;

                EvToast.show(mContextReference.get(),errorMsg);

                mTableView.headerNotifyLoadFinish();
                mTableView.setAllowUserInteraction(true);
                // The error notice text is always set, but it is shown only when no rows exist.
                // With rows already loaded, the old list stays visible and only the toast appears.
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                if(mData.size()==0)
                    showNoticeView(true);
                else
                    showNoticeView(false);
            }
        }
    };

    @Override
    protected void initCell(SongTypeCustomCell cell, int row)
    {
        // The placeholder is set first, so the cell shows the default image when getCellIconUrl
        // returns null or until the URL image loads.
        cell.getLeftImageView().setImageResource(R.drawable.default_image_170);
        setUrlImage(getCellIconUrl(row), row, cell.getLeftImageView());
        cell.showCenterMainLabel(mData.datas.get(row).typeName, null);
        cell.showCenterSubLabel(mData.datas.get(row).desc);
    }

    @Override
    protected void onClickCell(int index)
    {
        // A null or empty typeId makes the click do nothing. Otherwise typeId must be numeric,
        // because Integer.valueOf throws NumberFormatException for other text.
        String tid=mData.datas.get(index).typeId;
        if(tid!=null && tid.length()>0)
        {
            int int_tid=Integer.valueOf(tid);
            // -1 opens the talent web page, -2 opens the sub-type list, anything else the song list
            if(int_tid==PickSongUtil.SPECIAL_TID_DARENBANG)
            {
                // Each jump listener receives the row index, which the page uses to look up the
                // row again.
                if(mJumpToTalentWebPageListener!=null)
                    mJumpToTalentWebPageListener.onEvent(index);
            }
            else if(int_tid==PickSongUtil.SPECIAL_TID_KTV_ACTION)
            {
                if(mJumpToSpecialSubTypePageListener!=null)
                    mJumpToSpecialSubTypePageListener.onEvent(index);
            }
            else
            {
                if(mJumpToSpecialSongPageListener!=null)
                    mJumpToSpecialSongPageListener.onEvent(index);
            }
        }
    }

    @Override
    protected int getTableViewReuseId()
    {
        // Every instance of this view class gets the same reuse id.
        return SpecialTypeView.class.hashCode();
    }

    @Override
    protected boolean isPullDownToRefreshEnable()
    {
        return true;
    }

    @Override
    protected String getCellIconUrl(int index)
    {
        // For a head H and an fId of 12, the URL is H?fileid=12. When KTVTool.isPicUrlValid
        // rejects the pair, null is returned.
        String id=mData.datas.get(index).fId;
        return KTVTool.isPicUrlValid(mData.picUrlHead,id)?mData.picUrlHead+"?fileid="+id:null;
    }

    @Override
    protected int getFooterViewHeight()
    {
        // 32 is scaled by screen density and truncated by the int cast: a density of 2.0 gives 64
        // and 1.5 gives 48.
        return (int) (32 * EvUIKit.getScreenDensity());
    }
}
