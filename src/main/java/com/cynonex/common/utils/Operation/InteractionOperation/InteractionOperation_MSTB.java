/*
 * Turns one interaction request into at most one UDP command for the MSTB device and reports the
 * outcome through notifyFinish. onStart reads the current state from the MSTB content-provider
 * table, works out the toggled or stepped value and builds the packet. It then hands the packet to
 * UDPService with the shared listener attached. The listener passes the network result to a
 * Handler, so notifyFinish runs on the looper of the thread that created this object. When no
 * packet is built, which happens for unlisted types or a volume step that is rejected, the
 * operation finishes at once with success.
 */
package com.cynonex.common.utils.Operation.InteractionOperation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.protocol.MSTBDBTable;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.service.UDPService;

/**
 * MSTB互动操作
 */
public class InteractionOperation_MSTB extends InteractionOperation {

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        // The cast assumes every param given to this operation is an InteractionOperationParam;
        // any other type throws ClassCastException here.
        InteractionOperationParam interactionParam = (InteractionOperationParam) param;

        // Stays null for any interaction type not listed below, which sends the request down the
        // immediate-success path.
        UDPPacket udpPacket = null;
        switch (interactionParam.interactionType) {
            case PausePlaySwitch :
                // Toggle pattern: read the current state, then send its opposite, e.g.
                // playstopStatus 17 (playing) gives mstbPlayPauseSetPlay(false), which sends byte
                // 16.
                udpPacket = mstbPlayPauseSetPlay(!mstbPlayPauseIsPlay());
                break;
            case OriAccSwitch :
                udpPacket = mstbOriAccSetOri(!mstbOriAccIsOri());
                break;
            case SkipSong :
                udpPacket = mstbSkipSong();
                break;
            case MuteSwitch :
                udpPacket = mstbMuteSet(!mstbMuteGet());
                break;
            case MicVolumeInc :
                // Steps by one from the stored value, e.g. 5 requests 6; at 0, MicVolumeDec asks
                // for -1, which mstbMicVolumeSet rejects, so nothing is sent.
                udpPacket = mstbMicVolumeSet(mstbMicVolumeGet() + 1);
                break;
            case MicVolumeDec :
                udpPacket = mstbMicVolumeSet(mstbMicVolumeGet() - 1);
                break;
            case MusicVolumeInc :
                udpPacket = mstbMusicVolumeSet(mstbMusicVolumeGet() + 1);
                break;
            case MusicVolumeDec :
                udpPacket = mstbMusicVolumeSet(mstbMusicVolumeGet() - 1);
                break;
            case Cheer :
                udpPacket = mstbCheer();
                break;
            case Booing :
                udpPacket = mstbBooing();
                break;
        }

