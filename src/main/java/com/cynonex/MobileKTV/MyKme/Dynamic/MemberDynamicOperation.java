/*
 * Singleton DynamicOperation that uses request type "1" and a listener passing every data event,
 * error code included, to the inherited handleResult.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.ResultPacket;

public class MemberDynamicOperation extends DynamicOperation {
    private static MemberDynamicOperation mInstance = null;

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static MemberDynamicOperation getInstance() {
        if (mInstance == null) {
            mInstance = new MemberDynamicOperation();
        }

        return mInstance;
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            handleResult(nErrorCode, recvInfo);
        }
    };

    @Override
    protected String getRequestType() {
        return "1";
    }

    @Override
    protected IDataListener getDataListener() {
        return mDataListener;
    }

}
