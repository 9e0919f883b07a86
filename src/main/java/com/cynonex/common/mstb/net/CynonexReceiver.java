/*
 * Android broadcast receiver whose onReceive accepts every intent and does nothing with it.
 */
package com.cynonex.common.mstb.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CynonexReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
