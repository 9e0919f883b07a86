/*
 * Connects to a set-top box through UDPService and, on success, switches the shared interaction,
 * search, singer, common song, box song, box song control and song type operations to their MSTB
 * or offline implementations. initMSTBOperation saves the caller's listener and starts UDPService,
 * which reports through _onSTBInitResultListener; that listener posts the outcome as a Message to
 * _mainThreadHandler, so the switch and the caller's callback run on the handler's thread. On
 * failure the UDP service is destroyed and the operation instances are left unchanged. The saved
 * listener is called at most once per result and then cleared.
 */
package com.cynonex.common.utils.Operation.InitOperation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation_MSTB;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperationFromDB;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOfflineDB.SingerOfflineOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.offline.CommonSongOfflineOperation;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.MSTB.StbSongOperation_MSTB;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.MSTB.StbSongOptOperation_MSTB;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOffLine.SongTypeOfflineOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperation;

public class MSTBOperationManager extends EvOperation {
    // 单例
    private static MSTBOperationManager _instance = null;
    /**
     * Built with the Callback-only constructor, so it binds to the Looper of whichever thread
     * first calls getInstance; that thread must have a Looper or Android throws during
     * construction.
     */
    private Handler _mainThreadHandler;
    /**
     * Holds one pending listener only; a second initMSTBOperation call before the result arrives
     * replaces the first listener, which is then never called.
     */
    private OnMSTBInitResultListener _savedListener;

    public static class MSTBInitParam {
        public Context appContext = null;
        public String stbIP = null;
    }

    public interface OnMSTBInitResultListener {
        public void onMSTBInitResult(boolean connected);
    }

    public MSTBOperationManager() {
        _savedListener = null;
        _mainThreadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Decodes the flag packed by _onSTBInitResultListener: 1 means connected, 0 means
                // not.
                boolean connected = msg.arg1 != 0;
                if (connected) {
                    InteractionOperation.setInstance(new InteractionOperation_MSTB());

                    SongSearchOperation.setInstance(new SongSearchOperationFromDB());

                    SingerOperation.setInstance(new SingerOfflineOperation());

                    CommonSongOperation.setInstance(new CommonSongOfflineOperation());

                    StbSongOperation.setInstance(new StbSongOperation_MSTB());

                    StbSongOptOperation.setInstance(new StbSongOptOperation_MSTB());

                    SongTypeOperation.setInstance(new SongTypeOfflineOperation());
                }
                else {
                    EvLog.w("test", "init udp fail!!!");
                    UDPService.destroyInstance();
                }

                // Runs after the instances are switched, so a listener that calls getInstance on
                // those operations already gets the MSTB or offline versions.
                if (_savedListener != null) {
                    _savedListener.onMSTBInitResult(connected);
                }

                // Cleared so a later result message does not call the same listener again.
                _savedListener = null;
                return true;
            }
        });
    }

    public static MSTBOperationManager getInstance()
    {
        if (null == _instance) {
            _instance = new MSTBOperationManager();
        }

        return _instance;
    }

    public void initMSTBOperation(MSTBInitParam param, OnMSTBInitResultListener listener)
    {
        _savedListener = listener;
        // The outcome arrives later through _onSTBInitResultListener, not as a return value.
        UDPService.initInstance(param.appContext, param.stbIP, _onSTBInitResultListener);
    }

    public void destroyMSTBOperation()
    {
        // Only stops UDP; the operation instances keep whatever setInstance last gave them, and
        // OnlineInitOperation is what switches them back.
        UDPService.destroyInstance();
    }

    private UDPService.OnSTBInitResultListener _onSTBInitResultListener = new UDPService.OnSTBInitResultListener() {
        @Override
        public void onSTBInitResult(boolean connected) {
            // Moves the result off whatever thread UDPService calls back on and onto
            // _mainThreadHandler's thread.
            Message msg = Message.obtain();
            msg.arg1 = connected ? 1 : 0;
            _mainThreadHandler.sendMessage(msg);
        }
    };
}
