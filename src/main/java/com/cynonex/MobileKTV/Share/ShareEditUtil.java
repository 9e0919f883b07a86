/*
 * Holds constants and helpers shared by the share-editing screens: loading-type codes, text length
 * limits, picture file-name prefixes, failure codes and parameter holders for record and company
 * shares. checkPicType renames a picture file so its extension matches the format that
 * EvPictureUtil reports, and getPicPrefixWithSrcSubType maps an EvShare data type to a file-name
 * prefix. UploadingHintView builds a full-screen dimmed overlay with hint text, a progress bar and
 * a cancel button that callers drive through show, hide, setHintText, setProgress and a cancel
 * listener.
 */
package com.cynonex.MobileKTV.Share;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvPictureUtil;

/**
 * 分享编辑功能中用于公用的数据
 * 定义了一些与分享编辑公用相关的数据
 */
public class ShareEditUtil
{
    public static final int LOAD_TYPE_UPLOAD_RECORD = 1;                ///< 用于上传录音的加载页面
    public static final int LOAD_TYPE_DOWNLOAD_PIC = 2;                  ///< 用于下载分享图片的加载页面

    /**
     * The limit with a URL is 40 characters larger than the limit without one.
     */
    public static final int LEN_MAX_WITHOUT_URL = 100;                   ///< 点评功能文本最大长度
    public static final int LEN_MAX_WITH_URL = 140;            ///< 点评功能文本最大显示长度
    public static final String LINK_URL_FOR_COMPANY_INFO = "http://m.karaoke-share.example/a"; 
    
    public static final String DEFAULT_SHARE_TEXT = "欢迎使用点歌软件，@点歌网，http://www.karaoke-share.example";
    
    /**
     * Prefixes for stored share pictures; getPicPrefixWithSrcSubType returns the company, record
     * and user-behaviour ones.
     */
    public static final String SHARE_COMPANY_PIC_PREFIX = "COMPANY_PIC_";
    public static final String SHARE_RECORD_PIC_PREFIX = "RECORD_PIC_";
    public static final String SHARE_SUNG_PIC_PREFIX = "SUNG_PIC_";
    public static final String SHARE_KTV_ROOM_PIC_PREFIX = "KTV_PIC_";
    public static final String SHARE_USER_BEHAVIOUR_PIC_PREFIX = "USER_BEHAVIOUR_PIC_"; 
    
    /**
     * 分享到第三方的编辑类型
     */
    public enum ShareSrcSubType
    {
        SRC_SUB_TYPE_COMPANY_PIC,         ///< 公司分享
        SRC_SUB_TYPE_KTV_ROOM_PIC,        ///< KTV包间分享
        SRC_SUB_TYPE_RECORD_PIC,           ///< 录音分享
        SRC_SUB_TYPE_MEMBER_DYNAMIC_PIC,   ///< 会员信息分享
        
        SRC_SUB_TYPE_NONE,            ///< 无效
    };
    
    //录音参数   
    public static class ShareRecordParam
    {
        /**
         * All fields start at -1, null or false until a caller fills the ones its share needs.
         */
        public int resId = -1;
        public String recordId = null;
        public String recordType = null;
        public boolean isShareSungRecord = false;
        public String songId = null;
        public String songName = null;
        public String songType = null;
        public String singerName =null;
        public String shareCode = null;
        public String score = null;
        public String compareCode = null;
        public String awid = null;
    }
    
    //公司参数
    public static class ShareCompanyParam
    {
        public String companyId = null;
        public String companyName = null;
    }
    
    /**
     * @brief 判断string是否为空
     * @param string 需要判断的string内容
     * @return true:非空  false:空
     */
    public static boolean isStringNotNull(String string) {
        // Only null and "" count as empty, so a string of spaces such as " " returns true.
        if((null != string) && (string.length() > 0)) {
            return true;
        }else{
            return false;
        }
    }
    
    // 检测并修改图片名称后缀，使其与图片实际格式一致
    public static String checkPicType(String filePath) {
        // Null or empty paths are returned unchanged without touching the file system.
        if ((filePath == null)||(filePath.length() == 0)) {
            return filePath;
        }
        
        int index = filePath.lastIndexOf('.');
        // The original type includes the dot, e.g. ".jpg" for "a.jpg".
        String orgFileType = filePath.substring(index);
        String realFileType = EvPictureUtil.getPicType(filePath);
        // When the picture type cannot be determined, the path and file are left as they are.
        if(realFileType == null) {
            return filePath;
        }else if(!orgFileType.equals(realFileType)) {
            // Keeps everything up to and including the last dot, appends the reported type, and
            // renames the file on disk before returning the new path.
            String destFilePath = filePath.substring(0, index + 1) + realFileType;
            EvFile.rename(filePath, destFilePath);
            return destFilePath;
        }
        return filePath;
    }
    
