/*
 * Parameter for a singer-list request, carrying the request descriptor and a request-type tag,
 * with an equality check that compares the descriptors.
 */
package com.cynonex.common.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.OperationUtil;
import com.cynonex.common.data.AppData;

public class SingerOperationParam extends EvOperation.EvOperationParam {

    public enum SingerRequestType {
        SingerRequestType_D302, SingerRequestType_D324, SingerRequestType_None
    }

    public AppData.RequestSingerParam mRequestParam = null;
    public SingerRequestType mType = SingerRequestType.SingerRequestType_None;

    /**
     * Two parameters are equal only when the base check agrees, the other one is a
     * SingerOperationParam, and either both descriptors are null or typeId, searchKey and hotRate
     * all match via OperationUtil.isEqual. mType is not compared, so a D302 and a D324 parameter
     * with the same descriptor count as equal.
     */
    @Override
    public boolean paramIsEqual(EvOperation.EvOperationParam another) {
        boolean ret = false;

        if (super.paramIsEqual(another)) {
            if (another instanceof SingerOperationParam) {

                SingerOperationParam tmp = (SingerOperationParam) another;
                // A descriptor present on only one side makes the parameters unequal.
                if (mRequestParam == null && tmp.mRequestParam != null) {
                    return false;
                }

                if (mRequestParam != null && tmp.mRequestParam == null) {
                    return false;
                }

                // Two parameters with no descriptor are equal whatever their other fields hold.
                if (mRequestParam == null && tmp.mRequestParam == null) {
                    return true;
                }

                if (OperationUtil.isEqual(mRequestParam.typeId, tmp.mRequestParam.typeId) == true &&
                        OperationUtil.isEqual(mRequestParam.searchKey, tmp.mRequestParam.searchKey) &&
                        OperationUtil.isEqual(mRequestParam.hotRate, tmp.mRequestParam.hotRate)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public SingerOperationParam(AppData.RequestSingerParam param) {
        mRequestParam = param;
    }

    public SingerOperationParam() {


    }

}
