/*
 * Holds one remote-control command string, null until it is assigned.
 */
package com.cynonex.common.game.data;

//遥控器
public class EvGameCtrl {
    public String ctrlCmd = null;
}
