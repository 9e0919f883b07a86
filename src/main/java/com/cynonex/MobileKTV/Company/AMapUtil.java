package com.cynonex.MobileKTV.Company;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.cynonex.EvFramework.util.EvToast;

/**
 * 地图工具.
 * 
 */
public class AMapUtil {

    /**
     * The map may be missing when the map fragment could not set it up; the user is told, and the
     * caller skips its map work.
     */
    public static boolean checkReady(Context context, AMap aMap) {
        if (aMap == null) {
            EvToast.show(context, "地图没有准备好");
            return false;
        }
        return true;
    }
}
