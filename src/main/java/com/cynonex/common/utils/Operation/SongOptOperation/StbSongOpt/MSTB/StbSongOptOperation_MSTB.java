/*
 * Carries out top, add and delete requests for a song against the selected-song list held through
 * MSTBUtil, and sends list changes over UDP. onStart turns the parameter into a UDP packet, or
 * into no packet when the list already satisfies the request. A packet is sent through UDPService;
 * with no packet, an immediate success message is posted instead. Network replies reach the
 * listener, which forwards them to a Handler bound to the looper of the thread that created the
 * operation. That Handler builds the result and calls notifyFinish with the parameter carried in
 * the packet's extraObject.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.MSTB;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.utils.Operation.MSTBUtil.MSTBUtil;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;

import java.util.List;
import java.util.Vector;

public class StbSongOptOperation_MSTB extends StbSongOptOperation {
    /**
     * Every operation finishes on this Handler's looper. arg1 carries success and obj the packet.
     * arg2 is the request type's ordinal plus one only for requests completed locally, so messages
     * forwarded from the network keep arg2 at 0 and never match a type.
     */
    private Handler _mainThreadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bSuccess = msg.arg1 != 0;
            UDPPacket packet = (UDPPacket) msg.obj;

            EvOperationParam param = (EvOperationParam) packet.extraObject;

            if (bSuccess) {
                StbSongOptOperationResult result = (StbSongOptOperationResult) onCreateResult();
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                // Only a skipped add arrives with arg2 2 (ordinal 1 plus one), which means the
                // song was already in the list. The message says the song has already been
                // requested, and the result still counts as success.
                if (msg.arg2 == StbSongOptCtrlType.StbSongOptType_Add.ordinal() + 1) {
                    result.mErrorMsg = "此歌曲已点播";
                }

                notifyFinish(param, result);

            } else {
                notifyFinish(param, failedResult());
            }
            return false;
        }
    });

    /**
     * Only event id 1 is handled: obj[0] is read as the Boolean outcome and obj[1] as the sent
     * packet, whose extraObject still holds the parameter. The reply is posted to the Handler
     * rather than finished here, so notifyFinish runs on the Handler's thread.
     */
    private INetEventListener _mstbNetEventListener = new INetEventListener() {
        @Override
        public boolean onEvent(int idEvent, Object[] obj) {
            if (idEvent == 1) {
                Message msg = Message.obtain();
                msg.arg1 = ((Boolean) obj[0]) ? 1 : 0;
                msg.obj = obj[1];
                _mainThreadHandler.sendMessage(msg);
            }

            return false;
        }
    };

    public StbSongOptOperation_MSTB() {
        autoAddToCache = false;
    }

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        StbSongOptOperationParam stbParam = (StbSongOptOperationParam) param;

        // MSTB
        int songId = Integer.parseInt(stbParam.ctrlValue);

        UDPPacket packet = null;
        switch (stbParam.type) {
            case StbSongOptType_Top: {
                packet = getTopSongPacket(songId);
            }
            break;
            case StbSongOptType_Add: {
                packet = getAddSongPacket(songId);
            }
            break;
            case StbSongOptType_Del: {
                packet = getDelSongPacket(songId);
            }
            break;
            case StbSongOptType_None: {

            }
            break;
            // Any other type also leaves packet null, so it falls into the immediate-success path
            // below.
            default: {
                EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
            }
            break;
        }

        // Even without a request, completion goes through the Handler, so notifyFinish runs after
        // onStart returns and on the same thread as network replies.
        if (packet == null) {
            // 无需发送请求，直接以成功结束
            packet = new UDPPacket();
            packet.extraObject = stbParam;

            Message msg = Message.obtain();
            msg.arg1 = 1;
            msg.arg2 = stbParam.type.ordinal() + 1;
            msg.obj = packet;
            _mainThreadHandler.sendMessage(msg);
        } else {
            // The listener and parameter ride on the packet, so the reply comes back tied to this
            // request's parameter.
            packet.netEvent = _mstbNetEventListener;
            packet.extraObject = stbParam;

            UDPService.getInstance().sendPacket(packet);
        }
    }

    private UDPPacket getTopSongPacket(int songId) {
        int idx = -1;
        List<Integer> selectedSongIdList = MSTBUtil.getSelectedSongIdList();
        for (int i = 0; i < selectedSongIdList.size(); i++) {
            if (selectedSongIdList.get(i) == songId) {
                idx = i;
                break;
            }
        }
        // idx below 2 covers a song not in the list (-1) and songs at index 0 or 1; top moves a
        // song to index 1, never to 0, so nothing is sent for these.
        if (idx < 2) {
            return null;
        }

        // The packet carries both the current list and the reordered one. Example: list [5, 8, 9,
        // 3] with songId 3 gives idx 3, and the new list is [5, 3, 8, 9].
        Vector<Integer> oldSongIdVec = new Vector<Integer>(selectedSongIdList);
        Vector<Integer> newSongIdVec = new Vector<Integer>(selectedSongIdList);
        newSongIdVec.remove(idx);
        newSongIdVec.add(1, songId);

        UDPPacket myPacket = MSTBRequestPackage.getSelectedListPack(MSTBProtocolDef.S2M_SELECTEDLIST_OPERATE, oldSongIdVec,
                newSongIdVec);

        return myPacket;
    }

    private UDPPacket getAddSongPacket(int songId) {
        // A song already in the list is not sent again; returning null makes onStart finish with
        // success and the already-requested message.
        int idx = MSTBUtil.findSelectedSongIndex(songId);
        if (idx >= 0) {
            return null;
        }

        UDPPacket myPacket = MSTBRequestPackage.getIntPacket(MSTBProtocolDef.S2M_SELECTEDSONG_ADD, songId);
        return myPacket;
    }

    private UDPPacket getDelSongPacket(int songId) {
        int idx = -1;
        List<Integer> selectedSongIdList = MSTBUtil.getSelectedSongIdList();
        for (int i = 0; i < selectedSongIdList.size(); i++) {
            if (selectedSongIdList.get(i) == songId) {
                idx = i;
                break;
            }
        }
        // Not found (-1) or index 0 sends nothing and finishes as success, so this operation never
        // removes index 0.
        if (idx < 1) {
            return null;
        }

        // Example: list [5, 8, 9] with songId 8 gives idx 1 and the new list [5, 9]; both lists go
        // into the packet.
        Vector<Integer> oldSongIdVec = new Vector<Integer>(selectedSongIdList);
        Vector<Integer> newSongIdVec = new Vector<Integer>(selectedSongIdList);
        newSongIdVec.remove(idx);

        UDPPacket myPacket = MSTBRequestPackage.getSelectedListPack(MSTBProtocolDef.S2M_SELECTEDLIST_OPERATE, oldSongIdVec,
                newSongIdVec);

        return myPacket;
    }
}
