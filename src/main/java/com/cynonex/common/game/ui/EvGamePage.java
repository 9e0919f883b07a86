/*
 * Base game page that owns a remote game controller and acts as its delegate while the page is
 * alive. It subscribes in onCreate and unsubscribes in onDestroy, so results arrive only between
 * the two. Of the result callbacks, only the join result changes state: it stores the game id,
 * player id and nickname. The others just log when ENABLE_LOG is on.
 */
package com.cynonex.common.game.ui;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.common.game.EvGameRemoteController;
import com.cynonex.common.game.data.EvGameButtonDefine;
import com.cynonex.common.game.operation.EvGameCtrlOperation;
import com.cynonex.common.game.operation.EvGameExitOperation;
import com.cynonex.common.game.operation.EvGameJoinOperation;
import com.cynonex.common.game.operation.EvGameListOperation;
import com.cynonex.common.game.operation.EvGameStatusOperation;
import com.cynonex.common.game.operation.EvGameStopOperation;

public class EvGamePage extends AppPage implements EvGameRemoteController.EvGameRemoteControllerProtocol {

	public EvGamePage() {
		gameController = new EvGameRemoteController();
		// onCreateButtonDefine is an overridable hook called from the constructor. A subclass
		// override therefore runs before that subclass's own field initializers, and must not
		// depend on them.
		gameButtonDefine = onCreateButtonDefine();
		gameType = null;
		gameId = null;
		playerId = null;
		playerNickName = null;
	}

	protected final EvGameRemoteController gameController;

	protected final EvGameButtonDefine gameButtonDefine;
	
	protected String gameType;
	protected String gameId;
	protected String playerId;
	protected String playerNickName;
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase pageParam) {
		super.onCreate(pageParam);
		
		gameController.setGameDelegate(this);
	}
	
	@Override
	protected void onDestroy() {
		// The delegate is cleared before super.onDestroy so the controller stops calling back into
		// a page that is being torn down.
		gameController.setGameDelegate(null);
		super.onDestroy();
	}

	protected EvGameButtonDefine onCreateButtonDefine() {
		return new EvGameButtonDefine();
	}

	@Override
	public void onUpdateGameList(EvGameListOperation.EvGameListResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());	
	}

	@Override
	public void onUpdateGameStatus(EvGameStatusOperation.EvGameStatusResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());
	}

	@Override
	public void onJoinGameResult(EvGameJoinOperation.EvGameJoinResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());
		// These stay null until a join result arrives, and after that they hold the most recently
		// joined game's values.
		gameId = result.gameId;
		playerId = result.playerId;
		playerNickName = result.playerNickName;
	}

	@Override
	public void onStopGameResult(EvGameStopOperation.EvGameStopResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());
	}

	@Override
	public void onExitGameResult(EvGameExitOperation.EvGameExitResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());
	}

	@Override
	public void onCtrlGameResult(EvGameCtrlOperation.EvGameCtrlResult result) {
		if (ENABLE_LOG) EvLog.e(this.getClass().getSimpleName(), result.toString());
	}
	
	/**
	 * This flag is static, so it turns logging on or off for every game page instance at once.
	 */
	public static boolean ENABLE_LOG = false;
}
