/*
 * Gathers sharing helpers: plain holders for the record or company being shared and for the
 * outcome of a share, numeric failure and load codes, text and link constants, and picture
 * filename prefixes chosen by source subtype. getPicType finds a picture's format from its leading
 * bytes, and checkPicType uses that result to rename a file whose extension differs from the
 * detected format. UploadingHintView builds a dimmed full-screen floating overlay with a hint
 * line, a progress bar and a cancel button. Callers set its text, progress and cancel listener,
 * then toggle it with show and hide. The static methods keep no state between calls.
 */
package com.cynonex.CommonUI.page.Share;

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
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.R;
import com.cynonex.common.utils.EvFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareEditUtil {

    /**
     * Carries the fields that describe a record to share; every field starts unset (-1, null or
     * false), so callers fill only the ones that apply.
     */
    public static class ShareRecordParam {
        public int resId = -1;
        public String recordId = null;
        public String recordType = null;

        public boolean isShareSungRecord = false;
        public String songId = null;
        public String songName = null;
        public String singerName = null;

        public String shareCode = null;
        public String score = null;
        public String compareCode = null;
    }
    
    public static class ShareCompanyParam {
        public String companyId = null;
        public String companyName = null;
    }

    /**
     * Starts as a failed share with no weibo type, so a result that is never filled in reads as a
     * failure.
     */
    public static class ShareResult {
        public boolean isSuccess = false;
        public EvShare.ShareWeiboType weiboType = EvShare.ShareWeiboType.WEIBO_TYPE_NONE;
        public EvShare.ShareErrorType errorType = EvShare.ShareErrorType.ERROR_SHARE_FAIL;
    }
    
    public static final int FAIL_UPLOAD_ERROR = 3;
    public static final int FAIL_GET_SHARETEXT_ERROR = 4;
    public static final int FAIL_SHARE_PARAM_ERROR = 5;
    public static final int FAIL_SHARE_PIC_ERROR = 6;
    public static final int FAIL_SHARE_CANCEL = 7;
    
    public static final int LOAD_TYPE_UPLOAD_RECORD = 1;
    public static final int LOAD_TYPE_DOWNLOAD_PIC = 2;
    
    public static final int LEN_MAX_WITHOUT_URL = 100;
    public static final int LEN_MAX_WITH_URL = 140;
    public static final String DEFAULT_SHARE_TEXT = "欢迎使用乐唱软件，@乐唱网，http://www.sharesite.example";
    
    public static final String WEIBO_TYPE_FOR_DC_SINA = "0";
    public static final String WEIBO_TYPE_FOR_DC_TENCENT = "1";
    public static final String WEIBO_TYPE_FOR_DC_RENREN = "2";
    public static final String WEIBO_TYPE_FOR_DC_DOUBAN = "3";
    public static final String KTVME_NAME_LINK = "@乐唱网";
    public static final String KTVME_LINK_FOR_QQ_WEIBO = "@shareapp001";
    
    public static final String SHARE_RECORD_PIC_PREFIX = "RECORD_PIC_";
    public static final String SHARE_KTV_ROOM_PIC_PREFIX = "KTV_PIC_";
    public static final String SHARE_COMPANY_PIC_PREFIX = "COMPANY_PIC_";
    
    public enum ShareSrcSubType {
        SRC_SUB_TYPE_COMPANY_PIC,
        SRC_SUB_TYPE_KTV_ROOM_PIC,
        SRC_SUB_TYPE_RECORD_PIC,
        SRC_SUB_TYPE_NONE,
    }
    
    /**
     * Maps a subtype to its filename prefix, e.g. SRC_SUB_TYPE_KTV_ROOM_PIC gives "KTV_PIC_";
     * SRC_SUB_TYPE_NONE, or a null subtype, matches no branch and yields an empty string.
     */
    public static String getPicPrefixWithSrcSubType(ShareSrcSubType subType) {
        String prefix = "";
        if (subType == ShareSrcSubType.SRC_SUB_TYPE_COMPANY_PIC) {
            prefix = SHARE_COMPANY_PIC_PREFIX;
        } else if (subType == ShareSrcSubType.SRC_SUB_TYPE_KTV_ROOM_PIC) {
            prefix = SHARE_KTV_ROOM_PIC_PREFIX;
        } else if (subType == ShareSrcSubType.SRC_SUB_TYPE_RECORD_PIC) {
            prefix = SHARE_RECORD_PIC_PREFIX;
        }
        return prefix;
    }
    
    /**
     * True only for a non-null string of at least one character; both null and "" give false.
     */
    public static boolean isStringNotNull(String str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Finds an image format from the file's first bytes rather than its name; returns null when
     * the file cannot be opened or read, or when no known signature matches.
     */
    public static String getPicType(String file_path) {
        String type = null;
        FileInputStream fis = null;
        
        try {
            fis = new FileInputStream(file_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return type;
        }

        // Only the first four bytes are examined; a short read leaves the later slots at zero, so
        // a tiny file can match only the two- and three-byte signatures.
        byte[] header = new byte[16];

        try {
            fis.read(header);
        } catch (IOException e) {
            e.printStackTrace();
            return type;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (header[0] == 'B' && header[1] == 'M') {
            type = "bmp";
        } else if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
            type = "gif";
        } else if (header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            type = "png";
        } else if ((header[0] == (byte) 0xFF) && (header[1] == (byte) 0xD8)) {
            type = "jpg";
        }

        return type;
    }

    /**
     * Returns the name unchanged when it is null or empty, has no dot, or its content matches no
     * known format; otherwise it may rename the file on disk so the extension fits the detected
     * type, and returns the new path.
     */
    public static String checkPicType(String plainFilename) {
        if (plainFilename == null || plainFilename.length() == 0) {
            return plainFilename;
        }

        int position = plainFilename.lastIndexOf('.');
        if (position < 0) {
            return plainFilename;
        }
        // Extension including its dot, e.g. ".tmp" for "a/b.tmp".
        String plain = plainFilename.substring(position);

        String newType = getPicType(plainFilename);

        if (newType != null) {
            if (!plain.equals(newType)) {
                // Keeps everything up to and including the last dot, so "a/b.tmp" detected as png
                // becomes "a/b.png".
                String filename = plainFilename.substring(0, position + 1) + newType;
                EvFile.rename(plainFilename, filename);
                return filename;
            }
        }

        return plainFilename;
    }

    /**
     * Overlay shown while a share is in progress: build it once with a Context, then drive it
     * through setHintText, setProgress and a cancel listener between show and hide.
     */
    public static class UploadingHintView {
        private EvFloatingView _floatingView = null;
        private TextView _hintText = null;
        private EvProgressView _progressView = null;
        private EvButton _cancelButton = null;

        public UploadingHintView(Context context) {
            init(context);
        }

        /**
         * Checks isShow first so that repeated calls do not show the floating view again.
         */
        public void show() {
            if (!_floatingView.isShow()) {
                _floatingView.show();
            }
        }

        /**
         * Likewise hides the view only when it is currently shown.
         */
        public void hide() {
            if (_floatingView.isShow()) {
                _floatingView.hide();
            }
        }

        public void setHintText(String text) {
            _hintText.setText(text);
        }

        public void setProgress(float progress) {
            _progressView.setProgress(progress);
        }

        public void setOnCancelClickListener(View.OnClickListener listener) {
            _cancelButton.setOnClickListener(listener);
        }

        /**
         * Builds the view tree; each field must be assigned before the setters use it, which is
         * why the initial hint and progress are set last.
         */
        private void init(Context context) {
            _floatingView = new EvFloatingView(context);
            _floatingView.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            _floatingView.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            _floatingView.setDimBackground(true);
            // Touches outside do not dismiss the overlay, so it stays up until hide is called.
            _floatingView.setHideWhenTouchOutside(false);

            RelativeLayout floatingViewContainer = new RelativeLayout(context);
            _floatingView.setContentView(floatingViewContainer);
            // Alpha 128 out of 255 gives a roughly half-transparent black backdrop over the whole
            // screen.
            floatingViewContainer.setBackgroundColor(Color.argb(128, 0, 0, 0));

            LinearLayout mainContainer = new LinearLayout(context);
            RelativeLayout.LayoutParams lpTmp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centers the row holding the text-and-progress column and the cancel button inside
            // the full-screen container.
            lpTmp.addRule(RelativeLayout.CENTER_IN_PARENT);
            floatingViewContainer.addView(mainContainer, lpTmp);
            mainContainer.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout viewContainer = new LinearLayout(context);
            mainContainer.addView(viewContainer);
            viewContainer.setOrientation(LinearLayout.VERTICAL);

            _hintText = new TextView(context);
            viewContainer.addView(_hintText);

            _progressView = new EvProgressView(context);
            // The progress bar is two thirds as wide as the value from EvUIKit.getScreenSize(),
            // truncated to an int.
            viewContainer.addView(_progressView, new LinearLayout.LayoutParams((int)(EvUIKit.getScreenSize() * 2.0f / 3.0f), LinearLayout.LayoutParams.WRAP_CONTENT));

            _cancelButton = new EvButton(context);
            // Added to the horizontal row after the column, so the cancel button sits to the right
            // of the text and progress bar.
            mainContainer.addView(_cancelButton);
            _cancelButton.setBackgroundResource(R.drawable.common_chacha);

            setHintText("正在分享...");
            setProgress(0.0f);
        }
    }
}
