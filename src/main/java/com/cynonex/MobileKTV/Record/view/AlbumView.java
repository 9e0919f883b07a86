/*
 * Shows a played recording as a spinning album disc with a tone-arm pin and a slide-up information
 * panel. The panel holds the song name, score, remark, source, relative date and an optional
 * activity entry. Construction inflates the layout and parks the panel below its own height.
 * setRecordInfo fills the texts, and setOwnerPage supplies the page used to open activity pages.
 * playerStart and playerStop swing the pin and resume or pause the disc rotation, and onDestroy
 * pauses it before releasing drawables; taps move the panel among the three states in
 * mRecordInfoViewStatus, each change animated as a translationY.
 */
package com.cynonex.MobileKTV.Record.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.intonation.data.RecordInfo;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumView extends FrameLayout{
    private ViewGroup mAlbumCoverLayout;
    private ImageView mAlbumCoverBg;
    private ImageView mAlbumCover;
    private ImageView mAlbumPin;
    private ImageView mAlbumImage;
    private TextView mSongName;
    private TextView mScroe;
    private TextView mRemark;
    private TextView mCompanyName;
    private TextView mDate;
    private ViewGroup mRecrodInfoLayout;
    private ViewGroup mRemarkLayout;
    private ViewGroup mActivityLayout;
    private TextView mActivityName;
    private TextView mActivityRank;
    
    /**
     * Set by setRecordInfo. The show methods and the view's click handler do nothing while it is
     * null, so the panel cannot slide in before data arrives.
     */
    private RecordInfo mRecordInfo;
    private AppPage mOwnerPage;
    
    /**
     * Rebuilt on every resume and kept so that pause can cancel the running rotation.
     */
    private ObjectAnimator mAlbumCoverObjectAnimator;
    /**
     * True between resume and pause. It blocks a second resume from starting a second animator on
     * the same layout.
     */
    private boolean mIsDoingAnimator = false;

    /**
     * Panel states: hidden below its own height, partly shown with only the rows above the remark
     * layout in view, and fully shown at translation zero.
     */
    private final int RECORD_INFO_VIEW_STATUS_GONE = 0;
    private final int RECORD_INFO_VIEW_STATUS_SIMPLE = 1;
    private final int RECORD_INFO_VIEW_STATUS_DETAILS = 2;
    
    private int mRecordInfoViewStatus = RECORD_INFO_VIEW_STATUS_GONE;
    
    /**
     * Bound to the thread that creates the view. The show methods post their animations through
     * it, so sizes are read on a later loop turn.
     */
    private Handler mHandler = new Handler();
    
    public AlbumView(Context context) {
        super(context);
        init();
    }
    
    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setOwnerPage(AppPage page){
        mOwnerPage = page;
    }
    
    public void setRecordInfo(RecordInfo recordInfo){
        mRecordInfo = recordInfo;
        
        if(recordInfo != null){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
            
            // The image URL is the head URL plus a fileid query carrying the album id. The image
            // is cached on disc but not in memory, and it is drawn through CircleBitmapDisplayer.
            ImageLoader.getInstance().displayImage(recordInfo.picUrlHead + "?fileid=" + recordInfo.albumId, mAlbumImage, options);
            
            mSongName.setText("《" + recordInfo.songName + "》");
            // The score text is written only when recordType is non-zero.
            if (recordInfo.recordType != 0){
                mScroe.setText(recordInfo.recordScore + "分");
            }
            
            if(TextUtils.isEmpty(recordInfo.remark)){
                mRemark.setVisibility(View.GONE);
            } else {
                mRemark.setText("点评：" + recordInfo.remark);
            }
            mCompanyName.setText("来自" + recordInfo.source);
            
            mDate.setText(EvTimeUtil.formatToGapTimeWithHour(recordInfo.date, true));
            
            // An empty activity name hides the whole activity block. Otherwise the rank line shows
            // only when the rank is non-empty.
            if(!TextUtils.isEmpty(recordInfo.activityName)){
                mActivityName.setText(recordInfo.activityName);
                
                if(EvStringUtil.isEmpty(recordInfo.activityRank)){
                    mActivityRank.setVisibility(View.GONE);
                } else {
                    mActivityRank.setVisibility(View.VISIBLE);
                    mActivityRank.setText("第" + recordInfo.activityRank + "名");
                }
                
                // Replaces the empty listener from initListener. Below API 11, a tap does nothing
                // while the panel is hidden and expands it to details from simple; it navigates
                // only in the details state. From API 11 it navigates in every state.
                mActivityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT < 11){
                            if (mRecordInfoViewStatus == RECORD_INFO_VIEW_STATUS_GONE){
                                return;
                            }else if (mRecordInfoViewStatus == RECORD_INFO_VIEW_STATUS_SIMPLE){
                                showDetailsView();
                                return;
                            }
                        }
                        if (mOwnerPage != null){
                            // activityType 0 opens the talent web page, with activityId passed as
                            // companyCode. Any other value opens the match detail page with the
                            // id, name and URL. Both open in the owner page's tab through its
                            // controller.
                            if (mRecordInfo.activityType == 0){
                                TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(mOwnerPage.getTabIndex());
                                param.companyCode = mRecordInfo.activityId;
                                mOwnerPage.getOwnerController().requestCreate(TalentWebviewPage.class, param);
                            }else{
                                MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(mOwnerPage.getTabIndex());
                                param.matchId = mRecordInfo.activityId;
                                param.name = mRecordInfo.activityName;
                                param.url = mRecordInfo.activityUrl;
                                mOwnerPage.getOwnerController().requestCreate(MatchDetailPage.class, param);
                            }
                        }
                    }
                });
                
                mActivityLayout.setVisibility(View.VISIBLE);
            }else{
                mActivityLayout.setVisibility(View.GONE);
            }
            
            // Re-measures with unspecified specs (0) so the measured height reflects the new
            // texts. The show methods use that height as the hidden offset.
            mRecrodInfoLayout.measure(0, 0);
        }
    }
    
    public void playerStart(){
        // The pin's pivot and its starting angle of -20 come from initView. Playing swings it to
        // 0, and stopping swings it back to -20, each animated.
        ViewPropertyAnimator.animate(mAlbumPin).rotation(0);
        resumeAlbumCoverRotation();
    }
    
    public void playerStop(){
        ViewPropertyAnimator.animate(mAlbumPin).rotation(-20);
        pauseAlbumCoverRotation();
    }
    
    public void resumeAlbumCoverRotation(){
        if(!mIsDoingAnimator){
            // Starts from the current angle, so a resume continues where the pause left it. For
            // example, paused at 90 degrees, the next loop runs from 90 to 450 over 25 seconds,
            // restarting linearly without end.
            float start = ViewHelper.getRotation(mAlbumCoverLayout);
            float stop = 360 + start;
            long duration = 25000;
            
            mAlbumCoverObjectAnimator = ObjectAnimator.ofFloat(mAlbumCoverLayout, "rotation", start, stop);
            mAlbumCoverObjectAnimator.setDuration(duration);
            mAlbumCoverObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAlbumCoverObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAlbumCoverObjectAnimator.setInterpolator(new LinearInterpolator());
            mAlbumCoverObjectAnimator.start();
            
            mIsDoingAnimator = true;
        }
    }
    
    public void pauseAlbumCoverRotation(){
        if(mIsDoingAnimator && mAlbumCoverObjectAnimator != null){
            // Cancelling leaves the layout at its current rotation, which resume then reads back.
            mAlbumCoverObjectAnimator.cancel();
        }
        
        // Cleared even when no animator ran, so a later resume always builds a new one.
        mIsDoingAnimator = false;
    }
    
    public void showSimpleInfoView(){
        if (mRecordInfo != null){
            // From hidden, the panel slides up from its full measured height and is made visible
            // as the animation starts. From another state, it slides from wherever its translation
            // is now.
            if (mRecordInfoViewStatus == RECORD_INFO_VIEW_STATUS_GONE){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float startY = (float)mRecrodInfoLayout.getMeasuredHeight();
                        // The simple position shifts the panel down by its height minus the remark
                        // layout's top. This leaves only the part above the remark layout inside
                        // its bounds: a height of 300 with a remark top of 120 gives translationY
                        // 180.
                        float stopY = (float)((mRecrodInfoLayout.getMeasuredHeight() - mRemarkLayout.getTop()));
                        
                        ObjectAnimator oa = ObjectAnimator.ofFloat(mRecrodInfoLayout, "translationY", startY, stopY);
                        oa.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                                mRecrodInfoLayout.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }
                            @Override
                            public void onAnimationEnd(Animator arg0) {
                            }
                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        });
                        oa.start();
                    }
                });
            }else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float startY = ViewHelper.getTranslationY(mRecrodInfoLayout);
                        float stopY = (float)((mRecrodInfoLayout.getMeasuredHeight() - mRemarkLayout.getTop()));
                        
                        ObjectAnimator oa = ObjectAnimator.ofFloat(mRecrodInfoLayout, "translationY", startY, stopY);
                        oa.start();
                    }
                });
            }
            
            // The state changes at once, before the posted animation runs, so a quick second tap
            // already sees the new state.
            mRecordInfoViewStatus = RECORD_INFO_VIEW_STATUS_SIMPLE;
        }
    }
    
    /**
     * Works like showSimpleInfoView but ends at translationY 0, the panel's laid-out position with
     * every row shown.
     */
    public void showDetailsView(){
        if (mRecordInfo != null){
            if (mRecordInfoViewStatus == RECORD_INFO_VIEW_STATUS_GONE){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float startY = (float)mRecrodInfoLayout.getMeasuredHeight();
                        float stopY = (float)0;
                        
                        ObjectAnimator oa = ObjectAnimator.ofFloat(mRecrodInfoLayout, "translationY", startY, stopY);
                        oa.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                                mRecrodInfoLayout.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }
                            @Override
                            public void onAnimationEnd(Animator arg0) {
                            }
                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        });
                        oa.start();
                    }
                });
            }else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float startY = ViewHelper.getTranslationY(mRecrodInfoLayout);
                        float stopY = (float)0;
                        
                        ObjectAnimator oa = ObjectAnimator.ofFloat(mRecrodInfoLayout, "translationY", startY, stopY);
                        oa.start();
                    }
                });
            }
            
            mRecordInfoViewStatus = RECORD_INFO_VIEW_STATUS_DETAILS;
        }
    }
    
    private void init(){
        // Views must be looked up first, because initListener attaches a listener to
        // mActivityLayout.
        initView();
        initListener();
    }
    
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.record_play_album_view, this, true);
        
        mAlbumCoverLayout = (ViewGroup)findViewById(R.id.album_cover_layout);
        mAlbumCoverBg = (ImageView)findViewById(R.id.album_cover_bg);
        mAlbumCover = (ImageView)findViewById(R.id.album_cover);
        mAlbumPin = (ImageView)findViewById(R.id.album_pin);
        mAlbumImage = (ImageView)findViewById(R.id.album_image);
        mSongName = (TextView)findViewById(R.id.song_name);
        mScroe = (TextView)findViewById(R.id.score);
        mRemark = (TextView)findViewById(R.id.remark);
        mCompanyName = (TextView)findViewById(R.id.company_name);
        mDate = (TextView)findViewById(R.id.date);
        
        mActivityLayout = (ViewGroup) findViewById(R.id.activity_layout);
        mActivityName = (TextView) findViewById(R.id.activity_name);
        mActivityRank = (TextView) findViewById(R.id.activity_rank);
        
        // Measures the pin with unspecified specs to get its natural size before layout. The pivot
        // is set at 65% of the width and 16.4% of the height, so a 100 x 200 pin pivots at (65,
        // 32.8), and the pin starts turned to -20.
        mAlbumPin.measure(0, 0);
        float pivotX = mAlbumPin.getMeasuredWidth() * 0.65f;
        float pivotY = mAlbumPin.getMeasuredHeight() * 0.164f;
        float rotation = -20.0f;
        ViewHelper.setPivotX(mAlbumPin, pivotX);
        ViewHelper.setPivotY(mAlbumPin, pivotY);
        ViewHelper.setRotation(mAlbumPin, rotation);
        
        mRecrodInfoLayout = (ViewGroup) findViewById(R.id.record_info_layout);
        mRemarkLayout = (ViewGroup) findViewById(R.id.remark_layout);
        // The panel starts invisible and translated down by its own natural height.
        // showSimpleInfoView or showDetailsView makes it visible when it first animates in.
        mRecrodInfoLayout.measure(0, 0);
        float startY = (float)mRecrodInfoLayout.getMeasuredHeight();
        ViewHelper.setTranslationY(mRecrodInfoLayout, startY);
        mRecrodInfoLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Clears the image and background drawables so the bitmaps can be freed. This also stops
     * the cover animator.
     */
    public void onDestroy(){
        pauseAlbumCoverRotation();
        if (mAlbumCoverBg != null){
            mAlbumCoverBg.setImageResource(0);
            mAlbumCoverBg.setBackgroundResource(0);
        }
        if (mAlbumImage != null){
            mAlbumImage.setImageResource(0);
            mAlbumImage.setBackgroundResource(0);
        }
        if (mAlbumCover != null){
            mAlbumCover.setImageResource(0);
            mAlbumCover.setBackgroundResource(0);
        }
        if (mAlbumPin != null){
            mAlbumPin.setImageResource(0);
            mAlbumPin.setBackgroundResource(0);
        }
    }
    
    private void initListener(){
        // A tap on the view toggles the panel: from simple it expands to details, and from hidden
        // or details it goes to simple. Taps are ignored until setRecordInfo supplies data.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecordInfo != null){
                    if (mRecordInfoViewStatus == RECORD_INFO_VIEW_STATUS_SIMPLE){
                        showDetailsView();
                    }else{
                        showSimpleInfoView();
                    }
                }
            }
        });
        // This listener does nothing but makes the activity block clickable from the start.
        // setRecordInfo replaces it whenever there is an activity name.
        mActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
