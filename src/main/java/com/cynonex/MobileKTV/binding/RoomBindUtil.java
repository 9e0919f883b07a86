/*
 * Binding helpers: checking and cleaning the MD5 text read from the database version file, hiding
 * the soft keyboard, and the work done after a successful room bind. That work requests company
 * info, starts bind timing and statistics, optionally uploads user tracks and starts song sync
 * with the box, uploads the avatar of a logged-in user, and checks the company UUID.
 */
package com.cynonex.MobileKTV.binding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomBindUtil {

    /**
     * Accepts one or more ASCII letters or digits; length is not checked, so any alphanumeric
     * string passes.
     */
    private static final Pattern MD5_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isValidMD5(String md5) {

        boolean ret = false;
        if (md5 == null || md5.length() == 0) {
            ret = false;
        } else {
            Matcher matcher = MD5_PATTERN.matcher(md5);
            ret = matcher == null ? false : matcher.matches();
        }

        return ret;
    }

    /**
     * Strips one leading and one trailing double quote: "\"ab12\"" gives "ab12". A lone "\"" gives
     * start 1 and end 0, and "\"\"" gives start 1 and end 1, so both return null. Null or empty
     * input is returned unchanged.
     */
    public static String removeInvalidCharsInMD5(String md5) {
        String ret = null;

        if (md5 == null || md5.length() == 0) {
            ret = md5;
        } else {
            int start = 0;
            int end = md5.length();
            if (md5.charAt(0) == '"') {
                start += 1;
            }
            if (md5.charAt(end - 1) == '"') {
                end -= 1;
            }
            if (start < end) {
                ret = md5.substring(start, end);
            }
        }

        return ret;
    }

    public static void hideSoftKeyBoard(Context context, EditText view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the view's window token with no flags; the context and the view must both be
        // non-null.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Default overload with box song sync enabled.
     */
    public static void processBindSuccess(Context context) {
        processBindSuccess(context, true);
    }

    public static void processBindSuccess(Context context, boolean stbSyncEnable) {

        // Steps run in order: company info request, bind timer, success statistics, optional sync,
        // avatar upload, then the company UUID check.
        RoomBindUtil.requestBindedCompanyInfo();

        // 开始计时
        UserBehaviourUtil.startBindTimer();

        // 统计绑定成功
        UserBehaviourUtil.onBindSuccess();

        // 包房绑定成功，则将用户针对歌曲的行为上传至服务器
        if (stbSyncEnable) {
            // stbSyncEnable gates both the user-track upload and the immediate song sync packet
            // plus the periodic sync timer.
            UserTrackManager.uploadUserTrackOnStbBindSuccess(context);

            // 绑定成功后，向包房发送歌曲同步消息
            StbSyncUtil.sendSyncSongPacket();
            StbSyncUtil.startSyncSongTimer();
        }

        // 已登录且本地头像文件存在，上传用户头像
        String filePath = EvAppState.getInstance().getCustomerState().getIconImgLocalPath();
        // The avatar is uploaded only for a logged-in user whose local icon file exists and
        // decodes to a bitmap.
        if (EvAppState.getInstance().getCustomerState().isLogin()
                && EvFile.isFileExistAndNotNull(filePath)) {
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            if(bm != null){
                new InteractionUtil.UploadPictureTask(context, bm, true, "4").start(null);
            }
        }

        // 查询下company uuid 是否存在
        EvAppState.getInstance().getStbState().CheckCompanyUUID();

    }

    private static void requestBindedCompanyInfo(){
        String companyCode =  EvAppState.getInstance().getStbState().getCompanyCode();

        EvLog.i("request company info , companyCode -- " + companyCode);
        RequestParam param = new RequestParam();
        // Message "D016" carries the current company code under "companycode"; the response is
        // handled through DataProxy.
        param.mMsgID = "D016";
        param.exMsg = "HomeActivity";
        param.mRequestMap.put("companycode", companyCode);
        DataProxy.getInstance().requestData(param);
    }

}
