/*
 * Defines the shared parameter, result and observer types for top, request and delete song
 * commands. It keeps one process-wide instance that callers obtain through getInstance. That
 * instance is the online implementation unless setInstance has installed another, such as the MSTB
 * variant. Subclasses do the work in onStart and cast onCreateResult to StbSongOptOperationResult,
 * which the factory here guarantees.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.Online.StbSongOptOnlineOperation;

/**
 * 机顶盒控制基础操作 本操作封装了各个机器上控制将某首歌曲置顶、点播歌曲、删除歌曲的操作。 具体的实现中可以根据具体的机器选用不同的实现。 默认使用在线网络实现。
 */
public class StbSongOptOperation extends EvOperation {
    /**
     * Every type but StbSongOptType_None carries a song id in ctrlValue. None is a new parameter's
     * default; the MSTB variant finishes it at once with success, and the online variant sends
     * nothing for it.
     */
    public enum StbSongOptCtrlType {
        StbSongOptType_Top, // 置顶 ctrlValue = songId;
        StbSongOptType_Add, // 点播 ctrlValue = songId;
        StbSongOptType_Del, // 删除 ctrlValue = songId;
        StbSongOptType_None
        // 无类型
    }

    public static class StbSongOptOperationObserver extends EvOperation.EvOperationObserver {
    }

    public static class StbSongOptOperationParam extends EvOperation.EvOperationParam {
        public StbSongOptCtrlType type = StbSongOptCtrlType.StbSongOptType_None;
        public String roomBindCode = null;
        public String ctrlValue = null;     // 歌曲Id
        public String pingfenFlag = null;   // 本次点播是否点评的标识
        public Object exMsg = null;         // 外部传入的额外信息

        @Override
        public boolean isEqualTo(EvOperationParam another) {
            boolean ret = false;

            do {
                if (false == super.isEqualTo(another)) {
                    break;
                }

                if (another instanceof StbSongOptOperationParam) {
                    StbSongOptOperationParam tmp = (StbSongOptOperationParam) another;
                    if (type != tmp.type) {
                        break;
                    }

                    if (false == OperationUtil.isEqual(roomBindCode, tmp.roomBindCode)) {
                        break;
                    }

                    if (false == OperationUtil.isEqual(ctrlValue, tmp.ctrlValue)) {
                        break;
                    }

                    if (false == OperationUtil.isEqual(pingfenFlag, tmp.pingfenFlag)) {
                        break;
                    }

                    if (exMsg == null && tmp.exMsg != null) {
                        break;
                    } else if (exMsg != null && tmp.exMsg == null) {
                        break;
                    } else if (exMsg != null && tmp.exMsg != null && exMsg.equals(tmp.exMsg) == false) {
                        break;
                    }

                    ret = true;

                }
            } while (false);

            return ret;
        }
    }

    public static class StbSongOptOperationResult extends EvOperation.EvOperationResult {
        /**
         * -1 in mErrorCode and ctrlType means no value was set; the MSTB variant never sets them,
         * so its results keep -1.
         */
        public int mErrorCode = -1;
        public String mErrorMsg = null;
        public int ctrlType = -1;           // 代操作码
        public String ctrlValue = null;     // 代操作参数
    }

    private static StbSongOptOperation mInstance = null;

    /**
     * Creates the online implementation on the first call unless setInstance has already supplied
     * one. setInstance can also replace it later, and later calls then return the new instance.
     */
    public static StbSongOptOperation getInstance() {
        if (mInstance == null) {
            mInstance = new StbSongOptOnlineOperation();
        }

        return mInstance;
    }

    public static void setInstance(StbSongOptOperation instance) {
        mInstance = instance;
    }

    @Override
    protected EvOperationParam onCreateParam() {
        return new StbSongOptOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new StbSongOptOperationResult();
    }
}
