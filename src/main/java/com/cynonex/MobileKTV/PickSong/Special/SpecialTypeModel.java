/*
 * Loads the category list for the top-level special page into the shared CommonSongTypeData.
 * requestData stops this owner's pending SpecialTypeOperation and decides whether the cache is
 * cleared and used. It then sends both the finish and the cache-matched callbacks to
 * processNetData. processNetData replaces the list and picture fields on success and reports the
 * outcome through mUpdateFinishListener. stopOperation cancels the same operation.
 */
package com.cynonex.MobileKTV.PickSong.Special;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeModel;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.SpecialOperation.SpecialTypeOperation;
import com.cynonex.common.data.SongTypeInfo;

import java.util.ArrayList;

public class SpecialTypeModel extends CommonSongTypeModel
{
    private final static String TAG=SpecialTypeModel.class.getSimpleName();

    public SpecialTypeModel(CommonSongTypeData data)
    {
        super(data);
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected void requestData(int startPos, int requestNum)
    {
        SpecialTypeOperation.getInstance().stop(getOwner());

        SpecialTypeOperation.SpecialTypeOperationParam operationParam = new SpecialTypeOperation.SpecialTypeOperationParam();
        // The newest-data flag is reset here, so only this one request clears the operation's
        // cache. Later requests run with usingCahceEnable false.
        if(mGetNewestEnable)
        {
            mGetNewestEnable=false;
            SpecialTypeOperation.getInstance().clearCache();
            operationParam.usingCahceEnable=true;
        }
        else
            operationParam.usingCahceEnable=false;

        EvOperation.EvOperationObserver observer=new EvOperation.EvOperationObserver();
        observer.setOwner(getOwner());
        observer.onFinishListener=new EvOperation.EvOperationEventListener()
        {
            @Override
            public void onEvent(EvOperation.EvOperationData operationData)
            {
                processNetData(operationData);
            }
        };
        // Cache-matched and finish results share processNetData. If both arrive, the second
        // replaces the first, because processNetData clears datas before copying.
        observer.onCacheMatchedListener=new EvOperation.EvOperationEventListener()
        {
            @Override
            public void onEvent(EvOperation.EvOperationData operationData)
            {
                processNetData(operationData);
            }
        };
        SpecialTypeOperation.getInstance().start(operationParam, observer);
    }

    @Override
    public void stopOperation()
    {
        SpecialTypeOperation.getInstance().stop(getOwner());
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public boolean isFirstLoad()
    {
        return super.isFirstLoad();
    }

    private void processNetData(EvOperation.EvOperationData operationData)
    {
        SpecialTypeOperation.SpecialTypeOperationResult res=(SpecialTypeOperation.SpecialTypeOperationResult)operationData.result;
        // On failure the operation's errMsg goes to the listener, and entries loaded earlier stay
        // in mData.
        if(res.resultType!= EvOperation.EvOperationResult.EvOperationResultType.Success)
        {
            if(mUpdateFinishListener!=null)
                mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, res.errMsg);
        }
        else
        {
            mGetDataEnable = false;

            ArrayList<SongTypeInfo> list=res.mResultList;
            // An empty result still reports success, but it leaves the old entries and picture
            // fields in place. For example, a refresh that returns zero rows keeps the previous
            // list on screen.
            if(list.size()==0)
            {
                if(mUpdateFinishListener!=null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, res.errMsg);
            }
            else
            {
                mData.picUrlHead=res.picUrlHead;
                mData.topicPicId=res.topicPicId;
                mData.topicId=res.topicId;
                // Clearing before the copy makes each non-empty result replace the list wholesale
                // instead of appending to it.
                mData.datas.clear();
                for(int i=0;i<list.size();i++)
                    mData.datas.add(list.get(i));

                if(mUpdateFinishListener!=null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, res.errMsg);
            }
        }
    }
}
