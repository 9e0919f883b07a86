/*
 * Base type for interaction commands sent to the set-top box: playback toggles, microphone and
 * music volume, sound effects and blessing text, each chosen by interactionType in the param. One
 * shared instance is kept; getInstance creates InteractionOperation_KME when none was set, and
 * MSTBOperationManager and OnlineInitOperation replace it with setInstance. Subclasses read the
 * param built by onCreateParam and fill the result built by onCreateResult.
 */
package com.cynonex.common.utils.Operation.InteractionOperation;

import com.cynonex.EvFramework.util.EvOperation;

/**
 * 消息互动处理
 */
public abstract class InteractionOperation extends EvOperation {
    // 单例
    private static InteractionOperation _instance = null;

    @Override
    protected EvOperationParam onCreateParam() {
        return new InteractionOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new InteractionOperationResult();
    }

    public static void setInstance(InteractionOperation instance) {
        _instance = instance;
    }

    /**
     * Callers get the KME version by default until a setInstance call replaces it.
     */
    public static InteractionOperation getInstance() {
        if (null == _instance) {
            _instance = new InteractionOperation_KME();
        }

        return _instance;
    }

    public static class InteractionOperationParam extends EvOperationParam {
        /**
         * 消息互动反馈的类型
         */
        public enum InteractionType {
            /**
             * 播放/暂停切换
             */
            PausePlaySwitch,

            /**
             * 原唱/伴唱切换
             */
            OriAccSwitch,

            /**
             * 切歌
             */
            SkipSong,

            /**
             * 话筒静音切换
             */
            MuteSwitch,

            /**
             * 麦克风音量增大
             */
            MicVolumeInc,

            /**
             * 麦克风音量减小
             */
            MicVolumeDec,

            /**
             * 音乐音量增大
             */
            MusicVolumeInc,

            /**
             * 音乐音量减小
             */
            MusicVolumeDec,

            /**
             * 加油
             */
            Cheer,

            /**
             * 嘘声
             */
            Booing,

            /**
             * 大鼓音效
             */
            Drum,

            /**
             * 沙锤音效
             */
            Cabasa,

            /**
             * 祝福语
             */
            Blessings,
        }

        /**
         * 消息互动反馈的类型
         */
        public InteractionType interactionType = InteractionType.PausePlaySwitch;

        /**
         * 祝福语文本
         */
        public String blessingsText = null;

        /**
         * Leaves the default type, so running such a param sends a play/pause toggle.
         */
        public InteractionOperationParam() {
        }

        public InteractionOperationParam(InteractionType type) {
            interactionType = type;
        }

    }

    /**
     * Keeps errCode 0 and errMsg "" unless a subclass fills them; InteractionOperation_KME fills
     * them only on failure.
     */
    public static class InteractionOperationResult extends EvOperationResult {
        /**
         * 网络请求时的错误码
         */
        public int errCode = 0;

        /**
         * 网络请求时的错误信息
         */
        public String errMsg = "";
    }
}
