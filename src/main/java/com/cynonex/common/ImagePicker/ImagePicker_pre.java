/*
 * Lets a caller get a bitmap from the camera or the gallery, optionally passing it through the
 * system crop activity and a filter-choice dialog before it reaches an OnPickImageListener. Each
 * entry method resets state with cleanup, stores the activity and listener, and starts one step.
 * The caller must launch every intent it receives through onStartActivityForResult and forward the
 * outcome to onActivityResult, which routes by request code to the next step. Finishing paths
 * report through notifyFinish or the filter callback, and both clear the listener after reporting.
 * Decoding from a file applies the EXIF rotation and downsamples to roughly 512*512 pixels.
 */
package com.cynonex.common.ImagePicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.CustomMenuView;
import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.R;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.ImageFilterPickDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片获取
 */
public class ImagePicker_pre {
    private static final String TAG = ImagePicker.class.getSimpleName();
    /**
     * The camera writes its capture to this name under EvFilePath.getFileStorageDir(), and
     * onActivityResult rebuilds the same path to read it back, so both places must use the same
     * directory and name.
     */
    private static final String IMAGE_FILE_NAME = "image_picker_tmp.jpg";

    /**
     * Created lazily by getInstance; this class never resets it.
     */
    private static ImagePicker _instance = null;

    /**
     * Path of the most recently decoded source file. It is set to the camera temp file in
     * onActivityResult or to the resolved gallery path in getBitmapFromUri, and stays null until
     * one of those runs.
     */
    private  String selectFilePath = null;

    // 设置输出图片宽高比
    public int aspectX = 1;
    /**
     * Each ratio value goes into the crop intent only when greater than zero, so zero or a
     * negative value leaves that side's ratio to the crop activity.
     */
    public int aspectY = 1;

    // 设置输出图片尺寸
    public int resultWidth = 180;
    /**
     * Sent as outputX/outputY only when greater than zero; with the defaults the crop returns a
     * 180 by 180 bitmap.
     */
    public int resultHeight = 180;

    // 是否需要裁剪
    public boolean needClip = true;

    // 返回图片前是否需要在滤镜选择界面停留
    public boolean needFilter = true;


    /**
     * Returns null until a file-backed pick (camera, or a gallery URI that resolved to a path) has
     * been decoded.
     */
    public String getSelectFilePath() {
        return selectFilePath;
    }

    private boolean fileType=true;

    /**
     * The host must start the given intent with exactly the given request code and pass the result
     * back to onActivityResult; otherwise no result ever reaches onPickImageResult.
     */
    public interface OnPickImageListener {
        // 执行方法后图片处理结果回调，成功传图，失败传null
        void onPickImageResult(Bitmap bitmap);
        // 需要调用一个Activity时会触发此事件
        void onStartActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Base for the three request codes: base+1 camera, base+2 gallery, base+3 crop. It is public
     * and mutable, and onActivityResult compares against the value current at result time, so it
     * must not change while a pick is in flight.
     */
    public int REQUEST_CODE_BASE = 0x10000000;

    /**
     * Creates one ImagePicker on the first call and returns that same object on every later call.
     */
    public static ImagePicker getInstance() {
        if (_instance == null) {
            _instance = new ImagePicker();
        }

        return _instance;
    }

    /**
     * Drops the activity and listener and destroys any open filter dialog. It only nulls the
     * dialog reference and never recycles _filterSrc, so it differs from cleanupFilterDialog. Each
     * entry method calls it first so a previous pick's listener cannot receive the new result.
     */
    public void cleanup() {
        mActivity = null;
        mOnPickImageResultListener = null;
        if (_filterPickDialog != null) {
            _filterPickDialog.destroy();
            _filterPickDialog = null;
        }
    }

    /**
     * Shows the camera/gallery action sheet. A choice continues in startCamera or startGallery;
     * the sheet's cancel handler is empty, so cancelling there never calls the listener.
     */
    public void pickImage(Activity activity, OnPickImageListener listener) {
        cleanup();
        mActivity = activity;
        mOnPickImageResultListener = listener;
        showPickImageDialog();
    }

    public void pickImageByCamera(Activity activity, OnPickImageListener listener) {
        EvLog.i(TAG, "pick image by camera");
        cleanup();
        mActivity = activity;
        mOnPickImageResultListener = listener;
        startCamera();
    }

