/*
 * Gives the shared game buttons dice meanings: OK and shake both mean shaking the dice, cancel
 * means opening them.
 */
package com.cynonex.MobileKTV.game.DiceGame;

import com.cynonex.common.game.data.EvGameButtonDefine;

public class EvGameDiceButtonDefine extends EvGameButtonDefine {

    public EvGameDiceButtonDefine() {
        buttonOK.buttonMeaning = "摇骰子";
        buttonCancel.buttonMeaning = "开骰子";
        buttonShake.buttonMeaning = "摇骰子";
    }

}
