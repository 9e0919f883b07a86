/*
 * Plain holder for one button's numeric id, display name and meaning.
 */
package com.cynonex.common.game.data;

public class EvGameButtonInfo {
    public int buttonId = 0;
    public String buttonName = null;
    public String buttonMeaning = null;
}
