/*
 * Loads the sub-types of the special-subject section through the shared SpecialSubTypeOperation
 * singleton and copies them into the shared CommonSongTypeData. requestData stops any running
 * request for this owner before starting a new one. Both the finish callback and the cache-match
 * callback feed processNetData, which fills the data and reports success or failure to the update
 * listener registered by the view.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSubType;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeModel;
import com.cynonex.MobileKTV.PickSong.Special.SpecialTypeModel;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.SpecialOperation.SpecialSubTypeOperation;
import com.cynonex.common.Operation.SpecialOperation.SpecialTypeOperation;
import com.cynonex.common.data.SongTypeInfo;

import java.util.ArrayList;

public class SpecialSubTypeModel  extends CommonSongTypeModel {
    private static final String TAG = SpecialTypeModel.class.getSimpleName();

    /**
     * 构造方法
     * @param data 数据
     */
    public SpecialSubTypeModel(CommonSongTypeData data) {
        super(data);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void requestData(int offset, int limit) {
        // Any earlier request for the same owner is stopped before a new one begins.
        SpecialSubTypeOperation.getInstance().stop(getOwner());
        SpecialSubTypeOperation.SpecialSubTypeOperationParam operationParam = new SpecialSubTypeOperation.SpecialSubTypeOperationParam();
        // 设置缓存参数
        if(mGetNewestEnable) {
            mGetNewestEnable = false;
            // 获取最新数据时清除缓存
            SpecialSubTypeOperation.getInstance().clearCache();
            operationParam.usingCahceEnable = true;
        } else {
            operationParam.usingCahceEnable = false;
        }

        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.setOwner(getOwner());
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {
            @Override
            public void onEvent(EvOperation.EvOperationData data) {
                // 从网络，数据库缓存返回
                processNetData(data);
            }
        };
        // Cache hits go through exactly the same handling as network results.
        observer.onCacheMatchedListener = new EvOperation.EvOperationEventListener() {
            @Override
            public void onEvent(EvOperation.EvOperationData data) {
                processNetData(data);
            }
        };

        SpecialSubTypeOperation.getInstance().start(operationParam, observer);
    }

    /********************************************************************/
    @Override
    public void stopOperation() {
        SpecialSubTypeOperation.getInstance().stop(getOwner());
    }


    /**********************处理网络返回数据******************************/
    private void processNetData(EvOperation.EvOperationData data) {
        // On failure the error message goes to the listener and the data is left as it was. On
        // success mGetDataEnable is cleared. An empty list reports success without touching the
        // data, so previously loaded groups remain. Otherwise the picture head, topic picture id
        // and topic id are copied, and the group list is replaced in the same order.
        SpecialSubTypeOperation.SpecialSubTypeOperationResult res = (SpecialSubTypeOperation.SpecialSubTypeOperationResult)data.result;
        if(res.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
            if(mUpdateFinishListener != null) {
                mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, res.errMsg);
            }
        } else {
            mGetDataEnable = false;
            ArrayList<SongTypeInfo> results = res.mResultList;

            if(results.size() == 0){
                if(mUpdateFinishListener != null) {
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, res.errMsg);
                }
            }else{
                mData.picUrlHead = res.picUrlHead;
                mData.topicPicId = res.topicPicId;
                mData.topicId = res.topicId;

                // The list is cleared before refilling, so it holds only this response's groups
                // rather than appending to the old ones.
                mData.datas.clear();
                for(int i=0; i < results.size(); i++){
                    mData.datas.add(results.get(i));
                }

                if(mUpdateFinishListener != null) {
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, res.errMsg);
                }
            }
        }
    }

}
