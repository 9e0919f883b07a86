/*
 * Holds a replaceable singleton for the service call/cancel operation, with the parameter and
 * result types that go through it. getInstance creates a ServiceOperation_KME only when no
 * instance was set, so setInstance must run before the first getInstance call to choose another
 * implementation.
 */
package com.cynonex.common.Operation.ServiceOperation;

import com.cynonex.EvFramework.util.EvOperation;

public class ServiceOperation extends EvOperation {
    private static ServiceOperation mInstance = null;

    public static void setInstance(ServiceOperation instance) {
        mInstance = instance;
    }

    public static ServiceOperation getInstance() {
        if (null == mInstance) {
            mInstance = new ServiceOperation_KME();
        }

        return mInstance;
    }

    public static class ServiceOperationResult extends EvOperationResult {
        public int errCode = 0;
        public String errMsg = "";
    }

    public static class ServiceOperationParam extends EvOperationParam {
        public enum ServiceType {
            Call,//提交服务
            Cancel,//取消服务
        }

        public ServiceType serviceType = ServiceType.Call;

        public ServiceOperationParam(ServiceType serviceType) {
            this.serviceType = serviceType;
        }
    }
}
