/*
 * Holds a game's name and type; toString renders them as <name(type)>, printing null for unset
 * fields.
 */
package com.cynonex.common.game.data;

public class EvGameInfo {
    public String gameName = null;
    public String gameType = null;

    public String toString() {
        return String.format("<%s(%s)>", gameName, gameType);

    }
}
