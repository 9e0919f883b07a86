/*
 * Runs the dice game screen: it joins the dice game on resume, turns phone shakes into shake
 * commands with a box animation, and lets one button either join or open the dice. Joins go
 * through a Handler message, so gameController.joinGame runs on the handler's looper thread, and
 * onJoinGameResult sets mJoined, which drives the button label and the exit path. A ctrl result
 * with code 1 clears mJoined and rejoins. Pausing stops the animation and shake listening and
 * exits the game, so each resume joins afresh.
 */
package com.cynonex.MobileKTV.game.DiceGame;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.game.data.EvGameButtonDefine;
import com.cynonex.common.game.operation.EvGameCtrlOperation;
import com.cynonex.common.game.operation.EvGameExitOperation;
import com.cynonex.common.game.operation.EvGameJoinOperation;
import com.cynonex.common.game.operation.EvGameListOperation;
import com.cynonex.common.game.operation.EvGameStatusOperation;
import com.cynonex.common.game.operation.EvGameStopOperation;
import com.cynonex.common.game.ui.EvGamePage;
import com.cynonex.common.utils.ShakeListener;

public class EvGameDicePage extends EvGamePage {
    private final static String TAG = EvGameDicePage.class.getSimpleName();

    /**
     * Ctrl error code meaning the game has not started, which triggers a rejoin.
     */
    private static final int ERROR_CODE_NO_START = 1;

    /**
     * Sent as the join message payload; handleMessage ignores payloads that are not Strings.
     */
    private static final String GAME_TYPE_DICE = "1";
    private static final int MSG_JOIN_GAME = 180;

    private ShakeListener _shakeListener = null;
    private Button mButton = null;

    /**
     * Set only from join results and cleared when a ctrl result reports the game not started;
     * decides the button action, its label and whether exiting asks first.
     */
    private boolean mJoined = false;

    /**
     * Makes the play-game behaviour upload happen once per page instance, on the first handled
     * join message, however often the page resumes.
     */
    private boolean mNeedToUploadUserBehaviourData = true;

    private DiceBoxAnimation mDiceBoxAnimation = new DiceBoxAnimation();

