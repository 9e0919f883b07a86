/*
 * Wraps six game request operations (list, status, join, exit, stop and control) behind one
 * controller that forwards each result to a single delegate. The constructor builds every
 * operation and its observer once, so each public request method only fills a parameter object
 * from its operation and starts it with the matching observer. Results do not come back as return
 * values: each observer's listener casts the operation result to its specific type and hands it to
 * the matching protocol callback, or drops it when no delegate is set. Replacing the delegate
 * first stops all six operations.
 */
package com.cynonex.common.game;

import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.common.game.operation.EvGameCtrlOperation;
import com.cynonex.common.game.operation.EvGameCtrlOperation.EvGameCtrlParam;
import com.cynonex.common.game.operation.EvGameCtrlOperation.EvGameCtrlResult;
import com.cynonex.common.game.operation.EvGameExitOperation;
import com.cynonex.common.game.operation.EvGameExitOperation.EvGameExitParam;
import com.cynonex.common.game.operation.EvGameExitOperation.EvGameExitResult;
import com.cynonex.common.game.operation.EvGameJoinOperation;
import com.cynonex.common.game.operation.EvGameJoinOperation.EvGameJoinParam;
import com.cynonex.common.game.operation.EvGameJoinOperation.EvGameJoinResult;
import com.cynonex.common.game.operation.EvGameListOperation;
import com.cynonex.common.game.operation.EvGameListOperation.EvGameListParam;
import com.cynonex.common.game.operation.EvGameListOperation.EvGameListResult;
import com.cynonex.common.game.operation.EvGameStatusOperation;
import com.cynonex.common.game.operation.EvGameStatusOperation.EvGameStatusParam;
import com.cynonex.common.game.operation.EvGameStatusOperation.EvGameStatusResult;
import com.cynonex.common.game.operation.EvGameStopOperation;
import com.cynonex.common.game.operation.EvGameStopOperation.EvGameStopParam;
import com.cynonex.common.game.operation.EvGameStopOperation.EvGameStopResult;

public class EvGameRemoteController {
    // interface
    public interface EvGameRemoteControllerProtocol {
        /**
         * Receives the result of getGameList; the other five callbacks pair one-to-one with
         * requestGameStatus, joinGame, exitGame, stopGame and ctrlGame.
         */
        public void onUpdateGameList(EvGameListResult result);

        public void onUpdateGameStatus(EvGameStatusResult result);

        public void onJoinGameResult(EvGameJoinResult result);

        public void onExitGameResult(EvGameExitResult result);

        public void onStopGameResult(EvGameStopResult result);

        public void onCtrlGameResult(EvGameCtrlResult result);
    }

    // private member
    private EvGameRemoteControllerProtocol _gameDelegate = null;

    // game list
    private EvGameListOperation _gameListOperation = null;
    /**
     * Each observer is created once during construction and reused for every later request of its
     * kind, so repeated calls share one listener.
     */
    private EvOperationObserver _gameListObserver = null;

    // game status;
    private EvGameStatusOperation _gameStatusOperation = null;
    private EvOperationObserver _gameStatusObserver = null;

    // game join
    private EvGameJoinOperation _gameJoinOperation = null;
    private EvOperationObserver _gameJoinObserver = null;

    // game exit
    private EvGameExitOperation _gameExitOperation = null;
    private EvOperationObserver _gameExitObserver = null;

    // game stop
    private EvGameStopOperation _gameStopOperation = null;
    private EvOperationObserver _gameStopObserver = null;

    // game control
    private EvGameCtrlOperation _gameCtrlOperation = null;
    private EvOperationObserver _gameCtrlObserver = null;

    // life cycle
    public EvGameRemoteController() {
        // Must finish before any other method runs: every request method and stopAll dereference
        // the operations built here, which are null until then.
        init();
    }

    // public method
    public void setGameDelegate(EvGameRemoteControllerProtocol delegate) {
        // Stops every operation before the new delegate is stored, so requests started under the
        // old delegate are stopped before the swap; passing null is allowed and makes the
        // listeners drop all later results.
        stopAll();
        this._gameDelegate = delegate;

    }

    public EvGameRemoteControllerProtocol getGameDelegate() {
        return this._gameDelegate;
    }

    // 获取游戏列表
    public void getGameList() {
        // createParam returns a general type, so it is cast to the list parameter class of this
        // operation.
        EvGameListParam param = (EvGameListParam) _gameListOperation.createParam();
        param.startPos = 0;
        // Start position 0 and num -1 are fixed here, so callers cannot choose a range of the list
        // through this method.
        param.num = -1;
        // The result reaches the delegate through the listener of _gameListObserver, which calls
        // onUpdateGameList.
        _gameListOperation.start(param, _gameListObserver);
    }

