/*
 * Drop-down animation that runs two child translations one after the other on the group's view: a
 * fall from translateY -1 past rest to 0.08 with ease-out, then a short linear move starting from
 * 0.08, over 200 ms in all.
 */
package com.cynonex.MobileKTV.utils;

import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationGroup;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

public class EvAniOfDropDown extends EvAnimationGroup {
    private final static float _EvAniOfDropDown_bouncePercent = 0.08f;
    private final static float _EvAniOfDropDown_bounceDurationPercent= 0.1f;
    private final static long _EvAniOfDropDown_duration = 200;

    
    @Override
    protected boolean onUpdateAnimation() {
        if(super.onUpdateAnimation())
        {
            for(int i=0;i<getAnimationCount();i++)
            {
                EvAnimation animation = getAnimation(i);
                animation.setViewToAnimate(getViewToAnimate());
            }
            // The group's duration is split 90/10 between the children, so the default 200 ms
            // gives 180 ms for the fall and 20 ms for the bounce; indices 0 and 1 rely on the
            // order onCreateAnimation adds them.
            getAnimation(0).setDuration((long) (getDuration()*(1-_EvAniOfDropDown_bounceDurationPercent)));
            getAnimation(1).setDuration((long) (getDuration()*_EvAniOfDropDown_bounceDurationPercent));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreateAnimation() {
        super.onCreateAnimation();
        setSerial(true);
        setDuration(_EvAniOfDropDown_duration);
        setAutoUpdateChildAnimationCurve(false);
        setAutoUpdateChildAnimationDuration(false);
        EvBasicAnimation translateY1 = new EvBasicAnimation();
        addAnimation(translateY1);
        translateY1.translateYFrom = -1;
        translateY1.translateYTo = _EvAniOfDropDown_bouncePercent;
        translateY1.setCurve(EvAnimation.EvAnimationCurve.EaseOut);
        
        EvBasicAnimation translateY2 = new EvBasicAnimation();
        addAnimation(translateY2);
        translateY2.translateYFrom = _EvAniOfDropDown_bouncePercent;
        translateY2.setCurve(EvAnimation.EvAnimationCurve.Linear);
    }
}