    /**
     * When joined, the press stops the shake animation and sends the cancel button id, which opens
     * the dice; otherwise it requests a join.
     */
    private View.OnClickListener mOnClickBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mJoined) {
                mDiceBoxAnimation.stopAnimation();
                gameController.ctrlGame(gameId, playerId, gameButtonDefine.buttonCancel.buttonId);
            } else {
                joinGame();
            }
        }
    };

    @Override
    protected String getTitleText() {
        return "骰子游戏";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // Must be set before onResume, whose joinGame sends gameType as the message payload.
        gameType = GAME_TYPE_DICE;

        _shakeListener = new ShakeListener(getContext());
        // Shakes start the animation and send the shake button id whether or not the page has
        // joined; a not-started reply then leads to a rejoin in onCtrlGameResult.
        _shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                mDiceBoxAnimation.startAnimation();
                gameController.ctrlGame(gameId, playerId, gameButtonDefine.buttonShake.buttonId);
            }
        });

        // Created here so it exists before onResume calls joinGame, which uses mHandler without a
        // null check.
        mHandler = new Handler(mCallback);

        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        joinGame();
        _shakeListener.start();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        mDiceBoxAnimation.stopAnimation();
        gameController.exitGame(gameId, playerId);
        _shakeListener.stop();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        if (null != mHandler) {
            // Drops any queued join so gameController.joinGame is not called after the page is
            // destroyed.
            mHandler.removeMessages(MSG_JOIN_GAME);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyClick() {
        showExitDialog();
        return true;
    }

    @Override
    protected EvGameButtonDefine onCreateButtonDefine() {
        return new EvGameDiceButtonDefine();
    }

    @Override
    public void onUpdateGameList(EvGameListOperation.EvGameListResult result) {
        super.onUpdateGameList(result);
    }

    @Override
    public void onUpdateGameStatus(EvGameStatusOperation.EvGameStatusResult result) {
        super.onUpdateGameStatus(result);
    }

    @Override
    public void onJoinGameResult(EvGameJoinOperation.EvGameJoinResult result) {
        super.onJoinGameResult(result);
        // Any nonzero code counts as failure, and the button label is refreshed either way.
        if (0 != result.errorCode) {
            EvLog.w(TAG, "join game fail!!!");
            mJoined = false;
        } else {
            EvLog.i(TAG, "join game success!!!");
            mJoined = true;
        }
        refreshBtn();
    }

    @Override
    public void onStopGameResult(EvGameStopOperation.EvGameStopResult result) {
        super.onStopGameResult(result);
    }

    @Override
    public void onExitGameResult(EvGameExitOperation.EvGameExitResult result) {
        super.onExitGameResult(result);
    }

    @Override
    public void onCtrlGameResult(EvGameCtrlOperation.EvGameCtrlResult result) {
        super.onCtrlGameResult(result);
        if (0 != result.errorCode) {
            // Only code 1 is acted on; other failures leave mJoined unchanged.
            if (ERROR_CODE_NO_START == result.errorCode) {
                EvLog.i(TAG, "game not start, need to join game !!!");
                mJoined = false;
                refreshBtn();
                joinGame();
            }
        }
    }

    private Handler mHandler = null;
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            // Returning true marks the message handled; a join message with a missing or
            // non-String payload returns false.
            switch (msg.what) {
                case MSG_JOIN_GAME:
                    if (null == msg.obj || !(msg.obj instanceof String)) {
                        break;
                    }
                    String type = (String) msg.obj;
                    gameController.joinGame(type);
                    if (mNeedToUploadUserBehaviourData) {
                        UserBehaviourUtil.uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.InteractionPlayGame);
                        mNeedToUploadUserBehaviourData = false;
                    }
                    ret = true;
                    break;
                default:
                    ret = true;
                    break;
            }
            return ret;
        }
    };

    private void initPageView() {
        RelativeLayout layout = (RelativeLayout) View.inflate(getContext(), R.layout.game_dice_page, null);

        // 设置正文区域
        setContentView(layout);

        mButton = (Button) layout.findViewById(R.id.btn_open);
        mButton.setOnClickListener(mOnClickBtnListener);
        mButton.setBackgroundDrawable(GameUtil.getStateListDrawableForGameOpen());

        // 隐藏右侧按钮
        m_topView.getRightButton().setVisibility(View.GONE);
        // 隐藏底部按钮
        setBottomViewVisible(false);

        // 骰子盒动画
        ImageView boxImageView = (ImageView) layout.findViewById(R.id.imageBox);
        mDiceBoxAnimation.setViewToAnimate(boxImageView);

        // 按屏幕宽度适配宽高
        int realHeight = KTVTool.getScreenWidth() * 416 / 640;
        int realWidth = KTVTool.getScreenWidth() * 330 / 640;
        ((RelativeLayout.LayoutParams) boxImageView.getLayoutParams()).height = realHeight;
        ((RelativeLayout.LayoutParams) boxImageView.getLayoutParams()).width = realWidth;

        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    private void refreshBtn() {
        if (mJoined) {
            mButton.setText("开");
        } else {
            mButton.setText("加入游戏");
        }
    }

    /**
     * Queues the join instead of calling the controller directly, so every join passes through
     * handleMessage and its one-time behaviour upload.
     */
    private void joinGame() {
        Message msg = mHandler.obtainMessage(MSG_JOIN_GAME);
        msg.obj = gameType;
        mHandler.sendMessage(msg);
    }

    /**
     * Without a join the page closes at once; when joined a confirm dialog appears whose cancel
     * listener does nothing itself and whose confirm listener finishes the page.
     */
    private void showExitDialog() {
        if (!mJoined) {
            finish();
        } else {
            // 设置退出游戏对话框
            AppMessageBox mb = new AppMessageBox(getContext());
            mb.setTitleText("提示");
            mb.setContentText("确定退出骰子游戏？");
            mb.addButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            mb.addButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mb.show();
        }

    }

}
