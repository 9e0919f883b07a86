package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.pagerindicator.ImagePageIndicator;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.activity.EmoticonView.EmoticonSendAnimation;
import com.cynonex.MobileKTV.activity.EmoticonView.EmoticonTabAdapter;
import com.cynonex.MobileKTV.activity.EmoticonView.EmoticonViewPagerAdapter;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.common.ImagePicker.ImagePickerActivity;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam.InteractionMagicParam;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam.InteractionType;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationResult;
import com.cynonex.common.UserTrack.UserBehaviourConst.UserBehaviourType;
import com.cynonex.common.emoticon.EmoticonBarData;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.emoticon.EmoticonTabData;
import com.cynonex.common.utils.EvAppState;

/**
 * 遥控器：由页面上的遥控按钮打开，从按钮位置放大出现。向包厢机顶盒发送播放控制（暂停/播放、
 * 原伴唱、切歌、重唱、麦克风和音乐音量）和魔法表情，并进入发文字、发图片、更多功能；关闭后回到打开它的页面。
 */
public class RemoteControlActivity extends Activity implements OnClickListener {
    private static final String TAG = RemoteControlActivity.class.getSimpleName();

    private static final int REQUEST_PICK_PICTURE = 1000;
    private static final long ANIMATION_DURATION = 250;

    private View mContentView;
    private TextView mNextSongLabel;
    private int mPivotX = 0;
    private int mPivotY = 0;
    private boolean mClosing = false;

    private EmoticonTabAdapter mTabAdapter;
    private EmoticonViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ImagePageIndicator mPagerIndicator;
    private LinearLayout mTabLayout;

