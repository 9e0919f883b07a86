/*
 * Defines the light-control operation: a lazily created shared instance, a result carrying an
 * error code and message, and a parameter that holds an old-style mode, a new-style mode or both.
 * getInstance builds a LightCtrlOperation_KME unless another instance was stored first through
 * setInstance. Callers fill a LightCtrlOperationParam, and the subclass's onStart sends one
 * request for each mode that is not null.
 */
package com.cynonex.common.Operation.LightCtrlOperation;

import com.cynonex.EvFramework.util.EvOperation;

public class LightCtrlOperation extends EvOperation
{
    
    private static LightCtrlOperation  mInstance = null;
    
    /**
     * Storing an instance before the first getInstance call means the default subclass is never
     * created; storing null makes the next getInstance create a fresh default.
     */
    public static void setInstance(LightCtrlOperation instance)
    {
        mInstance = instance;
    }
    
    public static LightCtrlOperation getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new LightCtrlOperation_KME();
        }
        return mInstance;
    }
    
    public static class LightCtrlOperationResult extends EvOperationResult
    {
        public int errCode = 0;
        // 错误说明。
        public String  errMsg = "";
        
        public LightCtrlOperationResult()
        {
        }
    }
    
    public static class LightCtrlOperationParam extends EvOperationParam
    {
        public enum OldLightCtrlType
        {
            Dynamic, Soft, Lightness, Lyric, Standard, Rock,
        }
        
        public enum NewLightCtrlType
        {
            Automatic, Draft, Karaokeck, Downtempo, BusinessAffairs, Clean, FullyClosed, AirConditioning, ExhaustAir, Luminance,  Brightness,
        }
        
        /**
         * Null means no old-mode request is sent; each constructor leaves the mode it does not
         * take as null.
         */
        public OldLightCtrlType oldLightCtrlType = null;
        public NewLightCtrlType  newLightCtrlType = null;
        
        public LightCtrlOperationParam(NewLightCtrlType  newLightCtrlType)
        {
            this.newLightCtrlType = newLightCtrlType;
        }
        
        public LightCtrlOperationParam(OldLightCtrlType oldLightCtrlType)
        {
            this.oldLightCtrlType = oldLightCtrlType;
        }
        
        /**
         * With both modes set, onStart sends two separate requests that share this same param
         * object.
         */
        public LightCtrlOperationParam(OldLightCtrlType oldLightCtrlType, NewLightCtrlType newLightCtrlType)
        {
            this.oldLightCtrlType = oldLightCtrlType;
            this.newLightCtrlType = newLightCtrlType;
        }
        
    }
}
