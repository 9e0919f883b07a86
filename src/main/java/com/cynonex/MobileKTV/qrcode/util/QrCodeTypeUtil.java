/*
 * Static checks built on EvRoomBindCode for classifying a scanned code.
 */
package com.cynonex.MobileKTV.qrcode.util;

import com.cynonex.common.net.RoomBind.EvRoomBindCode;

public class QrCodeTypeUtil {
    /**
     * Null or empty input returns false before reaching EvRoomBindCode.isValidWithHead; isBindCode
     * has no such guard.
     */
    public static boolean isBindCodeWithHead(String bindCode) {
        if (null == bindCode || bindCode.length() == 0) {
            return false;
        }

        return EvRoomBindCode.isValidWithHead(bindCode);
    }

    public static boolean isBindCode(String bindCode) {
        return EvRoomBindCode.isValid(bindCode);
    }

    public static boolean isRecordShareCode(String shareCode) {
        return false;
    }
}
