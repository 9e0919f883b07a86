/*
 * Company-square variant of the shared dynamics request. It is a lazily created singleton whose
 * overridden request type makes the base operation send only type "2" requests and accept only
 * type "2" responses. Its own listener object feeds network responses back into the base class's
 * result handling.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.ResultPacket;

public class CompanyDynamicOperation extends DynamicOperation {
    private static CompanyDynamicOperation mInstance = null;
    
    public static CompanyDynamicOperation getInstance() {
        if(mInstance == null) {
            mInstance = new CompanyDynamicOperation();
        }
        return mInstance;
    }   
    
    @Override
    protected String getRequestType() {
        return DYNAMIC_TYPE_COMPANY_DYNAMIC;
    }
    
    
    /* *************************************************
     *               IDataListener
     * *************************************************/
    protected IDataListener getDataListener() {
        return mDataListener;
    }

    /**
     * Separate listener object returned by getDataListener, so the base class subscribes and
     * unsubscribes this instance rather than the base one.
     */
    private IDataListener mDataListener = new IDataListener(){
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            handleResult(nErrorCode, recvInfo);
        }
    };
}
