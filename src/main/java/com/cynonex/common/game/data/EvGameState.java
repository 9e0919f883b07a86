/*
 * Records which player is in which game, with a timestamp string and game info.
 */
package com.cynonex.common.game.data;

//游戏状态
public class EvGameState {
    public String gameId = null;
    public String playerId = null;
    public String timeStamp = null;

    public EvGameInfo gameInfo = null;
}
