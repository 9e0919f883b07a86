/*
 * Friend-square variant of the shared dynamics request: a lazily created singleton that sends and
 * accepts only type "3" requests. That type is the only one for which the base class caches
 * first-page responses.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.ResultPacket;

public class FriendDynamicOperation extends DynamicOperation{
    
    private static FriendDynamicOperation mInstance = null;
    public static FriendDynamicOperation getInstance() {
        if(mInstance == null) {
            mInstance = new FriendDynamicOperation();
        }
        return mInstance;
    } 
    
    @Override
    protected String getRequestType() {
        return DYNAMIC_TYPE_FRIEND_DYNAMIC;
    }
    
    
    /* *************************************************
     *               IDataListener
     * *************************************************/
    protected IDataListener getDataListener() {
        return mDataListener;
    }

    /**
     * Separate listener object returned by getDataListener, so the base class subscribes and
     * unsubscribes this instance.
     */
    private IDataListener mDataListener = new IDataListener(){
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            handleResult(nErrorCode, recvInfo);
        }
    };
    
}
