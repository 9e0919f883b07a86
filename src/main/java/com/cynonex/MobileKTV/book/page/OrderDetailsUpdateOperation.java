/*
 * Fetches one order's details from the server and turns the reply into a result object. Each start
 * builds a request under message ID "D592", carrying the order id and the param itself through
 * DataProxy. The shared listener matches the reply by that ID and reads the order and shop
 * attributes into a fresh result. It then recovers the param from the reply and passes both to
 * notifyFinish. The listener is registered when the first operation starts and removed after the
 * last one stops, so replies are only handled while an operation is running.
 */
package com.cynonex.MobileKTV.book.page;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class OrderDetailsUpdateOperation extends EvOperation {
    
    /***************************************************************************
     * public static class OrderDetailsUpdateOperationParam extends EvOperationParam
     **************************************************************************/
    public static class OrderDetailsUpdateOperationParam extends EvOperationParam {
        public String userId = null;
        public String orderId = null;
        
        @Override
        public boolean isEqualTo(EvOperationParam another) {
            boolean isEqual = false;
            
            do {
                // If the base comparison fails, isEqual stays false and the loop exits at once.
                if (!super.isEqualTo(another)) {
                    break;
                }
                
                OrderDetailsUpdateOperationParam param = (OrderDetailsUpdateOperationParam) another;
                // Compares both fields without throwing on null: two nulls count as equal, as do
                // two equal strings, but a null against a non-null value does not.
                if ((param.userId == this.userId || (param.userId != null && param.userId.equals(this.userId)))
                        && (param.orderId == this.orderId || (param.orderId != null && param.orderId.equals(this.orderId)))) {
                    
                    isEqual = true;
                    break;
                }
            } while (false);
            
            return isEqual;
        }
    }
    
    /***************************************************************************
     * public static class OrderDetailsUpdateOperationResult extends EvOperationResult
     **************************************************************************/
    public static class OrderDetailsUpdateOperationResult extends EvOperationResult {
        /**
         * Copied from the reply on both success and failure, so a failed result can still report
         * the server's code and message.
         */
        public int errCode = 0;
        public String errMsg = "";
        public String orderId = null;
        public String orderShortId = null;
        public String orderStatusCode = null;
        public String orderStatus = null;
        public String orderArriveTime = null;
        public String orderRoomTypeName = null;
        public String orderRoomTypeInfo = null;
        public String orderPhone = null;
        public String orderPerson = null;
        public String orderTime = null;
        public String companyShopLongitude = null;
        public String companyShopLatitude = null;
        public String companyShopName = null;
        public String companyShopAddress = null;
        public String companyShopPhone = null;
    }
    
    
    
    /***************************************************************************
     * public static class OrderDetailsUpdateOperationObserver extends EvOperationObserver
     **************************************************************************/
    public static class OrderDetailsUpdateOperationObserver extends EvOperationObserver {
    }
    
    /***************************************************************************
     * public class OrderDetailsUpdateOperation extends EvOperation
     **************************************************************************/
    @Override
    protected EvOperationParam onCreateParam() {
        return new OrderDetailsUpdateOperationParam();
    }
    
    @Override
    protected EvOperationResult onCreateResult() {
        return new OrderDetailsUpdateOperationResult();
    }
    
    @Override
    protected EvOperationObserver onCreateObserver() {
        return new OrderDetailsUpdateOperationObserver();
    }
    
    private static OrderDetailsUpdateOperation _instance = null;
    
    /**
     * Creates the shared instance lazily on first use and returns the same object on later calls
     * until destroyInstance runs.
     */
    public static OrderDetailsUpdateOperation getInstance() {
        if (_instance == null) {
            _instance = new OrderDetailsUpdateOperation();
        }
        
        return _instance;
    }
    
    /**
     * Stops every running operation before dropping the reference, so the next getInstance call
     * builds a fresh instance.
     */
    public static void destroyInstance() {
        if (_instance != null) {
            _instance.stopAll();
            _instance = null;
        }
    }
    
    public OrderDetailsUpdateOperation() {
        // Caching is on with at most 5 entries, and duplicate operations are disallowed; how these
        // settings act is decided by EvOperation.
        this.autoAddToCache = true;
        this.maxCacheSize = 5;
        this.allowDuplicateOperation = false;
    }
    
    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        
        OrderDetailsUpdateOperationParam orderParam = (OrderDetailsUpdateOperationParam) param;
        
        RequestParam requestParam = new RequestParam();
        // This message ID must match the one passed to addDataEventListener and the one checked in
        // the listener, or replies will not be routed or recognised.
        requestParam.mMsgID = "D592";
        // The same orderId goes under two keys, "id" and "orderid"; userId is not sent.
        requestParam.mRequestMap.put("id", orderParam.orderId);
        requestParam.mRequestMap.put("orderid", orderParam.orderId);
        // Attaching the param lets the listener pull it back from recvInfo.mUserInfo and pair the
        // reply with the right request.
        requestParam.mUserInfo = orderParam;
        
        DataProxy.getInstance().requestData(requestParam);
    }
    
    @Override
    protected void onStop(EvOperationParam param, EvOperationResult result,
            EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStop(param, result, observer, isDuplicatedOperation);
    }
    
    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        
        // Registering only when the first operation starts means a single listener serves every
        // concurrent request.
        DataProxy.getInstance().addDataEventListener(_netDataListener, "D592");
    }
    
    @Override
    protected void onStopLastOperation() {
        // Removed before the base call so that no reply arrives after the last operation has
        // stopped.
        DataProxy.getInstance().removeDataEventListener(_netDataListener);
        
        super.onStopLastOperation();
    }
    
    private IDataListener _netDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            do {
                // Any other message ID falls through with no result and no notification.
                if (recvInfo.mMsgID.compareTo("D592") == 0) {
                    // Relies on the param set in onStart coming back unchanged as mUserInfo.
                    OrderDetailsUpdateOperationParam param = (OrderDetailsUpdateOperationParam) recvInfo.mUserInfo;
                    OrderDetailsUpdateOperationResult result = (OrderDetailsUpdateOperationResult) onCreateResult();
                    
                    result.errCode = recvInfo.mErrorCode;
                    result.errMsg = recvInfo.mErrorMsg;
                    
                    // Success or failure is decided by the callback's nErrorCode, not by the
                    // packet's mErrorCode copied above.
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    } else {
                        result.resultType = EvOperationResult.EvOperationResultType.Success;
                        // Each field is read by attribute name from the reply body; the server's
                        // names differ from the field names, for example "destinenum" fills
                        // orderShortId and "customer" fills orderPerson.
                        result.orderId = recvInfo.mXmlInfo.getBodyAttribute("ordernum");
                        result.orderShortId = recvInfo.mXmlInfo.getBodyAttribute("destinenum");
                        result.orderStatusCode = recvInfo.mXmlInfo.getBodyAttribute("statuscode");
                        result.orderStatus = recvInfo.mXmlInfo.getBodyAttribute("status");
                        result.orderArriveTime = recvInfo.mXmlInfo.getBodyAttribute("arrive");
                        result.orderRoomTypeName = recvInfo.mXmlInfo.getBodyAttribute("typename");
                        result.orderRoomTypeInfo = recvInfo.mXmlInfo.getBodyAttribute("typeinfo");
                        result.orderPhone = recvInfo.mXmlInfo.getBodyAttribute("phone");
                        result.orderPerson = recvInfo.mXmlInfo.getBodyAttribute("customer");
                        result.orderTime = recvInfo.mXmlInfo.getBodyAttribute("ordertime");
                        result.companyShopLongitude = recvInfo.mXmlInfo.getBodyAttribute("lon");
                        result.companyShopLatitude = recvInfo.mXmlInfo.getBodyAttribute("lat");
                        result.companyShopName = recvInfo.mXmlInfo.getBodyAttribute("shop");
                        result.companyShopAddress = recvInfo.mXmlInfo.getBodyAttribute("addr");
                        result.companyShopPhone = recvInfo.mXmlInfo.getBodyAttribute("companyphone");
                    }
                    // Called on both paths, so every matching reply finishes its operation whether
                    // it succeeded or failed.
                    notifyFinish(param, result);
                    break;
                }
            } while (false);
        }
    };
}