        // Reached for unhandled types and for rejected volume steps, so callers still get a finish
        // notification without any network traffic.
        if (udpPacket == null) {
            // 无需互动
            notifyFinish(param, successResult());
        } else {

            // The param travels on the packet as extraObject so the handler can match the reply to
            // the request that produced it.
            udpPacket.netEvent = _mstbNetEventListener;
            udpPacket.extraObject = param;

            UDPService.getInstance().sendPacket(udpPacket);
        }
    }

    /**
     * Built with only a callback, so it binds to the looper of the thread that constructs this
     * operation; returning false leaves the message unconsumed.
     */
    private Handler _mainThreadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // arg1 carries the success flag as 1 or 0, set by the listener below.
            boolean bSuccess = msg.arg1 != 0;
            UDPPacket packet = (UDPPacket) msg.obj;
            EvOperationParam param = (EvOperationParam) packet.extraObject;

            if (bSuccess) {
                notifyFinish(param, successResult());
            } else {
                notifyFinish(param, failedResult());
            }

            return false;
        }
    });

    /**
     * Runs on whatever thread UDPService uses and only forwards to the handler. For event 1,
     * obj[0] must be a Boolean success flag and obj[1] the sent UDPPacket, because the handler
     * casts it and reads extraObject.
     */
    private INetEventListener _mstbNetEventListener = new INetEventListener() {
        @Override
        public boolean onEvent(int idEvent, Object[] obj) {
            // 1: 网络请求结果事件
            if (idEvent == 1) {
                Message msg = Message.obtain();
                msg.arg1 = ((Boolean)obj[0])?1:0;
                msg.obj = obj[1];
                _mainThreadHandler.sendMessage(msg);
            }
            return false;
        }
    };

    /********************** 获取 MSTB数据库值 **********************/
    private int mstbDBGetInt(String columnName) {

        // Default returned when the query yields no cursor or no rows, so a missing table reads as
        // 0, meaning "not playing", "not original" and "not muted".
        int ret = 0;
        ContentResolver cr = EvResourceManager.getContext().getContentResolver();
        // No selection, so all rows come back, but only the first row is read.
        Cursor cursor = cr.query(MSTBDBTable.CONTENT_URI, new String[]{columnName}, null, null, null);
        if (cursor != null) {
            // The first row is read only when moveToFirst succeeds, so an empty table leaves 0.
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex(columnName));
            }
            cursor.close();
        }
        return ret;
    }

    /********************** 播放/暂停 **********************/
    private boolean mstbPlayPauseIsPlay() {

        int playStopStatus = mstbDBGetInt("playstopStatus");
        // 17 means playing here; any other stored value counts as paused.
        return (playStopStatus == 17);
    }

    private UDPPacket mstbPlayPauseSetPlay(boolean bPlay) {

        UDPPacket udpPacket = null;

        udpPacket = MSTBRequestPackage.getBytePacket(MSTBProtocolDef.PLAY_STOP_STATUS, bPlay ?
                (byte) 17 : (byte) 16);

        return udpPacket;
    }

    /********************** 原唱/伴唱 **********************/
    private boolean mstbOriAccIsOri() {

        int oriOrAccStatus = mstbDBGetInt("oriOrAccStatus");
        return (oriOrAccStatus == 17);
    }

    private UDPPacket mstbOriAccSetOri(boolean bOri) {

        UDPPacket udpPacket = null;

        udpPacket = MSTBRequestPackage.getBytePacket(MSTBProtocolDef.ORI_OR_ACC_STATUS, bOri ?
                (byte) 17 : (byte) 16);

        return udpPacket;
    }

    /********************** 切歌 **********************/
    private UDPPacket mstbSkipSong() {

        UDPPacket udpPacket = null;

        udpPacket = MSTBRequestPackage.getNullPacket(MSTBProtocolDef.NEXT_SONG_STATUS);

        return udpPacket;
    }

    /********************** 静音 **********************/
    private boolean mstbMuteGet() {

        int muteStatus = mstbDBGetInt("muteStatus");
        // The mute codes are inverted relative to play and original: 16 means muted, and
        // mstbMuteSet sends 16 to mute and 17 to unmute.
        return (muteStatus == 16);
    }

    private UDPPacket mstbMuteSet(boolean bMute) {

        UDPPacket udpPacket = null;

        // Mute is sent as a short value, while play/pause and original/accompaniment use byte
        // packets.
        udpPacket = MSTBRequestPackage.getShortPacket(MSTBProtocolDef.MUTE_STATUS, (short) (bMute ?
                16 : 17));

        return udpPacket;
    }

    /********************** 麦音量 **********************/
    private int mstbMicVolumeGet() {

        return mstbDBGetInt("microphoneVolumn");
    }

    private UDPPacket mstbMicVolumeSet(int micVolume) {

        UDPPacket udpPacket = null;

        // Rejects negative targets and targets equal to the stored value, which queries the table
        // a second time; there is no upper bound check here.
        if (micVolume >= 0 && micVolume != mstbMicVolumeGet()) {
            udpPacket = MSTBRequestPackage.getShortPacket(MSTBProtocolDef.MIC_VOLUMNN, (short) micVolume);
        }

        return udpPacket;
    }

    /********************** 背景音量 **********************/
    private int mstbMusicVolumeGet() {

        return mstbDBGetInt("stbVolumn");
    }

    private UDPPacket mstbMusicVolumeSet(int musicVolume) {

        UDPPacket udpPacket = null;

        if (musicVolume >= 0 && musicVolume != mstbMusicVolumeGet()) {
            udpPacket = MSTBRequestPackage.getShortPacket(MSTBProtocolDef.STB_VOLUMN, (short) musicVolume);
        }

        return udpPacket;
    }

    /********************** 加油 **********************/
    private UDPPacket mstbCheer() {

        UDPPacket udpPacket = null;
        // Cheer and booing share the same ambience command and differ only in the first effect
        // byte, 0 here against 2 in mstbBooing.
        udpPacket = MSTBRequestPackage.getEffectPacket(MSTBProtocolDef.MSTB_AMBIENCE_STATUS, (byte) 0, (byte) 0);

        return udpPacket;
    }

    /********************** 倒彩 **********************/
    private UDPPacket mstbBooing() {

        UDPPacket udpPacket = null;
        udpPacket = MSTBRequestPackage.getEffectPacket(MSTBProtocolDef.MSTB_AMBIENCE_STATUS, (byte) 2, (byte) 0);

        return udpPacket;
    }

}
