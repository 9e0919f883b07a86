/*
 * Shows the details of one emoticon package, chosen by the package id in the intent, and lets the
 * user buy and download it. The first onResume requests the details. Success fills a header (icon,
 * name, animation mark, discount text, buy/download state, introduction) that sits above a grid of
 * thumbnails. The buy path checks login first. Free packages buy at once; paid ones first fetch
 * the coin balance through a D818 data event, then show a confirm dialog. A successful buy starts
 * the download, whose listener moves the status flipper from buying to downloading to owned.
 * mMagicBrowDetailInfo is assigned only when the detail request succeeds, and the click handlers
 * read it. onDestroy detaches the listeners and recycles the icon bitmap.
 */
package com.cynonex.MobileKTV.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.MagicBrowDisplayView;
import com.cynonex.CommonUI.view.ScaleImageView;
import com.cynonex.CommonUI.view.gridview.HeaderGridView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Operation.MagicBrowOperation.MagicBrowBuyOperation;
import com.cynonex.common.Operation.MagicBrowOperation.MagicBrowDetailInfo;
import com.cynonex.common.Operation.MagicBrowOperation.MagicBrowDetailOperation;
import com.cynonex.common.Operation.MagicBrowOperation.SingleBrowInfo;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 新表情详情
 *
 */
public class MagicBrowDetailActivity extends NetworkDataActivity {
    private static final String         TAG = MagicBrowDetailActivity.class.getSimpleName();

    /**
     * Passed to startActivityForResult for the login screen; onActivityResult reloads the details
     * when this code returns RESULT_OK.
     */
    private static final int            REQUEST_CODE_LOGIN = 0;

    /**
     * The id keys every detail, buy and download call. The name only titles the page until the
     * details arrive.
     */
    public static final String          INTENT_KEY_PACKAGE_ID   = "KEY_PACKAGE_ID";
    public static final String          INTENT_KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    /**
     * 购买状态ViewFlipper的子页面索引
     */
    public static final int BUY_VIEW        = 0;
    /**
     * These indices are passed to setDisplayedChild, so they must match the order of the children
     * of owned_status_view_flipper in the header layout.
     */
    public static final int DOWNLOADING_VIEW= 1;
    public static final int OWNED_VIEW      = 2;

    private View            mHeaderView;
    private ImageView       mBrowIcon;
    /**
     * Decoded from a local file in setViews. The previous bitmap is recycled once it is replaced,
     * and this one is recycled in onDestroy.
     */
    private Bitmap          mBrowIconBm;
    private TextView        mBrowName;
    private ImageView       mAnimationMark;
    private TextView        mDiscountMsg;
    private Button          mBuyBtn;
    private TextView        mIntroduction;
    private ViewFlipper     mOwnedStatusViewFlipper;
    private HeaderGridView  mBrowGridView;
    private String          mPackageId;
    private String          mPackageName;
    private MagicBrowDetailInfo mMagicBrowDetailInfo;
    private GridViewAdapter mGridViewAdapter;
    private DisplayImageOptions  mDisplayImageOptions;
    /**
     * Makes onResume request details only once, so returning from the login screen or a dialog
     * does not reload the page; reloading after login goes through onActivityResult instead.
     */
    private boolean         isFirstResume = true;
    private TextView        mProgressText;

    /**
     * 用户金币数量
     */
    private String          mUserGoldCoinNum;
    private ProgressBar     mDownloadProgressBar;

    /**
     * Most of these views live in a separately inflated header, not in the activity content. The
     * header is attached to the grid later in initGridView, so this must run before initGridView
     * and before any listener is set.
     */
    private void assignViews() {

        mBrowGridView = (HeaderGridView) findViewById(R.id.brow_grid_view);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.page_magic_brow_detail_header, null, false);

        mBrowIcon = (EvImageView) mHeaderView.findViewById(R.id.brow_icon);
        mBrowName = (TextView) mHeaderView.findViewById(R.id.brow_name);
        mAnimationMark = (EvImageView) mHeaderView.findViewById(R.id.animation_mark);
        mDiscountMsg = (TextView) mHeaderView.findViewById(R.id.discount_msg);
        mOwnedStatusViewFlipper = (ViewFlipper) mHeaderView.findViewById(R.id.owned_status_view_flipper);
        mBuyBtn = (Button) mHeaderView.findViewById(R.id.buy_btn);
        mIntroduction = (TextView) mHeaderView.findViewById(R.id.introduction);

        mDownloadProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.download_progress_bar);
        mProgressText = (TextView) mHeaderView.findViewById(R.id.progress_text);


    }


    // 数据监听
    public IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Only D818 replies are handled. The listener removes itself on the first one, so each
            // balance request yields at most one dialog. An empty "points" value shows nothing,
            // and the next buy tap requests the balance again.
            if (recvInfo.mMsgID.equals("D818")) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                mUserGoldCoinNum = recvInfo.mXmlInfo.getBodyAttribute("points");
                if(!TextUtils.isEmpty(mUserGoldCoinNum)) {
                    showBuyConfirmDialog();
                }

            }
        }
    };

    /**
     * Shared by three callers: the buy success path, the progress-bar retry, and setViews when a
     * download is already running. Events arriving while the activity is finishing are dropped.
     */
    private EmoticonManager.IOnDownloadListener mOnDownloadListener = new EmoticonManager.IOnDownloadListener() {
        @Override
        @SuppressLint("NewApi")
        public void onDownload(LoadEventHandler.UpdateType type, int percent, String msg) {
            if (!isFinishing()) {
                if (type == LoadEventHandler.UpdateType.TYPE_ERROR) {
                    // On error the flipper stays on the downloading page. Tapping the progress bar
                    // there can restart the download if the package state is back to STATE_NONE.
                    mProgressText.setText(msg);
                } else if (type == LoadEventHandler.UpdateType.TYPE_UPDATE) {
                    // 取最高的百分比
                    int curProgress = mDownloadProgressBar.getProgress();
                    // Progress only moves forward. For example, with the bar at 40 an update of 35
                    // is ignored, while 55 sets both the bar and the text to 55%.
                    if (percent > curProgress) {
                        mDownloadProgressBar.setProgress(percent);
                        mProgressText.setText(percent + "%");
                    }
                } else if (type == LoadEventHandler.UpdateType.TYPE_COMPLETE) {
                    // The flipper changes page, but the listener stays registered until onDestroy.
                    mOwnedStatusViewFlipper.setDisplayedChild(OWNED_VIEW);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enter animation slides up; onBackPressed pairs it with slide_down on exit.
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        super.onCreate(savedInstanceState);
        mPackageName = getIntent().getStringExtra(INTENT_KEY_PACKAGE_NAME);
        mPackageId = getIntent().getStringExtra(INTENT_KEY_PACKAGE_ID);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
        // super.onCreate has already created the base flipper. The content must be added before
        // assignViews, because the grid is found with findViewById on the activity.
        setPageContentView(R.layout.page_magic_brow_detail);
        showPageContentView();
        assignViews();
        initTopAndBottomView();
        initDownloadBtn();
        initProgressBar();
        initGridView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstResume) {
            isFirstResume = false;
            // Goes through the base class to onRequestNetworkData, then requestBrowDetail.
            requestNetworkData();
        }

    }

    @Override
    public void onRequestNetworkData() {
        requestBrowDetail();
    }


    private void initTopAndBottomView() {


        topView.getLeftButton().setIcon(getResources().getDrawable(R.drawable.title_close_icon));
        topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String title;
        // Fallback title only; setViews replaces it with the package name from the details.
        if(TextUtils.isEmpty(mPackageName)) {
            title = "表情详情";
        } else {
            title = mPackageName;
        }
        topView.getCenterButton().setText(title);

    }

    /**
     * 显示购买新表情对话框
     */
    private void showBuyConfirmDialog() {
        //余额为空，即没有请求过金币数量
        if(TextUtils.isEmpty(mUserGoldCoinNum)) {
            //注册数据监听
            DataProxy.getInstance().addDataEventListener(mDataListener, "D818");
            // The listener is registered before the request is sent, so the reply reaches
            // mDataListener. It then calls this method again with the balance set, taking the
            // dialog branch.
            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "D818";
            DataProxy.getInstance().requestData(requestParam);
        } else {
            //非0元
            AppMessageBox messageBox = new AppMessageBox(this);
            // Cost and balance are strings shown as they are. The dialog compares nothing; the buy
            // operation's result decides whether the purchase succeeds.
            messageBox.setTitleText("");
            messageBox.setContentText("购买将花费您" + mMagicBrowDetailInfo.mCost + "金币" +
                    "\n您的余额：" + mUserGoldCoinNum + "金币");
            messageBox.addCancelButton("取消");
            messageBox.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 购买
                    requestBuyBrow();
                }
            });
            messageBox.show();
        }
    }

    /**
     * Called directly for free packages and from the confirm dialog for paid ones. On success the
     * listener is added before the download starts, so the first progress events are not lost.
     */
    private void requestBuyBrow() {
        MagicBrowBuyOperation.MagicBrowBuyParam param = new MagicBrowBuyOperation.MagicBrowBuyParam();
        param.pid = mPackageId;

        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {
            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                MagicBrowBuyOperation.MagicBrowBuyResult result = (MagicBrowBuyOperation.MagicBrowBuyResult) operationData.result;
                // On failure the server's message is toasted and the flipper stays on the buy
                // page.
                if(result.errorCode != 0) {
                    EvToast.show(MagicBrowDetailActivity.this,result.errorMsg);
                } else {
                    // 购买成功
                    mOwnedStatusViewFlipper.setDisplayedChild(DOWNLOADING_VIEW);
                    EmoticonManager.getInstance().addDownloadListener(mPackageId, mOnDownloadListener);
                    EmoticonManager.getInstance().downloadSingleFile(mMagicBrowDetailInfo.mPackageUrl, mPackageId);
                }
            }
        };

        MagicBrowBuyOperation.getInstance().start(param, observer);
    }

    private boolean isFree() {
        // Exact string match: "0" is free, while "0.0" or "00" count as paid and go through the
        // balance dialog.
        return "0".equals(mMagicBrowDetailInfo.mCost);
    }


    private View.OnClickListener mBuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After a successful login, onActivityResult reloads the details so the owned state
            // matches the new user; the user then taps buy again.
            if(!EvAppState.getInstance().getCustomerState().isLogin()) {
                startActivityForResult(new Intent(MagicBrowDetailActivity.this,UserLoginActivity.class),REQUEST_CODE_LOGIN);
            } else {
                if(isFree()) {
                    requestBuyBrow();
                } else {
                    showBuyConfirmDialog();
                }
            }

        }
    };

    private void initDownloadBtn() {
        mBuyBtn.setOnClickListener(mBuyClickListener);
    }

    private void initProgressBar() {
        // A max of 100 lets the download percent be used directly as the progress value.
        mDownloadProgressBar.setMax(100);

        // 点击进度条时，若表情包处于状态2则重新开始下载
        mDownloadProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only restarts when nothing is downloaded or in progress; taps during a download
                // or after completion do nothing. This is also how an owned but undownloaded
                // package (see setViews) gets its download started.
                if(EmoticonManager.getInstance().getEmoticonPackageState(mPackageId) == EmoticonManager.STATE_NONE) {
                    EmoticonManager.getInstance().addDownloadListener(mPackageId, mOnDownloadListener);
                    EmoticonManager.getInstance().downloadSingleFile(mMagicBrowDetailInfo.mPackageUrl, mPackageId);
                }
            }
        });
    }


    private void initGridView() {
        mGridViewAdapter = new GridViewAdapter();
        mBrowGridView.addHeaderView(mHeaderView);
        mBrowGridView.setAdapter(mGridViewAdapter);
        mBrowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions include the header, which fills whole rows of cells. For example,
                // with 4 columns and 1 header, tapped position 4 maps to item 0, and positions 0
                // to 3 come out negative and are ignored.
                position = position - (mBrowGridView.getNumColumnsCompat() * mBrowGridView.getHeaderViewCount());
                if(position >= 0) {
                    SingleBrowInfo singleBrowInfo = mMagicBrowDetailInfo.mSingleBrowInfos.get(position);
                    MagicBrowDisplayView magicBrowDisplayView = new MagicBrowDisplayView(MagicBrowDetailActivity.this);
                    // mType 1 marks an animated package, so its preview is played as a GIF. The
                    // same test shows the animation mark in setViews.
                    if(mMagicBrowDetailInfo.mType == 1) {
                        magicBrowDisplayView.displayGif(singleBrowInfo.mPreviewUrl);
                    } else {
                        magicBrowDisplayView.displayImage(singleBrowInfo.mPreviewUrl);
                    }
                }
            }
        });
    }

    /**
     * Switches the base page to the loading view. Failure shows the error view, whose reload
     * button calls onRequestNetworkData and so comes back here.
     */
    private void requestBrowDetail() {
        showLoadingView();
        MagicBrowDetailOperation.MagicBrowDetailParam param = new MagicBrowDetailOperation.MagicBrowDetailParam();
        param.pid = mPackageId;

        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {
            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                MagicBrowDetailOperation.MagicBrowDetailResult result = (MagicBrowDetailOperation.MagicBrowDetailResult) operationData.result;
                if(result.errorCode != 0) {
                    EvToast.show(MagicBrowDetailActivity.this,result.errorMsg);
                    showLoadErrorView();
                } else {
                    showPageContentView();
                    mMagicBrowDetailInfo = result.magicBrowDetailInfo;
                    // 设置表情详情
                    setViews();
                }
            }
        };

        MagicBrowDetailOperation.getInstance().start(param,observer);

    }

    private void setViews() {
        if(mMagicBrowDetailInfo == null) {
            EvLog.e(TAG, "magicbrowdetailinfo == null");
        } else {
            Bitmap preBrowIconBm = mBrowIconBm;
            // The icon comes from a local colour file for this package id, not from a URL. If the
            // file is missing, decodeFile returns null and the icon shows nothing.
            mBrowIconBm = BitmapFactory.decodeFile(EmoticonManager.getInstance().getColorFilePath(mPackageId));
            mBrowIcon.setImageBitmap(mBrowIconBm);

            // The old bitmap is recycled only after the view has been given the new one, so the
            // view never holds a recycled bitmap.
            if(preBrowIconBm != null && !preBrowIconBm.isRecycled()) {
                preBrowIconBm.recycle();
            }
            mBrowName.setText(mMagicBrowDetailInfo.mPackageName);
            topView.getCenterButton().setText(mMagicBrowDetailInfo.mPackageName);
            if(mMagicBrowDetailInfo.mType == 1) {
                mAnimationMark.setVisibility(View.VISIBLE);
            } else {
                mAnimationMark.setVisibility(View.GONE);
            }
            mDiscountMsg.setText(mMagicBrowDetailInfo.mDiscountMsg);

            if(isFree()) {
                mBuyBtn.setText("下载");
            } else {
                mBuyBtn.setText("购买");
            }

            // An owned package in STATE_NONE shows the downloading page without starting a
            // download; a progress-bar tap starts it. STATE_DOWNLOADING also attaches the listener
            // so a running download keeps updating this page.
            if(mMagicBrowDetailInfo.mOwned == 0) { // 未购买
                mOwnedStatusViewFlipper.setDisplayedChild(BUY_VIEW);
            } else {
                // 已购买，根据下载状态显示
                int status = EmoticonManager.getInstance().getEmoticonPackageState(mPackageId);
                if(status == EmoticonManager.STATE_NONE) {
                    mOwnedStatusViewFlipper.setDisplayedChild(DOWNLOADING_VIEW);
                } else if(status == EmoticonManager.STATE_DOWNLOADING){ // 下载中
                    EmoticonManager.getInstance().addDownloadListener(mPackageId, mOnDownloadListener);
                    mOwnedStatusViewFlipper.setDisplayedChild(DOWNLOADING_VIEW);
                } else {
                    mOwnedStatusViewFlipper.setDisplayedChild(OWNED_VIEW);
                }

            }
            mIntroduction.setText(mMagicBrowDetailInfo.mIntro);
            // getCount now returns the size of mSingleBrowInfos, so the thumbnails appear.
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every callback this activity registered and stops its pending operations before
        // the views go away.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        MagicBrowDetailOperation.getInstance().stopAll();
        MagicBrowBuyOperation.getInstance().stopAll();
        EmoticonManager.getInstance().removeDownloadListener(mOnDownloadListener);
        if(mBrowIconBm != null && !mBrowIconBm.isRecycled()) {
            mBrowIconBm.recycle();
            mBrowIconBm = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login does nothing; other request codes go to the base class.
        if(requestCode == REQUEST_CODE_LOGIN) {
            if(resultCode == RESULT_OK) {
                // login success
                requestBrowDetail();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero until the details arrive, so the grid shows only the header.
            return mMagicBrowDetailInfo != null && mMagicBrowDetailInfo.mSingleBrowInfos != null ?
                    mMagicBrowDetailInfo.mSingleBrowInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Placeholders; the click handler and getView read mSingleBrowInfos directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScaleImageView imageView;
            if(convertView == null) {
                imageView = new ScaleImageView(MagicBrowDetailActivity.this);
            } else {
                imageView = (ScaleImageView) convertView;
                // Only recycled views get CENTER_INSIDE here; a freshly built view keeps its
                // default scale type.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            SingleBrowInfo singleBrowInfo = mMagicBrowDetailInfo.mSingleBrowInfos.get(position);

            ImageLoader.getInstance().displayImage(singleBrowInfo.mThumbnailUrl, imageView, mDisplayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only completed loads that produced a bitmap reach setWeight, using its pixel
                    // width and height; failed or cancelled loads leave the view's sizing
                    // unchanged.
                    if(view != null && loadedImage != null) {
                        ScaleImageView imageView = (ScaleImageView)view;
                        imageView.setWeight(loadedImage.getWidth(), loadedImage.getHeight());
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });


            return imageView;
        }


    }

}
