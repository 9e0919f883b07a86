/*
 * Process-wide singleton holding the set-top box's connection state, room open or closed state,
 * auth type, master type and single-version flag. Its central decision is checkSendable, which
 * uses the room and connection states to decide whether a protocol message may go out, and asks
 * UDPService to register again when the box is known to be unconnected. Setting the room to closed
 * also closes the room bound in EvAppState's set-top box state, so the two stay in step.
 */
package com.cynonex.common.mstb.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.protocol.HotMoveProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.utils.EvAppState;

public class MSTBState {
    public static final int AUTH_STATE_UNKONWN = 0;
    public static final int AUTH_STATE_NET_ERROR = 1;
    public static final int AUTH_STATE_IDENTIFYCHECK_FAIL = 2;
    public static final int AUTH_STATE_COUNTCHECK_FAIL = 3;
    public static final int AUTH_STATE_CHECK_SUCESS = 4;

    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_IDENTIFY_CHECK = 1;
    public static final int AUTH_TYPE_COUNT_CHECK = 2;

    public static final int MSTB_STATE_CONNECTING = 0;
    public static final int MSTB_STATE_CONNECTED = 1;
    public static final int MSTB_STATE_UNCONNECTED = 2;
    /*
     * 点歌机机顶盒状态未知， 为初始状态
     */
    public static final int MSTB_STATE_UNKNOWN = -1;

    public static final int ROOM_OPEN = 0;
    public static final int ROOM_CLOSE = 1;

    public static MSTBState _instance = null;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static MSTBState getInstance() {
        if (_instance == null) {
            _instance = new MSTBState();
        }

        return _instance;
    }

    private Integer mMstbMasterType = 255;

    private int mMstbState = MSTB_STATE_UNKNOWN;

    /**
     * Starts at MSTB_STATE_UNKNOWN (-1), which is neither ROOM_OPEN nor ROOM_CLOSE, so
     * checkSendable does not refuse sends on room grounds until a close is reported.
     */
    private int mRoomState = MSTB_STATE_UNKNOWN;
    private int mAuthState = AUTH_STATE_UNKONWN;
    private int mAuthType = AUTH_TYPE_NONE;

    private boolean mIsSingleVersion = false;

    public void setSingleVersion(boolean bIsSingle) {
        mIsSingleVersion = bIsSingle;
    }

    public boolean isSingleVersion() {
        return mIsSingleVersion;
    }

    public int getRoomState() {
        return mRoomState;
    }

    /**
     * Stores the value first, then acts only on ROOM_CLOSE, and only when EvAppState reports a
     * bound room; ROOM_OPEN or any other value is just stored.
     */
    public void setRoomState(int nRoomState) {
        mRoomState = nRoomState;
        if (mRoomState == ROOM_CLOSE) {
            if (EvAppState.getInstance().getStbState().isBindRoom()) {
                EvLog.w("MSTBState", "包厢关房!!!");
                EvAppState.getInstance().getStbState().closeBindedRoom();
            }
        }
    }

    public void setMstbState(int nMstbState) {
        mMstbState = nMstbState;
    }

    public int getMstbState() {
        return mMstbState;
    }


    /**
     * Returns true at once for group 1, and for group 2 only when nFunctionID is one of the three
     * listed S2M replies. Every other case starts from true and is then refused if the room is
     * closed or the box is not MSTB_STATE_CONNECTED. Example: group 3 with the room open and the
     * box connected gives true; the same call with the box unconnected gives false and triggers
     * registerMSTB.
     */
    public boolean checkSendable(int nProtocoGroupID, int nFunctionID) {
        boolean bRet = false;
        // 首先检查播放器协议是否能在未授权状态下发送

        switch (nProtocoGroupID) {
            case 1:
                bRet = true;
                break;

            case 2:
                if (MSTBProtocolDef.S2M_SLAVE_ALIVE_FB == nFunctionID
                        || MSTBProtocolDef.S2M_REGISTER_R == nFunctionID
                        || MSTBProtocolDef.S2M_SINGLE_REGISTER_R == nFunctionID) {
                    bRet = true;
                }
                break;
        }
        if (!bRet) {
            bRet = true;
            // 获取当前热点列表
            if (TSState.getInstance().getCurrentServer() == null
                    && 1 == nProtocoGroupID
                    && HotMoveProtocolDef.SERVER_LIST_R != nFunctionID) {
                bRet = true;
            } else if (mRoomState == ROOM_CLOSE) {
                bRet = false;
            } else if (mMstbState != MSTB_STATE_CONNECTED) {
                EvLog.e("MSTBSTATE", "MSTB_STATE:" + mMstbState);
                bRet = false;
                // Only the UNCONNECTED state starts a new registration; CONNECTING and UNKNOWN
                // just refuse the send, so repeated calls while a connection is under way do not
                // start extra registrations.
                if (mMstbState == MSTB_STATE_UNCONNECTED) {
                    UDPService.getInstance().registerMSTB();
                }

            }

        }
        return bRet;
    }

    public int getAuthState() {
        return mAuthState;
    }

    public void setAuthState(int nAuthState) {

    }

    public void setMstbMasterType(int nMstbMasterType) {
        synchronized (mMstbMasterType) {
            mMstbMasterType = nMstbMasterType;
        }
    }

    public int getMstbMasterType() {
        synchronized (mMstbMasterType) {
            return mMstbMasterType;
        }
    }

    public void setAuthType(int Type) {
        mAuthType = Type;
    }

    public int getAuthType() {
        return mAuthType;
    }
}
