/*
 * Empty class whose package-private constructor lets only this package, such as AppManager, create
 * it.
 */
package com.cynonex.common.AppManager;

public class AppPageManager {

    AppPageManager() {

    }
}