    private void initGameListOperation() {
        _gameListOperation = new EvGameListOperation();
        _gameListObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {

                    @Override
                    public void onEvent(EvOperationData operationData) {
                        // A result arriving while no delegate is set is discarded, not queued for
                        // a later delegate.
                        if (_gameDelegate != null) {
                            // operationData.result is cast to the list result type; a null result
                            // reaches the delegate as null.
                            _gameDelegate.onUpdateGameList((EvGameListResult) operationData.result);
                        }
                    }
                });
    }

    // 请求游戏状态
    public void requestGameStatus(String gameId, String playerId) {
        EvGameStatusParam param = (EvGameStatusParam) _gameStatusOperation.createParam();
        param.gameId = gameId;
        param.playerId = playerId;
        // Both ids are passed as given, null included; the reply goes to onUpdateGameStatus.
        _gameStatusOperation.start(param, _gameStatusObserver);
    }

    private void initGameStatusOperation() {
        _gameStatusOperation = new EvGameStatusOperation();
        _gameStatusObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {

                    @Override
                    public void onEvent(EvOperationData operationData) {
                        if (_gameDelegate != null) {
                            _gameDelegate.onUpdateGameStatus((EvGameStatusResult) operationData.result);
                        }
                    }
                });

    }

    // 加入游戏
    public void joinGame(String gameType) {
        EvGameJoinParam param = (EvGameJoinParam) _gameJoinOperation.createParam();
        // Only the game type is sent, with no game or player id; the reply goes to
        // onJoinGameResult.
        param.gameType = gameType;
        _gameJoinOperation.start(param, _gameJoinObserver);
    }

    private void initGameJoinOperation() {
        // game join
        _gameJoinOperation = new EvGameJoinOperation();
        _gameJoinObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {

                    @Override
                    public void onEvent(EvOperationData operationData) {
                        if (_gameDelegate != null) {
                            _gameDelegate.onJoinGameResult((EvGameJoinResult) operationData.result);
                        }
                    }
                });
    }

    // 退出游戏
    public void exitGame(String gameId, String playerId) {
        EvGameExitParam param = (EvGameExitParam) _gameExitOperation.createParam();
        param.gameId = gameId;
        param.playerId = playerId;
        // Takes the same gameId and playerId pair as the status and stop requests; the reply goes
        // to onExitGameResult.
        _gameExitOperation.start(param, _gameExitObserver);
    }

    private void initGameExitOperation() {
        _gameExitOperation = new EvGameExitOperation();
        _gameExitObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {

                    @Override
                    public void onEvent(EvOperationData operationData) {
                        if (_gameDelegate != null) {
                            _gameDelegate.onExitGameResult((EvGameExitResult) operationData.result);
                        }
                    }
                });
    }

    // 停止游戏
    public void stopGame(String gameId, String playerId) {
        EvGameStopParam param = (EvGameStopParam) _gameStopOperation.createParam();
        param.gameId = gameId;
        param.playerId = playerId;
        // The reply goes to onStopGameResult through _gameStopObserver.
        _gameStopOperation.start(param, _gameStopObserver);
    }

    private void initGameStopOperation() {
        // game stop
        _gameStopOperation = new EvGameStopOperation();
        _gameStopObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {

                    @Override
                    public void onEvent(EvOperationData operationData) {
                        if (_gameDelegate != null) {
                            _gameDelegate.onStopGameResult((EvGameStopResult) operationData.result);
                        }
                    }
                });
    }

    // 控制游戏
    public void ctrlGame(String gameId, String playerId, int buttonCode) {
        EvGameCtrlParam param = (EvGameCtrlParam) _gameCtrlOperation.createParam();
        param.gameId = gameId;
        param.playerId = playerId;
        // The int code is sent as its decimal string, so buttonCode 7 becomes "7" and -1 becomes
        // "-1".
        param.ctrlCode = String.valueOf(buttonCode);
        // The reply goes to onCtrlGameResult through _gameCtrlObserver.
        _gameCtrlOperation.start(param, _gameCtrlObserver);

    }

    private void initGameCtrlOperation() {
        _gameCtrlOperation = new EvGameCtrlOperation();
        _gameCtrlObserver = _gameListOperation.createObserver(this, null,
                new EvOperationEventListener() {
                    @Override
                    public void onEvent(EvOperationData operationData) {
                        if (_gameDelegate != null) {
                            _gameDelegate.onCtrlGameResult((EvGameCtrlResult) operationData.result);
                        }
                    }
                });
    }

    // private method
    private void init() {
        // init game list operation
        initGameListOperation();
        // init game status operation
        initGameStatusOperation();
        // init game join
        initGameJoinOperation();
        // init game exit
        initGameExitOperation();
        // init game stop
        initGameStopOperation();
        // init game control
        initGameCtrlOperation();

    }

    /**
     * Calls stopAll on the six operations in the order they were built; within this class only
     * setGameDelegate calls it.
     */
    private void stopAll() {
        _gameListOperation.stopAll();
        _gameStatusOperation.stopAll();
        _gameJoinOperation.stopAll();
        _gameExitOperation.stopAll();
        _gameStopOperation.stopAll();
        _gameCtrlOperation.stopAll();
    }

}