    /**
     *  @brief 根据srcsubtype获得存放分享图片的文件名前缀
     */
    public static String getPicPrefixWithSrcSubType(EvShare.ShareDataType subType) {
        // Any data type not matched below gets an empty prefix.
        String picPrefix = "";
        if (subType == EvShare.ShareDataType.SRC_TYPE_COMPANY_INFO) {
            picPrefix = ShareEditUtil.SHARE_COMPANY_PIC_PREFIX;
        } else if (subType == EvShare.ShareDataType.SRC_TYPE_RECORD) {
            picPrefix = ShareEditUtil.SHARE_RECORD_PIC_PREFIX;
        } else if (subType == EvShare.ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            picPrefix = ShareEditUtil.SHARE_USER_BEHAVIOUR_PIC_PREFIX;
        } 
        return picPrefix;
    }
    
    //用于上传图片等操作的等待框
    public static class UploadingHintView
    {
        public UploadingHintView(Context context)
        {
            init(context);
        }
        
        public void show()
        {
            // Only shows when hidden, so repeated calls are harmless.
            if(_floatingView.isShow() == false) {
                _floatingView.show();
            }
        }
        
        public boolean isShow()
        {
            // Guards against a missing floating view; show and hide have no such check.
            if(_floatingView == null) {
                return false;
            }
            
            return _floatingView.isShow();
        }
        
        public void hide()
        {
            // Only hides when showing, mirroring show.
            if(_floatingView.isShow()) {
                _floatingView.hide();
            }
        }
        
        public void setHintText(String text)
        {
            _hintText.setText(text);
        }
        
        public void setProgress(float progress)
        {
            _progressView.setProgress(progress);
        }
        
        public void setOnCancelClickListener(View.OnClickListener listener)
        {
            // The overlay does not hide on outside touches, so this listener is the user's way to
            // react to a cancel; it must call hide itself if the overlay should close.
            _cancelButton.setOnClickListener(listener);
        }
        
        private void init(Context context)
        {
            // Fills the screen and dims the background; setHideWhenTouchOutside(false) keeps the
            // overlay up until hide is called.
            _floatingView = new EvFloatingView(context);            
            _floatingView.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            _floatingView.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT); 
            _floatingView.setDimBackground(true);
            _floatingView.setHideWhenTouchOutside(false);
            
            RelativeLayout floatingViewContainer = new RelativeLayout(context);
            _floatingView.setContentView(floatingViewContainer);
            // Alpha 0x80 is 128 of 255, so roughly half-transparent black.
            floatingViewContainer.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
            
            LinearLayout mainContainer = new LinearLayout(context);
            
            RelativeLayout.LayoutParams lpTmp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A horizontal row centered in the overlay holds a vertical text-and-progress column
            // on the left and the cancel button on the right.
            lpTmp.addRule(RelativeLayout.CENTER_IN_PARENT);
            floatingViewContainer.addView(mainContainer,lpTmp);
            mainContainer.setOrientation(LinearLayout.HORIZONTAL);
            
            LinearLayout viewContainer = new LinearLayout(context);
            mainContainer.addView(viewContainer);
            viewContainer.setOrientation(LinearLayout.VERTICAL);
            
            _hintText = new TextView(context);
            viewContainer.addView(_hintText);
            
            _progressView = new EvProgressView(context);
            // The progress bar width is two thirds of EvUIKit.getScreenSize().
            viewContainer.addView(_progressView, new LinearLayout.LayoutParams((int) (EvUIKit.getScreenSize() * 2f / 3f), LinearLayout.LayoutParams.WRAP_CONTENT));
            
            _cancelButton = new EvButton(context);
            mainContainer.addView(_cancelButton);
            
            _cancelButton.setIcon(context.getResources().getDrawable(R.drawable.common_chacha));
            // Resource 0 clears the button background so only the icon shows.
            _cancelButton.setBackgroundResource(0);
           
            
            // Starts with a default sharing hint and zero progress until callers update them.
            setHintText("正在分享...");
            setProgress(0f);
        }
        
        private EvFloatingView _floatingView = null;
        private TextView _hintText = null;
        private EvProgressView _progressView = null;
        private EvButton _cancelButton = null;
    }
    
    // 获取分享文本失败
    public static final int FAIL_GET_SHARETEXT_ERROR = 4;
    // 用于显示第三方分享：分享参数不完全
    public static final int FAIL_SHARE_PARAM_ERROR = 5;
    // 用于显示第三方分享：无法分享的图片
    public static final int FAIL_SHARE_PIC_ERROR = 6;
    // 上传图片失败
    public static final int FAIL_UPLOAD_ERROR = 3;
    // 取消录音分享
    public static final int FAIL_SHARE_CANCEL = 7;
    // 录音分享过期
    public static final int FAIL_SHARE_EXPIREIN_ERROR = 8;
    // 生成二维码url参数不全
    public static final int FAIL_SHARE_PIC_REPLAYURL_ERR0R = 9;

}
