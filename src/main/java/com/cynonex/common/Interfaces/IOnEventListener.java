/*
 * Callback taking one untyped event object; ImagePickerActivity uses it to learn that picking was
 * cancelled.
 */
package com.cynonex.common.Interfaces;

public interface IOnEventListener {
    public void onEvent(Object event);
}
