package com.cynonex.MobileKTV.page.MyKme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserDetailShowPage;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.common.page.Record.RecordListPage;
import com.cynonex.MobileKTV.page.Notification.NotificationListPage;
import com.cynonex.MobileKTV.page.SongListPage;
import com.cynonex.MobileKTV.utils.AnimationUtils;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.UploadManager;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 我的K米界面
 *
 */

public class MyKmePage extends AppPage {

	/** TAG */
	private static final String TAG = MyKmePage.class.getSimpleName();

	private Context m_context = null;

	// ////////////// 页面内的View ///////////////
	// 整个main cell的layout
	private LinearLayout mMainCellLayout = null;
	// 标题的layout
	private RelativeLayout m_titleLayout = null;
	// 标题栏的返回按钮
	private ImageView m_titleBackBtn = null;
	// 标题栏的信息按钮
	private ImageView m_titleMsgBtn = null;
	// 标题栏信息的数目
	private Button m_titleMsgNumBtn = null;

	// 用户头像
	private ImageView m_userIcon = null;
	// 用户名
	private TextView m_userName = null;
	// 用户信息的layout
	private LinearLayout m_userInfoLayout = null;

	// 本地录音layout
	private LinearLayout m_localRecordLayout = null;
	// 云录音layout
	private LinearLayout m_cloudRecordLayout = null;
	// 收藏layout
	private LinearLayout m_collectionLayout = null;

	// ///////////////////////////////////////

	// //////////////// Animation 相关//////////////////
	private Animation mTitleLayoutSlideIn = null;
	private Animation mTitleLayoutSlideOut = null;

	private Animation mMainCellLayoutSildeIn = null;
	private Animation mMainCellLayoutSlideOut = null;

	// /////////////////////////////////////////////////

	// 云录音位置的文字部分
	private TextView m_cloudRecordSubTextView = null;
	// 收藏位置的文字部分
	private TextView m_collectionSubTextView = null;

	// ///////////////////////////////////////////

	@Override
	protected String getTitleText() {
		return "我的K米";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		m_context = getContext();

		initPageView();
		setViewListeners();

		initAnimation();

		// The framework's automatic show and hide animations are cleared first, so only the page's
		// own slide-in plays.
		prepareSelfPageAnimation();
		pageInWithAnimation();
	}

	@Override
	protected void onResume(ResumeReason reason) {
		super.onResume(reason);

		// Registered on resume and removed on pause, and again on destroy, so unread-count updates
		// reach only a visible page.
		KTVTool.addOnUpdateNotificationListener(mOnUpdateNotificationListener);

		// Rereading state on every resume picks up a login, nickname or icon change made on the
		// pages opened from here.
		setViewValues();
	}

	@Override
	protected void onPause(PauseReason reason) {
		KTVTool.removeOnUpdateNotificationListener(mOnUpdateNotificationListener);

		super.onPause(reason);
	}

	@Override
	protected boolean onBackKeyClick() {

		// Returning true consumes the back key, so the page is not closed before the slide-out has
		// played.
		pageOutWithAnimation();

		return true;
	}

	@Override
	protected void onDestroy() {
		KTVTool.removeOnUpdateNotificationListener(mOnUpdateNotificationListener);

		super.onDestroy();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// @brief override 父类函数,做自己的动画

	@Override
	public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, ResumeReason reason) {
		// 取消默认动画
		siblingPage.setAnimation(null);
	}