    public void pickImageByGallary(Activity activity, OnPickImageListener listener) {
        EvLog.i(TAG, "pick image by gallary");
        cleanup();
        mActivity = activity;
        mOnPickImageResultListener = listener;
        startGallery();
    }

    /**
     * Skips capture and sends the given URI straight to the crop activity; the result returns
     * under the crop request code.
     */
    public void pickImageByClip(Uri uri , Activity activity, OnPickImageListener listener) {
        EvLog.i(TAG, "pick image by clip");
        cleanup();
        mActivity = activity;
        mOnPickImageResultListener = listener;
        startClipImage(uri);
    }
    /**
     * Passes needRecycle as false, so cleanupFilterDialog will not recycle the caller's bitmap.
     */
    public void pickImageByFilter(Bitmap src, Activity activity, OnPickImageListener listener) {
        cleanup();
        mActivity = activity;
        mOnPickImageResultListener = listener;

        startFilter(src, false);
    }

    /**
     * Returns false only for request codes it does not own, so the host can handle its own codes;
     * failures still return true after reporting null. Any result code other than RESULT_CANCELED
     * counts as success.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isProcessed = true;

        Bitmap bitmap = null;

        // The returned intent is not read here because the camera wrote the full image to the
        // EXTRA_OUTPUT file set in startCamera.
        if (requestCode == REQUEST_CODE_CAMERA()) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // Storage is checked again because it may have been removed while the camera was
                // open; without it the listener gets null.
                if (EvFilePath.getSDCardDir() != null) {
                    selectFilePath = EvFilePath.getFileStorageDir() + File.separator + IMAGE_FILE_NAME;
                    System.out.println("selectFilePath --- "+selectFilePath);
                    EvLog.i(TAG, "selectFilePath -- " + selectFilePath);
                    File picture = new File(selectFilePath);

                    Uri uri = Uri.fromFile(picture);

                    // Order of preference: crop, then filter, then return the decoded image
                    // directly.
                    if (needClip) {
                        startClipImage(uri);
                    } else if (needFilter) {
                        // needRecycle is true because this bitmap was decoded here and belongs to
                        // the picker, so the filter cleanup recycles it.
                        startFilter(getBitmapFromPath(selectFilePath), true);
                    } else {
                        notifyFinish(getBitmapFromPath(selectFilePath));
                    }
                } else {
                    notifyFinish(null);
                }
            } else {
                notifyFinish(null);
            }
        } else if (requestCode == REQUEST_CODE_GALLERY()) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // ACTION_GET_CONTENT returns the chosen item as the intent's data URI; a missing
                // intent or URI ends the pick with null.
                if(data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    try {
                        // Also records selectFilePath as a side effect. The result is null when
                        // the URI cannot be resolved to a file path or decoding fails.
                        bitmap = getBitmapFromUri(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (needClip) {
                        startClipImage(uri);
                    } else if (needFilter && bitmap != null) {
                        startFilter(bitmap, true);
                    } else if (bitmap != null) {
                        notifyFinish(bitmap);
                    } else {
                        notifyFinish(null);
                    }
                }else {
                    notifyFinish(null);
                }

            } else {
                notifyFinish(null);
            }
        } else if (requestCode == REQUEST_CODE_CLIP()) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if(data != null && data.getExtras() != null) {
                    // The crop intent asked for return-data, so the cropped bitmap arrives in the
                    // "data" extra; it is null when that extra is absent and is passed on as it
                    // is.
                    Bitmap bmp = data.getExtras().getParcelable("data");
                    if (needFilter) {
                        startFilter(bmp, true);
                    } else {
                        notifyFinish(bmp);
                    }
                }else {
                    notifyFinish(null);
                }

            } else {
                notifyFinish(null);
            }
        } else {
            isProcessed = false;
        }

        return isProcessed;
    }

    /**
     * With the default base these yield 0x10000001, 0x10000002 and 0x10000003. Each is recomputed
     * from REQUEST_CODE_BASE on every call.
     */
    private int REQUEST_CODE_CAMERA(){
        return REQUEST_CODE_BASE + 1;
    }

    private int REQUEST_CODE_GALLERY() {
        return (REQUEST_CODE_CAMERA() + 1);
    }
    private int REQUEST_CODE_CLIP() {
        return (REQUEST_CODE_GALLERY() + 1);
    }

