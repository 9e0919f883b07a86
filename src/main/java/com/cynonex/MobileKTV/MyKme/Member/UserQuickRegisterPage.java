/*
 * Registers a new account from a nickname, login name, password and optional avatar. Tapping the
 * avatar offers gallery or camera. Either result goes through a 1:1 crop intent that returns a
 * 180x180 bitmap, shown rounded. The register click checks minimum lengths and blocks repeats with
 * isLoading. If an avatar exists it is uploaded first through HttpUploadManager and the returned
 * file id is kept. Registration request D100 is then sent through DataProxy, with no avatar id if
 * none was picked or the upload failed. While the page is resumed, mDataListener takes the reply;
 * on success it saves the credentials and customer state, marks the user logged in and finishes
 * the page.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.Load.ImageLoad.EvImageBitmapConverter;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvInputMethodManager;
import com.cynonex.common.utils.EvStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserQuickRegisterPage extends AppPage {
    /**
     * Request codes for startActivityForResult, letting mOnPageControllerResultListener tell
     * gallery, camera and crop results apart.
     */
    public static final int IMAGE_REQUEST_CODE = 0xff01;
    public static final int CAMERA_REQUEST_CODE = 0xff02;
    public static final int CROP_IMAGE_REQUEST_CODE = 0xff03;
    public static final int ICON_ROUND_RADIAN = 4;
    /**
     * Camera output file under EvFilePath.getFileStorageDir(). The capture intent and the
     * camera-result branch both rebuild this same path.
     */
    public static final String IMAGE_FILE_NAME = "userIcon.jpg";

    /**
     * Minimums are checked only in the register click handler. Maximums are enforced while typing
     * by LengthFilter, and the nickname field also uses USER_NAME_LENGTH_MAX.
     */
    private static final int USER_NAME_LENGTH_MIN = 6;
    private static final int USER_NAME_LENGTH_MAX = 20;

    private static final int PASSWORD_LENGTH_MIN = 6;
    private static final int PASSWORD_LENGTH_MAX = 20;

    private Context mContext;
    private Activity mActivity;

    private ImageView mRegisterUserIcon;
    private TextView mRegisterUserNotice;
    private EditText mRegisterUserName;
    private EditText mRegisterPasswd;
    private EditText mRegisterUserNickName;
    private Button mRegister;

    /**
     * Set true on a valid register click and cleared only when the D100 reply arrives, so further
     * clicks in between return early.
     */
    private boolean isLoading = false;
    /**
     * Cropped avatar. When it is non-null, the register click uploads it before handleRegister
     * runs.
     */
    private Bitmap mUserIconBm = null;
    /**
     * Set to the upload's result.msg on success and to null on upload error, then sent as
     * "fileid". It stays null when no avatar was chosen.
     */
    private String mFileId = null;

    private String mUserNickName;
    private String mUserName;
    /**
     * Filled in handleRegister and written to EvCustomerState only after a successful D100 reply.
     * This holds the MD5 digest, not the password.
     */
    private String mPasswdDigest;


	@Override
	protected String getTitleText() {
		// Uses the caller's title when one was passed and non-empty, otherwise the default.
		return (null != mParam) && !TextUtils.isEmpty(mParam.pageTitle) ? mParam.pageTitle
				: "注册";
	}

    /*responses for AppPageController*/
    private EvPageControllerBase.OnPageControllerResultListener mOnPageControllerResultListener = new EvPageControllerBase.OnPageControllerResultListener() {
        @Override
        public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
            // Cancelled results are ignored for all three request codes.
            if (Activity.RESULT_CANCELED != resultCode) {
                switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera wrote its image to the EXTRA_OUTPUT file, so the result intent's
                    // data is not read. The same path is rebuilt and handed to the crop step.
                    if (EvFilePath.getSDCardDir() != null) {
                        File tempFile = new File(EvFilePath.getFileStorageDir(), IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        EvToast.show(getOwnerController(), "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_LONG);
                    }
                    break;
                case CROP_IMAGE_REQUEST_CODE:
                    if (data != null) {
                        // The crop intent was sent with return-data true, so the cropped bitmap
                        // comes back in the "data" extra.
                        Bundle extras = data.getExtras();
                        mUserIconBm = extras.getParcelable("data");
                        mRegisterUserIcon.setImageBitmap(EvImageBitmapConverter.toRoundBitmap(mUserIconBm));
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    //控制注册按钮是否可点击
    private TextWatcher mRegisterTextChangeListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Shared by the login name and password fields. checkInputText may first delete the last
        // character, and that edit fires this watcher again. The button is then enabled only when
        // all three trimmed fields are non-empty, whatever their lengths.
        public void afterTextChanged(Editable s) {
            checkInputText(s);
            String nickname = mRegisterUserNickName.getText().toString().trim();
            String username = mRegisterUserName.getText().toString().trim();
            String password = mRegisterPasswd.getText().toString().trim();
            if (EvStringUtil.isEmpty(nickname) || EvStringUtil.isEmpty(username) || EvStringUtil.isEmpty(password)) {
                mRegister.setEnabled(false);
            } else {
                mRegister.setEnabled(true);
            }
        }
    };

    private TextWatcher mNickNameTextChangeListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Same enable rule as mRegisterTextChangeListener, but without the character check, so the
        // nickname accepts any characters.
        public void afterTextChanged(Editable s) {

            String nickname = mRegisterUserNickName.getText().toString().trim();
            String username = mRegisterUserName.getText().toString().trim();
            String password = mRegisterPasswd.getText().toString().trim();
            if (EvStringUtil.isEmpty(nickname) || EvStringUtil.isEmpty(username) || EvStringUtil.isEmpty(password)) {
                mRegister.setEnabled(false);
            } else {
                mRegister.setEnabled(true);
            }

        }
    };

    private View.OnClickListener mRegisterIconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSelectGetIconTypeDialog();
        }
    };

    private View.OnClickListener mRegisterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lengths here are untrimmed, while the enable check trimmed. For example, a
            // 5-character login name leaves the button enabled but fails here with a toast.
            final int len1 = mRegisterUserName.getText().length();
            final int len2 = mRegisterPasswd.getText().length();
            if (len1 < USER_NAME_LENGTH_MIN) {
                EvToast.show(mContext, "登录帐号需要6到20位字母或数字");
            } else if (len2 < PASSWORD_LENGTH_MIN) {
                EvToast.show(mContext, "登录密码需要6到20位字母或数字");
            } else {
                if (isLoading) {
                    EvLog.i("UserQuickRegisterPage", "isloading");
                    return;
                }
                showHintView(R.string.UserQuickRegisterPage_hintText);
                isLoading = true;
                // With an avatar, handleRegister runs from the upload callback. Without one, it
                // runs at once.
                if (null != mUserIconBm) {
                    updateMemberHeadPortrait();
                } else {
                    handleRegister();
                }
            }
        }
    };

    /**
     * Optional page input. pageTitle overrides the title and pageNotice replaces the notice text.
     */
    public static class UserQuickRegisterPageParam extends AppPage.AppPageParam {
        public String pageTitle = null;
        public String pageNotice = null;

        public UserQuickRegisterPageParam(int initTabIndex) {
            super(initTabIndex);
        }
    }

    public UserQuickRegisterPageParam mParam = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // Any other param type leaves mParam null, so the default title and notice are used.
        if (param instanceof UserQuickRegisterPageParam) {
            mParam = (UserQuickRegisterPageParam) param;
        }

        mContext = this.getContext();
        mActivity = this.getOwnerController();

        setBottomViewVisible(false);

        setContentView(R.layout.user_quick_register_page);
        mRegisterUserIcon = (ImageView) findViewById(R.id.register_user_icon);
        mRegisterUserIcon.setOnClickListener(mRegisterIconOnClickListener);
        mRegisterUserNotice = (TextView) findViewById(R.id.register_notice);
        if (mParam != null && !TextUtils.isEmpty(mParam.pageNotice)) {
            mRegisterUserNotice.setText(mParam.pageNotice);
        }

        mRegisterUserNickName = (EditText) findViewById(R.id.register_user_nickname);
        mRegisterUserNickName.addTextChangedListener(mNickNameTextChangeListener);
        mRegisterUserNickName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(USER_NAME_LENGTH_MAX) });

        mRegisterUserName = (EditText) findViewById(R.id.register_username);
        mRegisterUserName.addTextChangedListener(mRegisterTextChangeListener);
        mRegisterUserName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(USER_NAME_LENGTH_MAX) });

        mRegisterPasswd = (EditText) findViewById(R.id.register_password);
        mRegisterPasswd.addTextChangedListener(mRegisterTextChangeListener);
        mRegisterPasswd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH_MAX) });

        mRegister = (Button) super.findViewById(R.id.register);
        mRegister.setOnClickListener(mRegisterOnClickListener);

        // Stays disabled until a watcher sees all three fields non-empty.
        mRegister.setEnabled(false);

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        mRegisterUserNickName.requestFocus();
        EvInputMethodManager.showInputMethod(mContext);

        // Paired with the removal in onPause, so the D100 reply is handled only while the page is
        // resumed.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before the base class tears the page down.
        EvInputMethodManager.hideInputMethod(mActivity);
        super.onDestroy();
    }

    /*select icon manager*/
    private void showSelectGetIconTypeDialog() {
        new AlertDialog.Builder(getOwnerController())
                .setTitle("设置头像")
                .setItems(new String[] { "选择本地图片", "拍照" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of the items array: 0 picks from the gallery, 1
                        // takes a photo.
                        switch (which) {
                        case 0:
                            Intent intentFromGallery = new Intent();
                            intentFromGallery.setType("image/*"); // 设置文件类型
                            intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE,
                                    mOnPageControllerResultListener);
                            break;
                        case 1:
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT is added only when an SD card is present. Without one
                            // the camera still starts, and the camera-result branch shows the
                            // storage toast instead of cropping.
                            if (EvFilePath.getSDCardDir() != null) {
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(EvFilePath.getFileStorageDir(), IMAGE_FILE_NAME)));
                            }
                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE,
                                    mOnPageControllerResultListener);
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void startPhotoZoom(Uri uri) {
        EvLog.w("UserQuickRegisterPage", uri.getPath());
        // Asks the system crop activity for a square crop scaled to 180x180, returned inline as a
        // bitmap rather than written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE, mOnPageControllerResultListener);
    }

    /*update member head portrait manager*/
    private void updateMemberHeadPortrait() {
       

        if (null != mUserIconBm) {
        	
        	 final Context context = this.getOwnerController();
        	
        	
            HttpUploadManager.getInstance().uploadMemberHeaderPortrait(bitmap2BytesJPEG(mUserIconBm), "jpg", true,
                    new IOnLoadListener() {
                        @Override
                        public void onLoad(BaseLoadResult result) {
                            // Both outcomes go on to registration. On error, mFileId is cleared
                            // and a failure toast shows first. Statuses other than Complete and
                            // Error do nothing.
                            if (result.status == LoadStatus.LoadStatus_Complete) {
                                mFileId = result.msg;
                                hideHintView();
                                handleRegister();
                            } else if (result.status == LoadStatus.LoadStatus_Error) {
                            	mFileId = null;
                                hideHintView();
                               
                                EvToast.show(context, R.string.UserQuickRegisterPage_submitFailure, EvToast.LENGTH_SHORT);
                                handleRegister();
                            }
                        }
                    });
        }
    }

    /**
     * Compresses at JPEG quality 100 into memory and returns the bytes that the upload sends.
     */
    public byte[] bitmap2BytesJPEG(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /*check the editText input*/
    private void checkInputText(Editable s) {
        // Looks only at the last character. It keeps ASCII digits (48–57), upper-case letters
        // (65–90) and lower-case letters (97–122). Any other last character, such as "_" (95) in
        // "abc_", triggers a toast and is deleted.
        final String temp = s.toString();
        if (temp.length() > 0) {
        	
        	String tem = temp.substring(temp.length() - 1, temp.length());
        
            int mid = tem.toCharArray()[0];
            if ((mid > 47 && mid < 58) || (mid > 64 && mid < 91) || (mid > 96 && mid < 123)) {
               

            } else {
                EvToast.show(mContext, "只能输入6-20位数字或大小写字母");
                s.delete(temp.length() - 1, temp.length());
            }
        }
    }

    private void handleRegister() {
       
        // Reads the fields untrimmed at send time, so edits made during the avatar upload are
        // included.
        mUserNickName = mRegisterUserNickName.getText().toString();
        mUserName = mRegisterUserName.getText().toString();
        String password = mRegisterPasswd.getText().toString();
        mPasswdDigest = MD5Convert.toMd5(password);

        RequestParam requestInfo = new RequestParam();
        requestInfo.mMsgID = "D100";
        // May be null when there is no avatar or the upload failed.
        requestInfo.mRequestMap.put("fileid", mFileId);
        requestInfo.mRequestMap.put("nickname", mUserNickName);
        requestInfo.mRequestMap.put("loginname", mUserName);
        requestInfo.mRequestMap.put("loginpsw", mPasswdDigest);

        // Shows the registering hint, which replaces the upload hint that the upload callback hid.
        showHintView(R.string.UserQuickRegisterPage_registering);
        DataProxy.getInstance().requestData(requestInfo);
    }

    private void showHintView(int stringId) {
        String text = this.getString(stringId);
        this.showProcessingHintView(text);
    }

    private void hideHintView() {
        // A reply or upload callback can arrive after the page is destroyed, so the hint view is
        // touched only while it still exists.
        if (!isDestoryed()) {
            this.hideProcessingHintView();
        }
    }
    
    
    

    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            // --- 检测是否是当前请求的网络请求 ---
            if (recvInfo == null) {
                return;
            }

            // Replies for other message ids on the shared DataProxy are skipped. Past this check
            // isLoading is reset whatever the error code, so a failed attempt can be retried.
            if (!"D100".equals(recvInfo.mMsgID)) {
                return;
            }
            
            isLoading = false;
            hideHintView();
            if (0 == nErrorCode) {
            	
            	String customerID = recvInfo.mXmlInfo.getBodyAttribute("customerid");
            	String customName = recvInfo.mXmlInfo.getBodyAttribute("nickname");
            	String photo = recvInfo.mXmlInfo.getBodyAttribute("photo");
            	
            	// Saves the login name, password digest and an auto-login flag so the new account
            	// can sign in again later.
            	EvCustomerState.setUserName(mContext, mUserName);
            	EvCustomerState.setPasswdDigest(mContext, mPasswdDigest);
                EvCustomerState.setAutoLoginAfterReg(mContext, true);
                EvAppState.getInstance().getCustomerState().setLogin(true);
                
                EvAppState.getInstance().getCustomerState().setCustomID(customerID);
            	// Falls back to the login name when the reply's nickname is missing or empty.
            	if(customName ==null || customName.isEmpty())
                {
            		EvAppState.getInstance().getCustomerState().setCustomName(mUserName);
                }else{
                	EvAppState.getInstance().getCustomerState().setCustomName(customName);
                }
            	EvAppState.getInstance().getCustomerState().setIconUrl(photo);
                
              
                
                // Success also shows the server's message text before the page closes.
                EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                finish();

            } else {
            	
                EvToast.show(mContext, recvInfo.mErrorMsg,
                        Toast.LENGTH_SHORT);
            }

        }
    };
}
