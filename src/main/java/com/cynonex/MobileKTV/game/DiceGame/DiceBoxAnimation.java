/*
 * Shakes an image with three child animations, two diagonal back-and-forth moves and a left-right
 * tilt, whose order is reshuffled at creation and before each repeat of the group. The page sets
 * the view on the group only, and onUpdateAnimation copies that view down to every child. Move
 * ranges are pixels derived from the screen density.
 */
package com.cynonex.MobileKTV.game.DiceGame;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationGroup;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DiceBoxAnimation extends EvAnimationGroup {

    @Override
    protected void onCreateAnimation() {
        super.onCreateAnimation();

        setSerial(true);
        setAutoUpdateChildAnimationCurve(true);
        setAutoUpdateChildAnimationDuration(true);
        setDuration(200);

        // At density 2.0, xRange is 20 px and yRange 6 px; the int cast truncates any fractional
        // result.
        int xRange = (int) (10 * EvUIKit.getScreenDensity());
        int yRange = (int) (3 * EvUIKit.getScreenDensity());
        // Tilt in each direction, so the swing runs from -5 to 5.
        int angle = 5;

        EvBasicAnimation ani = null;

        // 动画1 左上与右下之间平移
        ani = new EvBasicAnimation();
        addAnimation(ani);
        ani.translatePixelXFrom = -xRange;
        ani.translatePixelYFrom = -yRange;
        ani.translatePixelXTo = xRange;
        ani.translatePixelYTo = yRange;

        // Five repeats in reverse mode make the child swing back and forth instead of restarting
        // from its start point.
        ani.setRepeatCount(5);
        ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);

        // 动画2 左下与右上之间平移
        ani = new EvBasicAnimation();
        addAnimation(ani);
        ani.translatePixelXFrom = -xRange;
        ani.translatePixelYFrom = yRange;
        ani.translatePixelXTo = xRange;
        ani.translatePixelYTo = -yRange;

        ani.setRepeatCount(5);
        ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);

        // 动画3 左右旋转
        ani = new EvBasicAnimation();
        addAnimation(ani);
        ani.rotateZFrom = -angle;
        ani.rotateZTo = angle;

        ani.setRepeatCount(5);
        ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);

        // 设置整个动画组执行次数
        setRepeatCount(1);

        // 随机设置所有子动画顺序
        _randomChildAnimation();
    }

    @Override
    protected boolean onUpdateAnimation() {
        if (!super.onUpdateAnimation()) {
            return false;
        }

        // 给所有子动画设置图片动画容器
        for (int i = 0; i < getAnimationCount(); i++) {
            // Children are created without a view, so the group's view is pushed to each of them
            // on every update; a view set on the group later still reaches them.
            getAnimation(i).setViewToAnimate(getViewToAnimate());
        }

        return true;
    }

    @Override
    protected void onRepeatAnimation() {
        super.onRepeatAnimation();

        // 随机设置所有子动画顺序
        _randomChildAnimation();
    }

    // 动画执行次序打乱
    private void _randomChildAnimation() {
        // Copy the children first because removeAllAnimation empties the group's list.
        List<EvAnimation> tmpArray = new ArrayList<EvAnimation>();
        for (int i = 0; i < getAnimationCount(); i++) {
            tmpArray.add(getAnimation(i));
        }

        removeAllAnimation();

        Random rand = new Random();
        // Draw a random remaining child and append it; with three children the draws range over
        // 0..2, then 0..1, then only 0, so every order is possible.
        while (tmpArray.size() > 0) {
            int index = rand.nextInt(tmpArray.size());
            addAnimation(tmpArray.get(index));

            tmpArray.remove(index);
        }
    }

}