    /**
     * Set by the entry methods and cleared by cleanup. It serves as the context for dialogs,
     * toasts and the content resolver, so those steps need an entry method to have run first.
     */
    private Activity mActivity = null;
    private OnPickImageListener mOnPickImageResultListener = null;

    /**
     * Built once by showPickDialog and reused afterward, bound to the activity current at that
     * first build.
     */
    private EvDialog mDialog = null;

    // 新的ActionSheet菜单控制器
    private CustomMenuView mPictureMenuView = null;

    // 构建菜单时所用的Activity
    private Activity mPictureMenuActivity = null;

    // 菜单选项节点数据
    private List<List<String>> mPictureMenuViewData = null;


    /**
     * Bottom dialog with camera, gallery and cancel buttons. The hide listener reports null unless
     * a button first set the dialog result to true, so cancel, an outside touch and the back key
     * all end the pick with null.
     */
    private void showPickDialog () {
        if (null == mDialog) {
            LinearLayout.LayoutParams linearLayoutParams;
            Context context = mActivity;
            mDialog = new EvDialog(context);
            mDialog.setOnHideListener(new EvDialog.OnHideListener() {
                @Override
                public void onHide(EvDialog dialog) {
                    // A null result means no choice was made; the boolean cast is reached only
                    // when the result is non-null.
                    if (dialog.getDialogResult() == null || (boolean)dialog.getDialogResult() == false) {
                        notifyFinish(null);
                    }
                }
            });
            mDialog.setDialogAlign(EvAlign.BottomInner);
            mDialog.setDialogMargin(EvMargin.Zero);
            EvBasicAnimation aniShow = new EvBasicAnimation();
            mDialog.setAniShow(aniShow);
            aniShow.translateYFrom = 1;
            EvBasicAnimation aniHide = new EvBasicAnimation();
            mDialog.setAniHide(aniHide);
            aniHide.translateYTo = 1;

            int spaceSize = 0;
            Button btn = null;

            mDialog.setDialogContentMargin(EvMargin.Zero);
            mDialog.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.setDialogBackgroundDrawable(null);
            mDialog.setHideWhenTouchOutside(true);
            mDialog.setAutoHideWhenClickBack(true);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setBackgroundResource(R.drawable.image_picker_bg);
            mDialog.setContentView(contentLayout);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // The shared widget spacing is applied as equal margins around each centered button.
            spaceSize = EvStyleCommon.defaultStyle().widgetSpace;
            btn = new Button(context);
            contentLayout.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            linearLayoutParams.gravity = Gravity.CENTER;
            linearLayoutParams.setMargins(spaceSize, spaceSize, spaceSize, spaceSize);

            btn.setBackgroundResource(R.drawable.image_picker_camera);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The result is set before hide so the hide listener does not report null for
                    // a pick that continues with the camera.
                    mDialog.setDialogResult(true);
                    mDialog.hide();

                    startCamera();
                }
            });

            btn = new Button(context);
            contentLayout.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            linearLayoutParams.gravity = Gravity.CENTER;
            linearLayoutParams.setMargins(spaceSize, spaceSize, spaceSize, spaceSize);
            btn.setBackgroundResource(R.drawable.image_picker_gallery);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mDialog.setDialogResult(true);
                    mDialog.hide();

