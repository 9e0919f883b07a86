/*
 * Defines the parameter type, which holds one of four microphone sound types, and the result type,
 * which holds an error code and message. It also provides a replaceable shared instance that
 * MicroPhoneSoundOperation_KME fills by default.
 */
package com.cynonex.common.Operation.MicroPhoneSoundOperation;

import com.cynonex.EvFramework.util.EvOperation;

public class MicroPhoneSoundOperation extends EvOperation
{
    public static class MicroPhoneSoundOperationResult extends EvOperationResult
    {
        public int errCode = 0;
        public String errMsg = "";
    }

    public static class MicroPhoneSoundOperationParam extends EvOperationParam
    {
        public enum MicroPhoneSoundType
        {
            Zhenggu,//铮谷
            Changjiang,//长江
            Hesheng,//合声
            Gaoguai;//搞怪
        }

        /**
         * The only constructor assigns this field, so the Zhenggu default is overwritten whenever
         * a param is built.
         */
        public MicroPhoneSoundType microPhoneSoundType = MicroPhoneSoundType.Zhenggu;

        public MicroPhoneSoundOperationParam(MicroPhoneSoundType microPhoneSoundType)
        {
            this.microPhoneSoundType = microPhoneSoundType;
        }
    }


    private static MicroPhoneSoundOperation mInstance = null;


    /**
     * Lets a different subclass be installed. A later getInstance call then returns it instead of
     * creating the default.
     */
    public static void setInstance(MicroPhoneSoundOperation instance)
    {
        mInstance = instance;
    }


    public static MicroPhoneSoundOperation getInstance()
    {
        if (mInstance == null)
        {

            // The default is the KME subclass, which does the actual sending.
            mInstance = new MicroPhoneSoundOperation_KME();

        }
        return mInstance;
    }

}