    private InteractionUtil.UploadPictureTask mUploadPicTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);

        Intent intent = getIntent();
        mPivotX = intent.getIntExtra("animation_pivot_x", 0);
        mPivotY = intent.getIntExtra("animation_pivot_y", 0);
        int contentHeight = intent.getIntExtra("android_content_height", 0);

        mContentView = findViewById(R.id.content);
        if (contentHeight > 0) {
            mContentView.getLayoutParams().height = contentHeight;
        }
        mNextSongLabel = (TextView) findViewById(R.id.nextsonglabel);

        int[] ids = {R.id.ori_acc, R.id.cut_song, R.id.pause_play, R.id.resong,
                R.id.mic_volume_decrease, R.id.mic_volume_increase,
                R.id.music_volume_decrease, R.id.music_volume_increase, R.id.close_btn,
                R.id.send_text, R.id.send_picture, R.id.take_picture, R.id.send_more};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        initEmoticonView();

        mContentView.startAnimation(createScaleAnimation(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNextSong();
        StbSyncUtil.addOnNewDataChangedListener(mOnSyncDataListener);
    }

    @Override
    protected void onPause() {
        StbSyncUtil.removeOnNewDataChangedListener(mOnSyncDataListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        InteractionOperation.getInstance().stop(this);
        EmoticonManager.getInstance().removeOnTabDataChangeListener();
        EmoticonManager.getInstance().removeOnBarDataChangeListener();
        EmoticonSendAnimation.finish();
        if (mPagerAdapter != null) {
            mPagerAdapter.destroyAllView(mViewPager);
        }
        if (mTabAdapter != null) {
            mTabAdapter.destoryView();
        }
        if (mUploadPicTask != null) {
            mUploadPicTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    // 缩回遥控按钮的位置后结束，回到打开它的页面
    private void close() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        Animation ani = createScaleAnimation(false);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContentView.setVisibility(View.INVISIBLE);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        mContentView.startAnimation(ani);
    }

    private Animation createScaleAnimation(boolean show) {
        float from = show ? 0f : 1f;
        float to = show ? 1f : 0f;
        ScaleAnimation ani = new ScaleAnimation(from, to, from, to,
                Animation.ABSOLUTE, mPivotX, Animation.ABSOLUTE, mPivotY);
        ani.setDuration(ANIMATION_DURATION);
        ani.setFillAfter(!show);
        return ani;
    }

    private final IOnEventListener mOnSyncDataListener = new IOnEventListener() {
        @Override
        public void onEvent(Object event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNextSong();
                }
            });
        }
    };

    private void updateNextSong() {
        String next = StbSyncUtil.getNextSongName();
        if (next == null || next.length() == 0) {
            mNextSongLabel.setText(R.string.remote_control_no_next_song);
        } else {
            mNextSongLabel.setText(getString(R.string.remote_control_next_song, next));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            close();
        } else if (id == R.id.pause_play) {
            sendControl(InteractionType.PausePlaySwitch);
        } else if (id == R.id.ori_acc) {
            sendControl(InteractionType.OriAccSwitch);
        } else if (id == R.id.resong) {
            sendControl(InteractionType.ReSong);
        } else if (id == R.id.mic_volume_decrease) {
            sendControl(InteractionType.MicVolumeDec);
        } else if (id == R.id.mic_volume_increase) {
            sendControl(InteractionType.MicVolumeInc);
        } else if (id == R.id.music_volume_decrease) {
            sendControl(InteractionType.MusicVolumeDec);
        } else if (id == R.id.music_volume_increase) {
            sendControl(InteractionType.MusicVolumeInc);
        } else if (id == R.id.cut_song) {
            if (checkBindStatus()) {
                AppMessageBox mb = new AppMessageBox(this);
                mb.setTitleText("提示");
                mb.setContentText("是否切换到下一首歌曲？");
                mb.addButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                mb.addButton("切歌", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendControl(InteractionType.SkipSong);
                    }
                });
                mb.show();
            }
        } else if (id == R.id.send_text) {
            startActivity(new Intent(this, StbSendTextActivity.class));
            overridePendingTransition(R.anim.slide_right_enter, R.anim.no_change);
        } else if (id == R.id.send_more) {
            if (checkBindStatus()) {
                startActivity(new Intent(this, CtrlActivity.class));
                overridePendingTransition(R.anim.slide_right_enter, R.anim.no_change);
            }
        } else if (id == R.id.take_picture || id == R.id.send_picture) {
            if (checkBindStatus()) {
                if (!EvAppState.getInstance().getStbState().isUploadPicSupported()) {
                    EvToast.show(this, R.string.remote_control_pic_not_supported);
                    return;
                }
                Intent intent = new Intent(this, ImagePickerActivity.class);
                intent.putExtra("needClip", false);
                intent.putExtra("needFilter", true);
                intent.putExtra("typeSelection", id == R.id.take_picture ? 1 : 2);
                startActivityForResult(intent, REQUEST_PICK_PICTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PICTURE && data != null) {
            byte[] bitmapByte = data.getByteArrayExtra("resultOrNull");
            if (bitmapByte != null) {
                uploadPictureToStb(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
            }
        }
    }

    // 图片经 E416 + TFTP 传到包厢屏幕
    private void uploadPictureToStb(Bitmap bm) {
        mUploadPicTask = new InteractionUtil.UploadPictureTask(this, bm, true, "1");
        mUploadPicTask.start(new InteractionUtil.UploadPictureTask.UploadPictrueListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgressUpdate(long uploaded, long total) {
            }

            @Override
            public void onFinish(boolean isSuccess, String errMsg) {
                if (isSuccess) {
                    EvToast.show(RemoteControlActivity.this, R.string.upload_pic_success_hint);
                    UserBehaviourUtil.uploadUserBehaviour(UserBehaviourType.InteractionSendImage);
                } else {
                    EvToast.show(RemoteControlActivity.this, errMsg);
                }
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    // 已绑定包厢且不在演示状态时返回true，否则提示扫码绑定
    private boolean checkBindStatus() {
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            return true;
        }
        AppMessageBox mb = new AppMessageBox(this);
        mb.setTitleText("提示");
        mb.setContentText("请先绑定包厢");
        mb.addButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mb.addButton("扫描二维码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                KTVTool.JumpToQrcodeScanPage(RemoteControlActivity.this, CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
            }
        });
        mb.show();
        return false;
    }

    private void sendControl(InteractionType type) {
        if (checkBindStatus()) {
            startInteraction(new InteractionOperationParam(type));
            UserBehaviourUtil.uploadUserBehaviour(UserBehaviourType.RoomPlayCtrl);
        }
    }

    private void startInteraction(InteractionOperationParam param) {
        EvOperationObserver observer = new EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = mOnInteractionFinishListener;
        InteractionOperation.getInstance().start(param, observer);
    }

    private final EvOperationEventListener mOnInteractionFinishListener = new EvOperationEventListener() {
        @Override
        public void onEvent(EvOperationData operationData) {
            if (operationData.result.resultType != EvOperationResultType.Success) {
                InteractionOperationResult result = (InteractionOperationResult) operationData.result;
                EvToast.show(RemoteControlActivity.this, result.errMsg);
                // 199：绑定码错误，清除绑定
                if (result.errCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    KTVTool.clearBindStatus();
                }
            }
        }
    };

    // 魔法表情：上方按表情包翻页，下方是表情包标签
    private void initEmoticonView() {
        View emoticonLayout = findViewById(R.id.emoticon_layout);
        if (!EvAppState.getInstance().getStbState().isMagicFaceSupported()) {
            emoticonLayout.setVisibility(View.GONE);
            return;
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerIndicator = (ImagePageIndicator) findViewById(R.id.pager_indicator);
        mTabLayout = (LinearLayout) findViewById(R.id.horizontal_listview);

        mTabAdapter = new EmoticonTabAdapter(this);
        mPagerAdapter = new EmoticonViewPagerAdapter(this);
        mPagerAdapter.setOwnerTabAdapter(mTabAdapter);
        mPagerAdapter.setOnClickEmojiListener(mOnClickEmojiListener);
        mTabAdapter.updateTabData();
        mPagerAdapter.updateBarData();
        if (mTabAdapter.getCount() == 0) {
            mTabAdapter.getDafaultData();
            mPagerAdapter.getDefaultData();
        }
        mViewPager.setAdapter(mPagerAdapter);
        mPagerIndicator.setViewPager(mViewPager);
        mPagerIndicator.setSpacing(10 * EvUIKit.getScreenDensity());
        mPagerIndicator.setActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_highlight);
        mPagerIndicator.setInActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_normal);
        selectTab(0);

        EmoticonManager.getInstance().addOnTabDataChangeListener(new EmoticonManager.IOnTabDataChangeListener() {
            @Override
            public void onTabDataChange() {
                // 表情包列表返回或表情包下载解压后回调，可能不在主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTabAdapter.updateTabData();
                        mPagerAdapter.updateBarData();
                        selectTab(Math.min(mTabAdapter.getSelection(), Math.max(0, mTabAdapter.getCount() - 1)));
                    }
                });
            }
        });
        EmoticonManager.getInstance().addOnBarDataChangeListener(new EmoticonManager.IOnBarDataChangeListener() {
            @Override
            public void onBarDataChange() {
                mPagerAdapter.updateBarData();
                selectTab(mTabAdapter.getSelection());
            }
        });
    }

    private void selectTab(int position) {
        mTabAdapter.setSelection(position);
        mTabLayout.removeAllViews();
        for (int i = 0; i < mTabAdapter.getCount(); i++) {
            final int index = i;
            View tab = mTabAdapter.getView(i, null, mTabLayout);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            int size = (int) (48 * EvUIKit.getScreenDensity());
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mPagerAdapter.setCurrentEpId(mTabAdapter.getCurrentEpId());
        mPagerAdapter.setEmojiType(mTabAdapter.getEmojiType());
        mViewPager.setAdapter(mPagerAdapter);
        mPagerIndicator.requestLayout();
    }

    private final EmoticonViewPagerAdapter.IOnClickEmojiListener mOnClickEmojiListener =
            new EmoticonViewPagerAdapter.IOnClickEmojiListener() {
        @Override
        public void onClick(View view, EmoticonBarData magicInfo, int imageType, boolean isEnable) {
            if (!isEnable) {
                EvToast.show(RemoteControlActivity.this, R.string.remote_control_emoticon_disabled);
                return;
            }
            if (!checkBindStatus()) {
                return;
            }
            EmoticonTabData tab = mTabAdapter.getCurrentTabData();
            InteractionMagicParam magic = new InteractionMagicParam();
            magic.type = String.valueOf(imageType);
            magic.zipfolder = (tab == null) ? null : tab.getZipfolder();
            magic.thumb = magicInfo.getThumb();
            magic.image = magicInfo.getImage();
            magic.sound = magicInfo.getSound();
            magic.name = magicInfo.getName();
            InteractionOperationParam param = new InteractionOperationParam(InteractionType.MagicFace);
            param.magicParam = magic;
            startInteraction(param);
            EvLog.i(TAG, "send magic face " + magic.name);

            EmoticonSendAnimation animation = EmoticonSendAnimation.getInstance(RemoteControlActivity.this);
            if (animation != null) {
                animation.initAnimationView(view, EmoticonManager.getInstance()
                        .getFilePath(magicInfo.getEpId(), magicInfo.getThumb())).startAnimation();
            }
        }
    };
}
