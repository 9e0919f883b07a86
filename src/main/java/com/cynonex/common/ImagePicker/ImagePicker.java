/*
 * Gets a bitmap for a caller from the camera, the gallery, the system crop activity or a filter
 * dialog, and passes it to an OnPickImageListener. One shared instance holds the state. Each pick
 * method calls cleanup, stores the activity and listener, then shows a menu or launches an intent.
 * Results come back through onActivityResult, which picks the camera, gallery or crop branch by
 * request code. That branch may chain into cropping and then filtering before notifyFinish or the
 * filter callback hands over the result. Files read from disk are turned to match their EXIF
 * rotation and downsampled to about 262,144 pixels before delivery.
 */
package com.cynonex.common.ImagePicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.CustomMenuView;
import com.cynonex.CommonUI.view.CustomMenuView.CustomMenuViewCellInfo;
import com.cynonex.CommonUI.view.CustomMenuView.CustomMenuViewParam;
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
import com.cynonex.common.utils.ImageFilterPickDialog.OnFilterImageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker
{
	private static final String TAG = ImagePicker.class.getSimpleName();

	/**
	 * Receives the final bitmap, or null when the pick is cancelled, fails or has no image; each
	 * delivery path clears the stored listener after calling it, so one pick reaches it at most
	 * once.
	 */
	public static interface OnPickImageListener
	{
		public abstract void onPickImageResult(Bitmap bitmap);// 回调函数
	};

	/**
	 * Created on first getInstance call; since there is one picker for the process, fields such as
	 * needClip and the crop sizes carry over from one pick to the next.
	 */
	private static ImagePicker _instance = null;// 单例
	/**
	 * startCamera and the camera branch of onActivityResult both build the path from
	 * getFileStorageDir plus this name, so the two must keep naming the same file.
	 */
	private static final String IMAGE_FILE_NAME = "image_picker_tmp.jpg";// 临时存放的文件名
	/**
	 * Set by the camera result and by getBitmapFromUri; cleanup does not reset it, so it can still
	 * hold the path of an earlier pick.
	 */
	private String selectFilePath = null;// 选择的文件路径

	/**
	 * Crop aspect ratio sent to the crop intent; a value of 0 or less leaves that extra out.
	 */
	public int aspectX = 1;
	public int aspectY = 1;

	/**
	 * Crop output size in pixels, likewise sent only when positive; the defaults ask for a 180 by
	 * 180 result.
	 */
	public int resultWidth = 180;
	public int resultHeight = 180;

	/**
	 * When true, camera and gallery results go to the crop activity first, and filtering (if on)
	 * happens on the cropped bitmap.
	 */
	private boolean needClip = true;// 系统裁减参数
	/**
	 * When true, the image is shown in ImageFilterPickDialog and the listener gets that dialog's
	 * output instead of the raw bitmap.
	 */
	private boolean needFilter = true;// 是否需要滤镜

    private boolean fileType = true;

	/**
	 * Base of the three request codes (camera base + 1, gallery base + 2, crop base + 3); it is
	 * public and mutable, so changing it while an intent is out makes onActivityResult not
	 * recognise that result.
	 */
	public int REQUEST_CODE_BASE = 0x10000000;
	private Activity mActivity = null;

	private OnPickImageListener mOnPickImageResultListener = null;// 回调

	/**
	 * Built on the first showPickDialog call with the activity current then, and reused
	 * afterwards.
	 */
	private EvDialog mDialog = null;// 拍照页面
	private CustomMenuView mPictureMenuView = null;
	private List<List<String>> mPictureMenuViewData = null;

	/**
	 * Given to the menu view as its hide listener; the menu item handlers clear it before hiding,
	 * so it only sees dismissals where no option was chosen.
	 */
	private IOnEventListener mHideListener = null;
	private ImageFilterPickDialog _filterPickDialog = null;
	/**
	 * Source bitmap given to the filter dialog, and whether cleanupFilterDialog may recycle it.
	 */
	private Bitmap _filterSrc = null;
	private boolean _filterSrcNeedRecycle = false;

	public String getSelectFilePath()
	{
		return selectFilePath;
	}

	/**
	 * Creates the instance on first call without any locking.
	 */
	public static ImagePicker getInstance()// 单例
	{
		if (_instance == null)
		{
			_instance = new ImagePicker();
		}
		return _instance;
	}

	public void setNeedClip(boolean needClip)
	{
		this.needClip = needClip;
	}

	public void setNeedFilter(boolean needFilter)
	{
		this.needFilter = needFilter;
	}

	/**
	 * Drops the previous pick's activity and listeners and destroys an open filter dialog, so an
	 * older listener is never handed a newer result; _filterSrc, selectFilePath and the crop
	 * settings are left as they are.
	 */
	public void cleanup()
	{
		mActivity = null;
		mOnPickImageResultListener = null;
		mHideListener = null;
		if (_filterPickDialog != null)
		{
			_filterPickDialog.destroy();
			_filterPickDialog = null;
		}
	}

	public void pickImage(Activity activity, ImagePicker.OnPickImageListener listener)
	{
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;

		// 展示popupwindow
		showPickImageDialog();
	}

	/**
	 * Same as the two-argument form, but also registers a listener that the menu calls when it
	 * closes without a choice.
	 */
	public void pickImage(Activity activity, ImagePicker.OnPickImageListener listener, IOnEventListener listenerHide)
	{
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;
		mHideListener = listenerHide;

		// 展示popupwindow
		showPickImageDialog();
	}

	public void pickImageByCamera(Activity activity, ImagePicker.OnPickImageListener listener)
	{
		EvLog.i(TAG, "pick image by camera");
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;

		startCamera();
	}

	public void pickImageByGallary(Activity activity, ImagePicker.OnPickImageListener listener)
	{
		EvLog.i(TAG, "pick image by gallary");
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;

		startGallery();
	}

	/**
	 * Crops an existing Uri; the crop result returns through onActivityResult and still passes
	 * through the filter when needFilter is set.
	 */
	public void pickImageByClip(Uri uri, Activity activity, ImagePicker.OnPickImageListener listener)
	{
		EvLog.i(TAG, "pick image by clip");
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;

		startClipImage(uri);
	}

	/**
	 * Uses needRecycle false, so cleanupFilterDialog leaves the caller's bitmap alone.
	 */
	public void pickImageByFilter(Bitmap src, Activity activity, ImagePicker.OnPickImageListener listener)
	{
		cleanup();
		mActivity = activity;
		mOnPickImageResultListener = listener;

        startFilter(src, false);
	}

	/**
	 * Returns false for request codes this class did not issue, letting the host handle them
	 * elsewhere; each handled branch ends in another step (crop or filter) or in notifyFinish,
	 * with null for cancellation or missing data.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)// startactivityforresult回调
	{
		boolean processed = true;
		if (requestCode == REQUEST_CODE_CAMERA())
		{// 照相
			// The captured image is read back from the EXTRA_OUTPUT file that startCamera named,
			// not from the intent.
			if (resultCode != Activity.RESULT_CANCELED)// 返回码
			{
				// Same storage check as startCamera; without storage there is no file to read, so
				// null is delivered.
				if (EvFilePath.getSDCardDir() != null)// sd卡
					{
					selectFilePath = EvFilePath.getFileStorageDir() + File.separator + IMAGE_FILE_NAME;// 临时文件的存储地址
					System.out.println("selectFilePath --- " + selectFilePath);
					EvLog.i(TAG, "selectFilePath -- " + selectFilePath);
					File tmpFile = new File(selectFilePath);// 获取存储的文件
					Uri outputFileUri = Uri.fromFile(tmpFile);
					// Cropping reads the file through its Uri; otherwise the file is decoded here,
					// rewritten rotated if its EXIF says so, and downsampled by getBitmapFromPath.
					if (needClip)// 裁剪
					{
						startClipImage(outputFileUri);// 进行裁剪
					}
					else
					{
                        // The decoded bitmap belongs to this class, so the filter step is told it
                        // may recycle it.
                        if (needFilter) {
                            startFilter(getBitmapFromPath(selectFilePath), true);
                        } else {
                            notifyFinish(getBitmapFromPath(selectFilePath));
                        }
					}
				}
				else
				{	
					notifyFinish(null);
				}
			}
			else
			{
				notifyFinish(null);
			}
		}
		else if (requestCode == REQUEST_CODE_GALLERY())
		{// 从系统相册获取
			if (requestCode != 0)// 返回码
			{
				// ACTION_GET_CONTENT returns the chosen image as the intent's data Uri; with no
				// Uri nothing was chosen and null is delivered.
				if (data != null && data.getData() != null)// intent不为空同时uri资源不为空
				{
					Uri outputFileUri = data.getData();// 获取uri
					Bitmap bmp = null;
					try {
						// Decode errors are swallowed and leave bmp null, which gives a null
						// result below unless cropping takes over.
						bmp = getBitmapFromUri(outputFileUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cropping starts from the Uri, not from bmp.
					if (needClip)// 裁剪
					{
						startClipImage(outputFileUri);
					}
					else
					{
						if (needFilter && bmp != null)// 滤镜
						{
							startFilter(bmp, true);
						}
						else if (bmp != null)
						{
							notifyFinish(bmp);
						}
						else
						{
							notifyFinish(null);
						}
					}
				}
				else
				{
					notifyFinish(null);
				}
			}
			else
			{
				notifyFinish(null);
			}
		}
		else if (requestCode == REQUEST_CODE_CLIP())
		{// 裁剪完毕

			if (requestCode != 0)
			{
				if (data != null && data.getExtras() != null)
				{
					Bundle extras = data.getExtras();
					// Because startClipImage sets return-data, the crop activity returns the
					// cropped bitmap under "data" in the extras; if that entry is absent, null is
					// passed on to the filter or the listener.
					Bitmap resultBitmap = extras.getParcelable("data");// 直接从这个获取
					if (needFilter)
					{
						startFilter(resultBitmap, true);
					}
					else
					{
						notifyFinish(resultBitmap);
					}
				}
				else
				{
					notifyFinish(null);
				}
			}
			else
			{
				notifyFinish(null);
			}
		}
		else
		{
			processed = false;
		}

		return processed;
	}

	/**
	 * With the default base the three codes are 0x10000001 (camera), 0x10000002 (gallery) and
	 * 0x10000003 (crop).
	 */
	private int REQUEST_CODE_CAMERA()
	{
		return REQUEST_CODE_BASE + 1;
	}

	private int REQUEST_CODE_GALLERY()
	{
		return REQUEST_CODE_CAMERA() + 1;
	}

	private int REQUEST_CODE_CLIP()
	{
		return REQUEST_CODE_GALLERY() + 1;
	}

	/**
	 * Bottom sheet with camera, gallery and cancel buttons; later calls only show the cached
	 * dialog again.
	 */
	private void showPickDialog()// 选择对话框
	{
		if (mDialog == null)
		{
			final Context contextTarget = mActivity;
			mDialog = new EvDialog(contextTarget);
			mDialog.setOnHideListener(new EvDialog.OnHideListener()
			{
				@Override
				public void onHide(EvDialog dialog)
				{
					// The camera and gallery buttons set the result to true before hiding, so only
					// cancel, back or an outside touch lead to notifyFinish(null).
					if (dialog.getDialogResult() == null || (Boolean)dialog.getDialogResult() != true)
					{
						notifyFinish(null);
					}
				}
			});

			mDialog.setDialogAlign(EvAlign.BottomInner);
			mDialog.setDialogMargin(EvMargin.Zero);

			EvBasicAnimation showAni = new EvBasicAnimation();
			mDialog.setAniShow(showAni);

			showAni.translateYFrom = 1;
			EvBasicAnimation hideAni = new EvBasicAnimation();
			mDialog.setAniHide(hideAni);
			hideAni.translateYTo = 1;

			mDialog.setDialogContentMargin(EvMargin.Zero);
			mDialog.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mDialog.setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mDialog.setDialogBackgroundDrawable(null);
			mDialog.setHideWhenTouchOutside(true);
			mDialog.setAutoHideWhenClickBack(true);

			LinearLayout dialogContent = new LinearLayout(contextTarget);
			dialogContent.setBackgroundResource(R.drawable.image_picker_bg);
			mDialog.setContentView(dialogContent);
			dialogContent.setOrientation(LinearLayout.VERTICAL);

			int space = EvStyleCommon.defaultStyle().widgetSpace;// 间隙

			Button cameraBtn = new Button(contextTarget);// 相机按钮
			dialogContent.addView(cameraBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)cameraBtn.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams)cameraBtn.getLayoutParams()).setMargins(space, space, space, space);

			cameraBtn.setBackgroundResource(R.drawable.image_picker_camera);
			cameraBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The result is set before hide so that onHide does not deliver null while the
					// camera starts.
					mDialog.setDialogResult(true);
					mDialog.hide();
					startCamera();// 相机按钮
				}
			});

			Button galleryBtn = new Button(contextTarget);// 图库按钮
			dialogContent.addView(galleryBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)galleryBtn.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams)galleryBtn.getLayoutParams()).setMargins(space, space, space, space);

			galleryBtn.setBackgroundResource(R.drawable.image_picker_gallery);
			galleryBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDialog.setDialogResult(true);
					mDialog.hide();
					startGallery();// 图库按钮
				}
			});

			Button cancelBtn = new Button(contextTarget);// 取消按钮
			dialogContent.addView(cancelBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).setMargins(space, space, space, space);

			cancelBtn.setBackgroundResource(R.drawable.image_picker_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDialog.hide();
				}
			});
		}

		mDialog.show();
	}

	/**
	 * Builds a new two-cell menu view on every call; a choice launches the camera or gallery, and
	 * the picked image returns through onActivityResult.
	 */
	private void showPickImageDialog()
	{
		CustomMenuViewParam param = new CustomMenuViewParam();
		param.cancelBtnResId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
		param.cancelBtnTextColor = Color.WHITE;
		param.cancelBtnTextColorStateList = getColorStateListForMenuCellText();
		param.shareEnable = false;
		param.showAniEnable = false;
		param.hideAniEnable = false;
		param.hideWhenTouchOutsideEnable = true;
		param.hideListener = mHideListener;
		// Top margin is 8 times the screen density from EvUIKit; at density 2 that is 16 pixels.
		param.marginToTop = (int)(8 * EvUIKit.getScreenDensity());

		CustomMenuViewCellInfo info = null;

		info = new CustomMenuViewCellInfo();
		info.bottomMarginEnable = false;
		info.bGetEnable = false;
		info.text = "相机";
		info.textColor = Color.WHITE;
		info.textColorStateList = getColorStateListForMenuCellText();
		info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_top;
		info.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the hide listener first keeps mHideListener from firing when the user
				// does pick an option.
				mPictureMenuView.setHideListener(null);
				mPictureMenuView.hide();
				startCamera();
			}
		};

		CustomMenuViewCellInfo info2 = new CustomMenuViewCellInfo();
		info2.topMarginEnable = false;
		info2.bGetEnable = false;
		info2.text = "从手机照片选择";
		info2.textColor = Color.WHITE;
		info2.textColorStateList = getColorStateListForMenuCellText();
		info2.resId = R.drawable.ev_style_tableview_grouped_cell_bg_bottom;
		info2.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPictureMenuView.setHideListener(null);
				mPictureMenuView.hide();
				startGallery();
			}
		};

		param.cellInfos = new ArrayList<CustomMenuViewCellInfo>();
		param.cellInfos.add(info);
		param.cellInfos.add(info2);
		mPictureMenuView = new CustomMenuView(mActivity, param);// 弹出相机选项
		mPictureMenuView.show();
	}

	/**
	 * Text is dark grey normally, white while pressed or focused, and light grey when disabled and
	 * unfocused while the window has focus.
	 */
	public static ColorStateList getColorStateListForMenuCellText()
	{
		int initialColor = Color.rgb(60, 60, 60);
		int pressedColor = Color.WHITE;
		int selectedColor = Color.WHITE;
		int unabledColor = Color.rgb(150, 150, 150);
		return createColorStateList(initialColor, selectedColor, pressedColor, unabledColor);
	}

	public static ColorStateList createColorStateList(int initialColor, int selectedColor, int pressedColor, int unabledColor)// 按钮颜色
	{
		// ColorStateList uses the first state set the view matches, so order matters:
		// pressed+enabled gets selectedColor, enabled+focused and plain focused get pressedColor,
		// enabled gets initialColor, window-focused (reached only when disabled and unfocused)
		// gets unabledColor, and the empty set is the fallback.
		int[] colors = new int[] { selectedColor, pressedColor, initialColor, pressedColor, unabledColor, initialColor };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		return new ColorStateList(states, colors);
	}

	/**
	 * EXTRA_OUTPUT makes the camera app write the full image to the temp file that the camera
	 * branch of onActivityResult later reads.
	 */
	private void startCamera()
	{
		EvLog.i(TAG, "start camera");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (EvFilePath.getSDCardDir() != null)
		{
			EvLog.i(TAG, "sdcard is no null");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(EvFilePath.getFileStorageDir(), IMAGE_FILE_NAME)));
			if (mActivity != null)
			{
				try
				{
					// If no app handles the capture intent, only a toast is shown and the listener
					// is not called; with no activity stored nothing happens.
					mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA());
				}
				catch (ActivityNotFoundException e)
				{
					EvLog.w(TAG, "此时手机上没有安装相机");
					EvToast.show(mActivity, "请安装相机", EvToast.LENGTH_SHORT);
				}
			}
		}
		else
		{
			EvLog.i(TAG, "sdcard is null");
			// Without storage there is nowhere to write the photo, so the pick ends at once with
			// null.
			EvToast.show(mActivity, R.string.sdcard_inexistence, EvToast.LENGTH_SHORT);
			notifyFinish(null);
		}
	}

	private void startGallery()
	{
		EvLog.i(TAG, "start gallery");
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		if (mActivity != null)
		{
			try
			{
				mActivity.startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY());
			}
			catch (ActivityNotFoundException e)
			{
				EvLog.w(TAG, "此时手机上没有安装看图软件或者是文件管理器");
				EvToast.show(mActivity, "请安装对应的看图软件或文件管理器", EvToast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Extras are added only for positive settings, so a width or aspect of 0 leaves that key
	 * unset; return-data asks for the cropped bitmap in the result extras, which is why the crop
	 * branch reads "data" and not a file.
	 */
	private void startClipImage(Uri imageUri)// 开始裁剪图片
	{
		EvLog.i(TAG, "start clip image");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪状态

		if (aspectX > 0)
		{
			intent.putExtra("aspectX", aspectX);
		}

		if (aspectY > 0)
		{
			intent.putExtra("aspectY", aspectY);
		}

		if (resultWidth > 0)
		{
			intent.putExtra("outputX", resultWidth);
		}

		if (resultHeight > 0)
		{
			intent.putExtra("outputY", resultHeight);
		}

		intent.putExtra("return-data", true);

		if (mActivity != null)
		{
			mActivity.startActivityForResult(intent, REQUEST_CODE_CLIP());
		}
	}

	/**
	 * Stores the source and its recycle flag before showing the dialog so cleanupFilterDialog can
	 * free the source once the dialog reports; callers in this class pass true for bitmaps decoded
	 * here or returned by the crop activity.
	 */
	private void startFilter(Bitmap src, boolean needRecycle)
	{
		_filterSrc = src;
		_filterSrcNeedRecycle = needRecycle;
		_filterPickDialog = new ImageFilterPickDialog(mActivity, src, needRecycle, new OnFilterImageListener()
		{
			@Override
			public void onFilterImage(Bitmap resultOrNull)
			{
				// The dialog is destroyed, and a flagged source recycled, before the listener
				// runs.
				cleanupFilterDialog();
				if (mOnPickImageResultListener != null)
				{
					mOnPickImageResultListener.onPickImageResult(resultOrNull);
					mOnPickImageResultListener = null;
				}
			}
		});
		_filterPickDialog.show();
	}

	/**
	 * Public form that also installs the listener; it does not call cleanup and uses whatever
	 * mActivity the last pick stored.
	 */
	public void startFilter(Bitmap src, boolean needRecycle, OnPickImageListener mOnPickImageListener)
	{
		_filterSrc = src;
		_filterSrcNeedRecycle = needRecycle;
		mOnPickImageResultListener = mOnPickImageListener;

		_filterPickDialog = new ImageFilterPickDialog(mActivity, src, needRecycle, new OnFilterImageListener()
		{
			@Override
			public void onFilterImage(Bitmap resultOrNull)
			{
				cleanupFilterDialog();
				if (mOnPickImageResultListener != null)
				{
					mOnPickImageResultListener.onPickImageResult(resultOrNull);
					mOnPickImageResultListener = null;
				}
			}
		});
		_filterPickDialog.show();
	}

	/**
	 * Recycling happens only inside the dialog check, so a second call cannot recycle the same
	 * bitmap again.
	 */
	private void cleanupFilterDialog()
	{
		if (_filterPickDialog != null)
		{
			_filterPickDialog.destroy();
			_filterPickDialog = null;

			if (_filterSrcNeedRecycle && _filterSrc != null)
			{
				_filterSrc.recycle();
			}
			_filterSrc = null;
		}
	}

	private Bitmap getBitmapFromUri(Uri uri)// 获取图片,返回值是一个bitmap
    {
		Bitmap bitmapResult = null;

		String fileSrc = null;
		if (uri != null)
        {
			if (uri.getScheme().toString().compareTo("content") == 0)// android自带规则，判断资源是从哪里来的，第一个判断为名，第二个为来自何处
            {
				Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);// 进行query操作获取系统数据

				if (cursor != null && cursor.moveToFirst())
				{
					int column_index;
					try
                    {
						// getColumnIndexOrThrow throws when the provider has no DATA column; that
						// is caught and treated as having no path.
						column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						fileSrc = cursor.getString(column_index);////返回获取相册中图片文件完整路径 获取String字符串
					}
					catch (IllegalArgumentException e)
                    {
						e.printStackTrace();
						fileSrc = null;
					}

					cursor.close();

				}
			}
            else if (uri.getScheme().compareTo("file") == 0)// file协议
			{
				fileSrc = uri.toString();
				fileSrc = uri.toString().replace("file://", "");// 替换，截取字符串

			}
		}

		if (fileSrc != null)
		{
			// A found path is recorded for getSelectFilePath even if decoding later fails.
			selectFilePath = fileSrc;
			System.out.println("selectFilePath --- " + selectFilePath);
			EvLog.i(TAG, "selectFilePath -- " + selectFilePath);
			// 处理图片的逻辑
			bitmapResult = getBitmapFromPath(fileSrc);

		}

		return bitmapResult;
	}

	/**
	 * If EXIF marks the photo as rotated, it is decoded at full size, rotated, and written back
	 * over the same file as JPEG at quality 100, so gallery files reached through getBitmapFromUri
	 * are changed on disk too. The file is then decoded again with a sample size that keeps it
	 * near 262,144 pixels.
	 */
	@SuppressLint("NewApi")
	private Bitmap getBitmapFromPath(String filePath)// 从系统路径获取bitmap
    {
		int degree = readPictureDegree(filePath);// 获取图片旋转角度
		if (degree > 0)
		{
			EvLog.i("正在处理图片。。。");
			File file = new File(filePath);
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
			}
			catch (FileNotFoundException ignore)
			{
				ignore.printStackTrace();
			}
			if (fis != null)// 获取文件输入流
			{
				Bitmap bitmap = null;
				try
				{
					Options option = new Options();
					option.inPreferredConfig = Bitmap.Config.ARGB_8888;
					option.inPurgeable = true;
					option.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(fis, null, option);// 解析流

					// rotaingImageView recycles the decoded bitmap and returns the rotated copy.
					bitmap = rotaingImageView(degree, bitmap);
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(file);// 开始转化
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 开始转化
						fos.flush();// 消耗流，生成图片
						bitmap.recycle();// 释放图片资源 定义为空
						bitmap = null;
						EvLog.i("图片处理成功。。。");
					}
					catch (FileNotFoundException e)// 异常抛出
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (fos != null)
							{
								fos.close();// 关闭流
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

				}
				catch (OutOfMemoryError e)// 内存不足
				{
					EvLog.w(TAG, "内存不足，图片不做旋转处理");
					if (bitmap != null)
					{
						bitmap.recycle();
					}
				}
				finally
				{
					try
					{
						if (fis != null)
						{
							fis.close();// 关闭流
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		Options newOpts = new Options();
		newOpts.inJustDecodeBounds = true;// 该属性设置为true只解析图片边沿，获取宽高
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight, which computeSampleSize reads.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		newOpts.inSampleSize = computeSampleSize(newOpts, -1, 128 * 2048);// 限制解码后的像素总数
		EvLog.w(TAG, "inSampleSize = " + newOpts.inSampleSize);
		newOpts.inJustDecodeBounds = false;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(filePath, newOpts);

		return bitmap;
	}

	/**
	 * Rounds the raw factor up to a power of two when it is 8 or less, and to a multiple of 8
	 * above that. Example: 4000x3000 with the 262,144-pixel cap gives initial 7, rounded to 8,
	 * decoding at 500x375; an initial 11 becomes (11 + 7) / 8 * 8 = 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)// 另外一种压缩算法   内存压缩
    {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that fits the pixel cap, ceil(sqrt(w*h/max)); upperBound
	 * is the largest that keeps both sides at least minSideLength, or 128 when that is -1. With
	 * only a pixel cap, as getBitmapFromPath passes, the result is always lowerBound; both -1
	 * gives 1.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)// 初始化原始缩放比
	{
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound >= lowerBound)
		{// initialSize的值应该介于[lowerBound,UpperBound]之间
			if (maxNumOfPixels == -1 && minSideLength == -1)
			{
				return 1;
			}
			else if (minSideLength != -1)
			{
				return upperBound;
			}
		}
		return lowerBound;

	}

	/**
	 * Only the three rotation EXIF values map to degrees; normal, flipped or transposed
	 * orientations and unreadable files give 0, so getBitmapFromPath does not rotate them.
	 */
	private int readPictureDegree(String path)
    {
		int degree = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(path);
			int iOrietation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			EvLog.i(TAG, "camera orientation = " + iOrietation);
			switch (iOrietation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;// 顺时针旋转90度
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;// 顺时针旋转180度
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;// 顺时针旋转270度
				break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		EvLog.i(TAG, "camera degree = " + degree);
		return degree;
	}

	/**
	 * Rotates by angle degrees through a Matrix with filtering; the input bitmap is recycled, so
	 * callers must use only the returned one.
	 */
	private Bitmap rotaingImageView(int angle, Bitmap bitmap)
    {
		Bitmap returnedBitmap;
		// 旋转图片 动作
		Matrix matrix = new Matrix();// 得到矩阵
		matrix.postRotate(angle);
		returnedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return returnedBitmap;
	}

	/**
	 * Clearing the listener after the call makes any later notifyFinish for the same pick do
	 * nothing.
	 */
	private void notifyFinish(Bitmap bmp)// 结束
	{
		if (mOnPickImageResultListener != null)// 回调
		{
			mOnPickImageResultListener.onPickImageResult(bmp);
			mOnPickImageResultListener = null;
		}
	}
}
