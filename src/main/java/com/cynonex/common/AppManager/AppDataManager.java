/*
 * Holds one public boolean, bInitFlag, which starts false.
 */
package com.cynonex.common.AppManager;

public class AppDataManager {

    public boolean          bInitFlag = false;

    AppDataManager() {

    }
}
