package com.cynonex.common.Load.Core;

import android.os.Handler;
import android.os.Message;

/**
 * load core handler implement
 */
public class LoadHandler extends Handler {
    /**
     * Only calls the base Handler, so messages reaching this handler are ignored. Runnables posted
     * to it still run.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // nothing to do...
    }
}