                    startGallery();
                }
            });

            btn = new Button(context);
            contentLayout.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            linearLayoutParams.gravity = Gravity.CENTER;
            linearLayoutParams.setMargins(spaceSize, spaceSize, spaceSize, spaceSize);
            btn.setBackgroundResource(R.drawable.image_picker_cancel);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Leaves the result unset, so the hide listener ends the pick with null.
                    mDialog.hide();
                }
            });
        }

        mDialog.show();
    }

    /**
     * 显示选择图片(new ActionSheet)
     *
     * 说明:采用自定义弹出菜单(ActionSheet)显示选择图片时选择模式(相机,相册,取消)
     *
     */
    private void showPickImageDialog() {
        // The menu is rebuilt when the current activity differs from the one it was built with;
        // otherwise the same menu is shown again.
        if (mPictureMenuView == null || mPictureMenuActivity != mActivity) {
            CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
            param.cancelBtnResId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
            param.cancelBtnTextColor = Color.WHITE;
            param.cancelBtnTextColorStateList = getColorStateListForMenuCellText();
            // Cancel does nothing here, so the OnPickImageListener is not told when the user
            // cancels from this menu.
            param.cancelClickListener = new IOnEventListener() {
                @Override
                public void onEvent(Object sender) {
                }
            };
            param.shareEnable = false;

            // 关闭显示/隐藏动画效果
            param.showAniEnable = false;
            param.hideAniEnable = false;

            // 触屏空白处隐藏菜单按钮
            param.hideWhenTouchOutsideEnable = true;


            // Converts 8 dp to pixels; for example, a density of 2.0 gives 16 px.
            param.marginToTop = (int)(8.0f * EvUIKit.getScreenDensity());

            CustomMenuView.CustomMenuViewCellInfo cellInfo = null;
            List<CustomMenuView.CustomMenuViewCellInfo> cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();

            //Camera
            cellInfo = new CustomMenuView.CustomMenuViewCellInfo();
            // The first cell has no bottom margin and a top background, and the second has no top
            // margin and a bottom background, so the two cells join as one group.
            cellInfo.bottomMarginEnable = false;
            cellInfo.bGetEnable = false;
            cellInfo.text = "相机"; //camera
            cellInfo.textColor = Color.WHITE;
            cellInfo.textColorStateList = getColorStateListForMenuCellText();
            cellInfo.resId = R.drawable.ev_style_tableview_grouped_cell_bg_top;
            cellInfo.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is hidden before the intent is requested, so it is gone when the
                    // camera returns.
                    mPictureMenuView.hide();
                    startCamera();
                }
            };
            cellInfos.add(cellInfo);

            //Gallary
            cellInfo = new CustomMenuView.CustomMenuViewCellInfo();
            cellInfo.topMarginEnable = false;
            cellInfo.bGetEnable = false;
            cellInfo.text = "从手机照片选择";//gallary
            cellInfo.textColor = Color.WHITE;
            cellInfo.textColorStateList = getColorStateListForMenuCellText();
            cellInfo.resId = R.drawable.ev_style_tableview_grouped_cell_bg_bottom;
            cellInfo.listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPictureMenuView.hide();
                    startGallery();
                }
            };
            cellInfos.add(cellInfo);

            param.cellInfos = cellInfos;
            mPictureMenuView = new CustomMenuView(mActivity, param);
            mPictureMenuActivity = mActivity;
        }

        mPictureMenuView.show();
    }

    /**
     * 设置选项节点文字颜色
     *
     * @return 文字颜色
     */
    public static ColorStateList getColorStateListForMenuCellText() {
        // Dark gray (60,60,60) text normally, white when pressed or focused, and gray
        // (150,150,150) when disabled in a focused window.
        return createColorStateList(Color.rgb(60, 60, 60), Color.WHITE, Color.WHITE, Color.rgb(150, 150, 150));
    }

    /**
     * 创建文字颜色[辅助函数]
     *
     * @param normalColor           普通颜色
     * @param pressedColor          按下颜色
     * @param selectedColor         获得焦点颜色
     * @param disabledColor         不可用颜色
     * @return 颜色列表
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor, int selectedColor,
                                                      int disabledColor) {
        // ColorStateList uses the first state set the view's state matches, so order matters. A
        // pressed enabled view matches entry 0 and gets pressedColor. An enabled focused view gets
        // selectedColor, any other enabled view gets normalColor, and a focused disabled view gets
        // selectedColor. A disabled view in a focused window gets disabledColor. The empty last
        // set matches everything else and gives normalColor.
        int[] colors = new int[] { pressedColor, selectedColor, normalColor, selectedColor, disabledColor, normalColor };
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
        states[2] = new int[] { android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_focused };
        states[4] = new int[] { android.R.attr.state_window_focused };
        states[5] = new int[] {};
        ColorStateList colorList = new ColorStateList(states, colors);

        return colorList;
    }

    /**
     * Asks the camera app to write the full-size image into the temp file instead of returning a
     * thumbnail. Without storage it shows a toast and reports null. With no listener nothing is
     * launched and the pick never completes.
     */
    private void startCamera () {
        EvLog.i(TAG, "start camera");
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (EvFilePath.getSDCardDir() != null) {
            EvLog.i(TAG, "sdcard is no null");
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(EvFilePath.getFileStorageDir(), IMAGE_FILE_NAME)));
            if (mOnPickImageResultListener != null) {
                mOnPickImageResultListener.onStartActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA());
            }
        } else {
            EvLog.i(TAG, "sdcard is null");
            EvToast.show(mActivity, R.string.sdcard_inexistence, EvToast.LENGTH_SHORT);
            notifyFinish(null);
        }
    }

    /**
     * Requests any image type through ACTION_GET_CONTENT; the chosen item comes back as a URI
     * under the gallery request code.
     */
    private void startGallery () {
        EvLog.i(TAG, "start gallery");
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        if (mOnPickImageResultListener != null) {
            mOnPickImageResultListener.onStartActivityForResult(intentFromGallery, REQUEST_CODE_GALLERY());
        }
    }

    /**
     * Builds the system crop intent from the public aspect and size fields as they are at call
     * time.
     */
    private void startClipImage(Uri uri) {
        EvLog.i(TAG, "start clip image");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        if (aspectX > 0) {
            intent.putExtra("aspectX", aspectX);
        }
        if (aspectY > 0) {
            intent.putExtra("aspectY", aspectY);
        }

        // outputX,outputY 是剪裁图片的宽高
        if (resultWidth > 0) {
            intent.putExtra("outputX", resultWidth);
        }
        if (resultHeight > 0) {
            intent.putExtra("outputY", resultHeight);
        }
        // Makes the crop activity return the cropped bitmap inside the result intent, where
        // onActivityResult reads it from the "data" extra.
        intent.putExtra("return-data", true);

        if (mOnPickImageResultListener != null) {
            mOnPickImageResultListener.onStartActivityForResult(intent, REQUEST_CODE_CLIP());
        }
    }

    /**
     * _filterSrc and its flag are kept so cleanupFilterDialog can recycle the source once the
     * dialog is done, but only when this picker owns it.
     */
    private ImageFilterPickDialog _filterPickDialog = null;
    private Bitmap _filterSrc = null;
    private boolean _filterSrcNeedRecycle = false;

    /**
     * The callback first tears down the dialog and recycles an owned source, then reports once and
     * clears the listener so a later notifyFinish is a no-op.
     */
    private void startFilter(Bitmap src, boolean needRecycle) {
        _filterSrc = src;
        _filterSrcNeedRecycle = needRecycle;
        _filterPickDialog = new ImageFilterPickDialog(mActivity, src, needRecycle, new ImageFilterPickDialog.OnFilterImageListener() {
            @Override
            public void onFilterImage(Bitmap resultOrNull) {
                cleanupFilterDialog();

                if (mOnPickImageResultListener != null) {
                    mOnPickImageResultListener.onPickImageResult(resultOrNull);
                    mOnPickImageResultListener = null;
                }
            }
        });
        _filterPickDialog.show();
    }
    /**
     * Also replaces the listener, but it does not call cleanup and reuses the current mActivity,
     * so an entry method must already have set an activity.
     */
    public void startFilter(Bitmap src, boolean needRecycle,OnPickImageListener mOnPickImageListener) {
        _filterSrc = src;
        _filterSrcNeedRecycle = needRecycle;
        mOnPickImageResultListener=mOnPickImageListener;
        _filterPickDialog = new ImageFilterPickDialog(mActivity, src, needRecycle, new ImageFilterPickDialog.OnFilterImageListener() {
            @Override
            public void onFilterImage(Bitmap resultOrNull) {
                cleanupFilterDialog();

                if (mOnPickImageResultListener != null) {
                    mOnPickImageResultListener.onPickImageResult(resultOrNull);
                    mOnPickImageResultListener = null;
                }
            }
        });
        _filterPickDialog.show();
    }

    /**
     * Acts only while a dialog exists, so a second call does nothing and cannot recycle the same
     * source twice.
     */
    private void cleanupFilterDialog() {
        if (_filterPickDialog != null) {
            _filterPickDialog.destroy();
            _filterPickDialog = null;

            if (_filterSrcNeedRecycle) {
                if (_filterSrc != null) {
                    _filterSrc.recycle();
                }
            }
            _filterSrc = null;
        }
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;

        String path = null;
        if (uri != null) {
            if (uri.getScheme().toString().compareTo("content") == 0) {
                // Only the first row is read, and the cursor is closed whether or not a row was
                // found.
                Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = 0;
                        try {
                            // Throws IllegalArgumentException when the provider has no DATA
                            // column; that case is caught and treated as no path.
                            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            path = cursor.getString(column_index);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            path = null;
                        }
                    }
                    cursor.close();
                }
            } else if (uri.getScheme().compareTo("file") == 0) {
                path = uri.toString().replace("file://", "");
            }
        }

        if (path != null) {
            selectFilePath = path;
            System.out.println("selectFilePath --- " + selectFilePath);
            EvLog.i(TAG, "selectFilePath -- " + selectFilePath);
            bitmap = getBitmapFromPath(path);
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    private Bitmap getBitmapFromPath(String path) {
        Bitmap image = null;
        boolean rotateAfterDecode = false;

        // 按EXIF方向旋转后写回原文件
        int degree = readPictureDegree(path);
        // Only 90, 180 or 270 reach here; normal, flipped or unreadable orientations give 0 and
        // skip the rewrite.
        if (degree > 0) {
            EvLog.i("正在处理图片。。。");
            File pictureFile = new File(path);
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(pictureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fin != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    options.inInputShareable=true;
                    // This decode is full size with no sampling, so a large photo can exhaust
                    // memory. The catch below then skips rotation, and the file is decoded as it
                    // is.
                    image = BitmapFactory.decodeStream(fin, null, options);
                    // rotaingImageView recycles the unrotated bitmap, so only the rotated one is
                    // held after this line.
                    image = rotaingImageView(degree, image);

                    FileOutputStream fout = null;
                    // to save file
                    try {
                        fout = new FileOutputStream(pictureFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (fout != null) {
                        try {
                            // Overwrites the source file with the rotated pixels at JPEG quality
                            // 100, so the sampled decode below reads an upright image and no
                            // rotation is needed afterward.
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                            fout.flush();
                            image.recycle();
                            image = null;
                            EvLog.i("图片处理成功。。。");
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // The file cannot be written, so rotation is deferred and applied to the
                        // smaller sampled bitmap through rotateAfterDecode.
                        image.recycle();
                        image = null;
                        rotateAfterDecode = true;
                    }
                } catch (OutOfMemoryError e) {
                    EvLog.w(TAG, "内存不足，图片不做旋转处理");
                    if (image != null) {
                        image.recycle();
                    }
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen first.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
        // Pixel budget of 262144. For a 3000x4000 image: 12,000,000 / 262144 ≈ 45.8, whose square
        // root ≈ 6.77 is rounded up to 7. computeSampleSize then raises that to 8, giving a
        // 375x500 bitmap.
        final int huge_pix = 512*512;
        int nSampleSize = computeSampleSize(newOpts, -1, huge_pix);
        EvLog.w(TAG, "inSampleSize = " + nSampleSize);
        newOpts.inSampleSize = nSampleSize;
        newOpts.inJustDecodeBounds = false;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable=true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        // Only the fallback path rotates here; when the file was rewritten, its pixels are already
        // upright.
        if (rotateAfterDecode && bitmap != null) {
            bitmap = rotaingImageView(degree, bitmap);
        }

        return bitmap;
    }

    /**
     * Rounds the initial estimate up: values up to 8 go to the next power of two (7 becomes 8, 3
     * becomes 4), and larger values go to the next multiple of 8 (10 becomes 16).
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int nInitialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
        int nRoundedSize = 1;
        if (nInitialSize <= 8) {
            nRoundedSize = 1;
            while (nRoundedSize < nInitialSize) {
                nRoundedSize <<= 1;
            }
        } else {
            nRoundedSize = (nInitialSize + 7) / 8 * 8;
        }

        return nRoundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels. upperBound
     * is the largest factor that keeps both sides at least minSideLength. A value of -1 disables
     * either limit, and if the limits conflict the pixel limit wins. With only the pixel limit
     * given, as getBitmapFromPath does, the result is lowerBound.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        //根据最大像素数计算下限
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        //根据最小边长计算上限
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Maps EXIF orientation to clockwise degrees. Normal, flipped, transposed or missing tags and
     * an IOException all give 0.
     */
    private int readPictureDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            EvLog.i(TAG, "camera orientation = " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        EvLog.i(TAG, "camera degree = " + degree);
        return degree;
    }

    /**
     * Returns a new bitmap rotated about the origin, with filtering on, and recycles the input, so
     * callers must use only the returned bitmap afterward.
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Reports once per listener: clearing it makes later calls do nothing until an entry method
     * installs a new listener.
     */
    private void notifyFinish(Bitmap bmp) {
        if (mOnPickImageResultListener != null) {
            mOnPickImageResultListener.onPickImageResult(bmp);
            mOnPickImageResultListener = null;
        }
    }

}
