/*
 * Contract for components that report and move to a current virtual step.
 */
package com.cynonex.MobileKTV.intonation.view;

public interface VirtualStepProtocol
{
    static final long Max = Long.MAX_VALUE;
    long getCurVirtualStep();
    void updateToVirtualStep(long virtualStep);
}