	/**
	 * Both sibling hooks drop the default animation of the page resumed or paused beside this one,
	 * leaving only this page's slides visible.
	 */
	@Override
	public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, PauseReason reason) {
		// 取消默认动画
		siblingPage.setAnimation(null);
	}

	@Override
	public EvPageAnimationPriority onGetAnimationPriority() {
		return EvPageAnimationPriority.High;
	}

	// ///////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @brief 主页面view初始化函数
	 */
	private void initPageView() {
		FrameLayout layout = (FrameLayout) EvResourceManager.inflate(R.layout.mykme_page);
		setContentView(layout);

		mMainCellLayout = (LinearLayout) layout.findViewById(R.id.main_cell_layout);

		m_titleLayout = (RelativeLayout) layout.findViewById(R.id.title_layout);

		// 获取各按钮
		m_titleBackBtn = (ImageView) layout.findViewById(R.id.image_back);
		m_titleMsgBtn = (ImageView) layout.findViewById(R.id.image_msg);
		m_titleMsgNumBtn = (Button) layout.findViewById(R.id.msg_num_label);

		m_userIcon = (ImageView) layout.findViewById(R.id.image_user_icon);
		m_userName = (TextView) layout.findViewById(R.id.text_user_name);
		m_userInfoLayout = (LinearLayout) layout.findViewById(R.id.user_info_layout);

		m_localRecordLayout = (LinearLayout) layout.findViewById(R.id.layout_local_record);
		m_cloudRecordLayout = (LinearLayout) layout.findViewById(R.id.layout_cloud_record);
		m_collectionLayout = (LinearLayout) layout.findViewById(R.id.layout_collection);

		m_cloudRecordSubTextView = (TextView) layout.findViewById(R.id.text_cloud_sub);
		m_collectionSubTextView = (TextView) layout.findViewById(R.id.text_collection_sub);

		// 低分辨率处理
		checkLDPI();

		// 设置 View 中值
		setViewValues();

		// The layout carries its own title bar, so the shared top and bottom views are hidden.
		setTopViewVisible(false);
		setBottomViewVisible(false);
	}

	private void initAnimation() {
		mTitleLayoutSlideIn = AnimationUtils.getSlideInDownAnimation();
		mTitleLayoutSlideOut = AnimationUtils.getSlideOutUpAnimation();
		// Fill-after keeps the title off screen after the slide-out, so it does not jump back into
		// view before finish() takes effect.
		mTitleLayoutSlideOut.setFillAfter(true);

		mMainCellLayoutSildeIn = AnimationUtils.getSlideInUpAnimation();
		mMainCellLayoutSlideOut = AnimationUtils.getSlideOutDownAnimation();
		mMainCellLayoutSlideOut.setFillAfter(true);

		mMainCellLayoutSlideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Closing is deferred to here. The back key and back button only start the
				// slide-out, and the page finishes when the main cell's slide-out ends. Only this
				// animation carries the listener, so finish() runs once.
				finish();
			}
		});
	}

	private void pageInWithAnimation() {
		m_titleLayout.startAnimation(mTitleLayoutSlideIn);
		mMainCellLayout.startAnimation(mMainCellLayoutSildeIn);
	}

	private void pageOutWithAnimation() {
		m_titleLayout.startAnimation(mTitleLayoutSlideOut);
		mMainCellLayout.startAnimation(mMainCellLayoutSlideOut);
	}

	/**
	 * @brief 低分辨率的处理函数
	 */
	private void checkLDPI() {
		int screenHeight = KTVTool.getScreenHeight();

		EvLog.i(TAG, "screen height=" + screenHeight);

		// Screens 480 pixels tall or less get the three tiles set to 65 dp. A height of zero or
		// below leaves the layout alone. At density 1.5 this is 97.5, cut to 97 pixels by the
		// cast.
		if (screenHeight > 0 && screenHeight <= 480) {
			int height = (int) (65f * EvUIKit.getScreenDensity());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_cloudRecordLayout.getLayoutParams();
			params.height = height;

			params = (LinearLayout.LayoutParams) m_localRecordLayout.getLayoutParams();
			params.height = height;

			params = (LinearLayout.LayoutParams) m_collectionLayout.getLayoutParams();
			params.height = height;
		}
	}

	/**
	 * @brief 设置各View的监听
	 */
	private void setViewListeners() {
		m_titleLayout.setOnClickListener(mOnClickPageViewListener);
		m_titleMsgBtn.setOnClickListener(mOnClickPageViewListener);
		m_titleBackBtn.setOnClickListener(mOnClickPageViewListener);
		m_titleMsgNumBtn.setOnClickListener(mOnClickPageViewListener);
		m_userIcon.setOnClickListener(mOnClickPageViewListener);
		m_userInfoLayout.setOnClickListener(mOnClickPageViewListener);
		m_cloudRecordLayout.setOnClickListener(mOnClickPageViewListener);
		m_localRecordLayout.setOnClickListener(mOnClickPageViewListener);
		m_collectionLayout.setOnClickListener(mOnClickPageViewListener);

		// Tile backgrounds are state lists, so each tile turns darker while pressed.
		m_cloudRecordLayout.setBackgroundDrawable(MyKmeUtil.getStateListDrawableForCloud());
		m_localRecordLayout.setBackgroundDrawable(MyKmeUtil.getStateListDrawableForLocal());
		m_collectionLayout.setBackgroundDrawable(MyKmeUtil.getStateListDrawableForCollection());
	}

	/**
	 * @brief 更新各View的值
	 */
	private void setViewValues() {
		// 显示用户头像及用户名
		if (EvAppState.getInstance().isLogin()) {

			// 是否需要下载图片, 先从网页端加载
			if (EvAppState.getInstance().isNeedToLoadIconImage()) {
				EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
				data.url = EvAppState.getInstance().getIconUrl();
				data.resId = R.drawable.default_member_icon;
				data.exObject = m_userIcon;
				// With the cache off, a changed remote icon is fetched again. The ImageView
				// travels as exObject and comes back as exparam in onData, with the default member
				// icon as the fallback resource.
				data.mUsingCacheEnable = false;
				data.mRoundEnable = false;
				data.event = new EvImageLoader.IImageLoaderEvent() {
					@Override
					public void onData(int resId, Object exparam) {
					}

					@Override
					public void onData(Bitmap bitmap, Object exparam) {
						if (exparam != null && bitmap != null) {
							ImageView userIcon = (ImageView) exparam;
							userIcon.setImageBitmap(bitmap);
						}
					}
				};
				EvImageLoader.getInstance().DisplayImage(data);
			} else { // 从更新的本地路径里读取
				String iconImagePath = EvAppState.getInstance().getIconImgLocalPath();
				// Drawable.createFromPath gives null for a missing or undecodable file, which
				// leaves the icon empty.
				m_userIcon.setImageDrawable(Drawable.createFromPath(iconImagePath));
			}
			// 用户名
			String name = EvAppState.getNickName(m_context);
			// Falls back to the user name when no nickname is set.
			if (TextUtils.isEmpty(name)) {
				name = EvAppState.getUserName(getContext());
			}

			m_userName.setText(name);

			// The hint texts under cloud record and collection show only to guests, since those
			// two tiles need login.
			m_cloudRecordSubTextView.setVisibility(View.GONE);
			m_collectionSubTextView.setVisibility(View.GONE);
		} else {
			m_userIcon.setImageResource(R.drawable.default_member_icon);
			m_userName.setText("游客");
			// 显示辅助文字
			m_cloudRecordSubTextView.setVisibility(View.VISIBLE);
			m_collectionSubTextView.setVisibility(View.VISIBLE);
		}

		// 显示未读消息
		setMsgNum(ResManager.getInstance().getUnReadedNotificationNum());
	}

	/**
	 * @param num int
	 * @brief 设置未读消息数目显示
	 */
	private void setMsgNum(int num) {
		// Zero or a negative count hides the badge entirely.
		if (num <= 0) {
			m_titleMsgNumBtn.setVisibility(View.GONE);
		} else {
			m_titleMsgNumBtn.setVisibility(View.VISIBLE);
			m_titleMsgNumBtn.setText("" + num);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 * @brief 跳转到登陆界面
	 */
	private void toLogin(UserLoginPage.OnLoginResultListener listener) {
		UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
		param.onLoginResultListener = listener;

		getOwnerController().requestCreate(UserLoginPage.class, param);
	}

	/**
	 * @brief 跳转到用户详情界面
	 */
	private void jumpToUserDetailPage() {
		getOwnerController().requestCreate(UserDetailShowPage.class,
				new AppPage.AppPageParam(getTabIndex()));
	}

	/**
	 * @brief 跳转到云录音界面
	 */
	private void jumpToCloudRecordPage() {
		RecordListPage.RecordListPageParam param = new RecordListPage.RecordListPageParam(getTabIndex());
		// 云录音
		param.type = 2;
		getOwnerController().requestCreate(RecordListPage.class, param);
	}

	/**
	 * @brief 跳转到收藏页面
	 */
	private void jumpToCollectionPage() {

		getOwnerController().requestCreate(SongListPage.class,
				SongListPage.EvRequestPageParam.requestSongPageWithFavorites(getTabIndex(), "0",
						"私人歌库", true));
	}

	/**
	 * @brief 显示人头像弹出框
	 */
	private void showDialog() {
		new AlertDialog.Builder(getOwnerController())
		.setTitle("设置头像")
		.setItems(MyKmeUtil.selectIconItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indices follow MyKmeUtil.selectIconItems: 0 is the gallery entry and 1 is the
				// camera entry.
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, MyKmeUtil.IMAGE_REQUEST_CODE,
							mOnPageControllerResultListener);
					break;
				case 1:

					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without an SD card the camera starts with no output file. The result handler
					// then shows a no-storage toast instead of cropping.
					if (EvFilePath.getSDCardDir() != null) {
						// 判断存储卡是否可以用，可用进行存储
						File tempFile = new File(EvFilePath.getFileStorageDir(),
								MyKmeUtil.IMAGE_FILE_NAME);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
					}

					startActivityForResult(intentFromCapture, MyKmeUtil.CAMERA_REQUEST_CODE,
							mOnPageControllerResultListener);
					break;
				default:
					break;
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 打开系统截图照片
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		EvLog.w("test", uri.getPath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		// return-data asks the crop screen to put the cropped bitmap in the "data" extra, which
		// updateMemberHeadPortrait reads. A 1:1 aspect and 180 by 180 output give a square avatar.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, MyKmeUtil.CROP_IMAGE_REQUEST_CODE,
				mOnPageControllerResultListener);
	}

	/**
	 * @param intent
	 *            Intent 更新用户头像
	 */
	private void updateMemberHeadPortrait(Intent intent) {
		Bundle extras = intent.getExtras();
		// Without a "data" bitmap nothing is uploaded and no processing hint is shown.
		if (extras != null && extras.getParcelable("data") != null) {
			showProcessingHintView("更新头像...");
			final Bitmap photo = (Bitmap) extras.getParcelable("data");

			final Context context = getOwnerController();

			UploadManager.getInstance().uploadMemberHeadPortrait(bitmap2BytesJPEG(photo), "jpg",
					LoadParam.USER_AGENT_KMDG, new LoadEventHandler.IOnLoadListener() {
				@Override
				public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData key, long curSize,
						long totalSize, String msg) {
					String toastText = "";
					// Only completion and error hide the hint view; progress updates are ignored.
					// The shown icon changes only after the upload completes.
					if (type == LoadEventHandler.UpdateType.TYPE_COMPLETE) {

						hideProcessingHintView();
						// 成功提示
						if (m_userIcon != null) {
							// The uploaded JPEG keeps square corners; only the displayed copy is
							// rounded, with radius ICON_ROUND_RADIAN.
							m_userIcon.setImageBitmap(EvImageLoader.toRoundCorner(photo,
									MyKmeUtil.ICON_ROUND_RADIAN));
						}
						toastText = "更新头像成功";
						EvToast.show(context, toastText, EvToast.LENGTH_SHORT);
					} else if (type == LoadEventHandler.UpdateType.TYPE_ERROR) {
						hideProcessingHintView();
						// 显示错误 Toast
						toastText = "更新头像失败";
						EvToast.show(context, toastText, EvToast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	public byte[] bitmap2BytesJPEG(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting. The upload call labels these bytes "jpg", so
		// the format and the label must change together.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	// ///////////////////////////////////////////////////////////////

	/**
	 * @brief 准备自动的页面动画
	 */
	private void prepareSelfPageAnimation() {
		// 设置自动动画
		setAniShowByRequest(null); // 打开
		setAniShowFromBackground(null); // 后台返回前台
		setAniHideSentToBackground(null); // 送至后台
		setAniHideBeforeDestroy(null); // 退出动画
	}

	// ///////////////////////////////////////////////////////////////
	// //////////// 界面交互相关///////////////////

	private View.OnClickListener mOnClickPageViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isLogin = EvAppState.getInstance().isLogin();
			switch (v.getId()) {
			case R.id.image_back: // back
				pageOutWithAnimation();
				break;
			// The badge and the message icon both open the notification list.
			case R.id.msg_num_label:
			case R.id.image_msg: // 消息
				getOwnerController().requestCreate(NotificationListPage.class,
						new AppPageParam(getTabIndex()));
				break;
			case R.id.user_info_layout:
				EvLog.i(TAG, "click user_info_layout");
				// Login-gated actions: a guest is sent to the login page, and the target opens
				// only when login reports success. A failed or abandoned login leaves this page
				// unchanged.
				if (isLogin) {
					jumpToUserDetailPage();
				} else {
					toLogin(new UserLoginPage.OnLoginResultListener() {

						@Override
						public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
							if (bSuccess) {
								jumpToUserDetailPage();
							}
						}
					});
				}
				break;
			case R.id.image_user_icon:
				if (!isLogin) {
					toLogin(new UserLoginPage.OnLoginResultListener() {

						@Override
						public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
							if (bSuccess) {
								showDialog();
							}
						}
					});
				} else {
					showDialog();
				}
				break;
			case R.id.layout_cloud_record:
				if (isLogin) {
					jumpToCloudRecordPage();
				} else {
					toLogin(new UserLoginPage.OnLoginResultListener() {
						@Override
						public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
							if (bSuccess) {
								jumpToCloudRecordPage();
							}
						}
					});
				}
				break;
			case R.id.layout_local_record: // 本地录音 不需要登录

				RecordListPage.RecordListPageParam param = new RecordListPage.RecordListPageParam(getTabIndex());
				// 本地录音
				param.type = 1;
				getOwnerController().requestCreate(RecordListPage.class, param);

				break;
			case R.id.layout_collection: // 收藏
				if (isLogin) {
					jumpToCollectionPage();
				} else {
					toLogin(new UserLoginPage.OnLoginResultListener() {
						@Override
						public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
							if (bSuccess) {
								jumpToCollectionPage();
							}
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @brief 模块收到通知的监听器
	 */
	private KTVTool.IOnUpdateNotificationListener mOnUpdateNotificationListener = new KTVTool.IOnUpdateNotificationListener() {
		@Override
		public void onUpdate() {
			setMsgNum(ResManager.getInstance().getUnReadedNotificationNum());
		}
	};

	// //////////////// 相机、图库获取头像代码 //////////////////
	/**
	 * @brief 处理图库、相机及截图返回的结果
	 */
	private EvPageControllerBase.OnPageControllerResultListener mOnPageControllerResultListener = new EvPageControllerBase.OnPageControllerResultListener() {
		@Override
		public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
			// A cancelled pick, capture or crop ends the pipeline with no change and no message.
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}

			switch (requestCode) {

			// Avatar pipeline: a gallery pick or a camera shot both feed the crop screen, and only
			// the crop result reaches the upload.
			case MyKmeUtil.IMAGE_REQUEST_CODE:// 返回的结果
				startPhotoZoom(data.getData());
				break;
			case MyKmeUtil.CAMERA_REQUEST_CODE:// 返回的结果
				// The photo is read back from the same directory and file name passed as
				// EXTRA_OUTPUT in showDialog, so both places must stay in step.
				if (EvFilePath.getSDCardDir() != null) {
					File tempFile = new File(EvFilePath.getFileStorageDir(),
							MyKmeUtil.IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					EvToast.show(getOwnerController(), "未找到存储卡，无法存储照片！", EvToast.LENGTH_LONG);
				}
				break;
			case MyKmeUtil.CROP_IMAGE_REQUEST_CODE:
				if (data != null) {
					updateMemberHeadPortrait(data);
				}
				break;

			default:
				break;
			}
		}

	};

	// ////////////////////////////////////////////////////////////////////////
}
