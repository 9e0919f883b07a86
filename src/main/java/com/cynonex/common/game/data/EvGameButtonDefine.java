/*
 * Builds the fixed table of fourteen game buttons, each a separate EvGameButtonInfo held in a
 * final field and filled in by the constructor. Ids run 1 to 14 in the order they are assigned in
 * the constructor, not the order the fields are declared: up, down, left and right get 7, 8, 9 and
 * 10, although the fields are declared left, up, right, down. Each button's name and meaning are
 * set to the same text.
 */
package com.cynonex.common.game.data;

public class EvGameButtonDefine {
    /**
     * The references are final, but the EvGameButtonInfo fields stay public and mutable, so a
     * caller can change an id or name after construction.
     */
    public final EvGameButtonInfo buttonStart = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonPause = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonContinue = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonOK = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonCancel = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonShake = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonLeft = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonUp = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonRight = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonDown = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonCustom1 = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonCustom2 = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonCustom3 = new EvGameButtonInfo();

    public final EvGameButtonInfo buttonCustom4 = new EvGameButtonInfo();

    /**
     * Each new instance gets its own fourteen button objects, so changing one instance's buttons
     * leaves other instances untouched.
     */
    public EvGameButtonDefine() {
        super();
        // The fourteen ids are distinct, so a single int picks out exactly one button of this
        // table.
        buttonStart.buttonId = 1;
        buttonStart.buttonName = "开始";
        buttonStart.buttonMeaning = "开始";

        buttonPause.buttonId = 2;
        buttonPause.buttonName = "暂停";
        buttonPause.buttonMeaning = "暂停";

        buttonContinue.buttonId = 3;
        buttonContinue.buttonName = "继续";
        buttonContinue.buttonMeaning = "继续";

        buttonOK.buttonId = 4;
        buttonOK.buttonName = "确定";
        buttonOK.buttonMeaning = "确定";

        buttonCancel.buttonId = 5;
        buttonCancel.buttonName = "取消";
        buttonCancel.buttonMeaning = "取消";

        buttonShake.buttonId = 6;
        buttonShake.buttonName = "摇晃";
        buttonShake.buttonMeaning = "摇晃";

        buttonUp.buttonId = 7;
        buttonUp.buttonName = "上";
        buttonUp.buttonMeaning = "上";

        buttonDown.buttonId = 8;
        buttonDown.buttonName = "下";
        buttonDown.buttonMeaning = "下";

        buttonLeft.buttonId = 9;
        buttonLeft.buttonName = "左";
        buttonLeft.buttonMeaning = "左";

        buttonRight.buttonId = 10;
        buttonRight.buttonName = "右";
        buttonRight.buttonMeaning = "右";

        buttonCustom1.buttonId = 11;
        buttonCustom1.buttonName = "自定义1";
        buttonCustom1.buttonMeaning = "自定义1";

        buttonCustom2.buttonId = 12;
        buttonCustom2.buttonName = "自定义2";
        buttonCustom2.buttonMeaning = "自定义2";

        buttonCustom3.buttonId = 13;
        buttonCustom3.buttonName = "自定义3";
        buttonCustom3.buttonMeaning = "自定义3";

        buttonCustom4.buttonId = 14;
        buttonCustom4.buttonName = "自定义4";
        buttonCustom4.buttonMeaning = "自定义4";

    }

}
