/*
 * Wraps a SeekBar in a FrameLayout with a fixed total-time label at the right and a current-time
 * label that slides along the bar as the visible thumb. setDuration stretches the bar's maximum by
 * an offset, so that a progress range mapped to the full width keeps the label's left edge within
 * 0 to width minus THUMB_WIDTH. setCurrTime and the inner change listener convert between
 * milliseconds and bar progress using half that offset. The isTouch flag, set between the start
 * and stop of tracking, keeps playback updates from moving the bar during a drag, and events are
 * passed on to the two optional listeners.
 */
package com.cynonex.MobileKTV.Record.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;

/**
* 增加了当前时间和总时长的进度显示的功能
**/
public class MusicSeekBar extends FrameLayout{
    protected final float DIP_TO_PX = EvUIKit.getScreenDensity();
    /**
     * Width in pixels of the current-time label, 50 dp scaled by screen density; the offset math
     * treats this label as the thumb.
     */
    private final int THUMB_WIDTH = (int) (50 * DIP_TO_PX);
    private Context mContext = null;
    private SeekBar mSeekBar = null;
    private TextView mTVduration = null;
    private TextView mTVcurrTime = null;
    private LayoutParams mTVcuttTimeParams = null;
    private int duration = 0;
    /**
     * Extra progress units added to the maximum so that offset/(offset+duration) equals
     * THUMB_WIDTH/width; half of it is added to every time value as a leading margin.
     */
    private double offset = 0;
    private OnDragListener dragListener = null;
    private OnMusicSeekBarChangeListener seekListener = null;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setCurrTime does
     * nothing and drag events are reported.
     */
    private boolean isTouch = false;
    public interface OnDragListener{
        public void onDrag(int pro);
    }
    public MusicSeekBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView(){
        mSeekBar = new SeekBar(mContext);
        Drawable seekBarProgressBG = getResources().getDrawable(R.drawable.music_seekbar_style);
        mSeekBar.setProgressDrawable(seekBarProgressBG);
        Drawable realThumb = getResources().getDrawable(R.drawable.thumb_bg);
        mSeekBar.setThumb(realThumb);
        mSeekBar.setPadding(0, (int)(4*DIP_TO_PX), 0, (int)(4*DIP_TO_PX));
        LayoutParams mSeekBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30*DIP_TO_PX));
        mSeekBarParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mSeekBar, mSeekBarParams);
        
        mTVduration = new TextView(mContext);
        mTVduration.setTextColor(0xff787878);
        mTVduration.setTextSize(10.0f);
        mTVduration.setText(formatTime(duration));
        mTVduration.setGravity(Gravity.CENTER);
        LayoutParams mDurationParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDurationParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        mDurationParams.setMargins(0, 0, (int)(3*EvUIKit.getScreenDensity()), 0);
        addView(mTVduration, mDurationParams);
        
        // Current-time label drawn over the bar with the thumb background; its left margin is
        // rewritten on each progress change to move it.
        mTVcurrTime = new TextView(mContext);
        mTVcurrTime.setGravity(Gravity.CENTER);
        mTVcurrTime.setClickable(false);
        mTVcurrTime.setTextColor(0xff1e0a00);
        mTVcurrTime.setTextSize(10.0f);
        mTVcurrTime.setText("0:00");
        mTVcurrTime.setBackgroundResource(R.drawable.thumb);
        mTVcuttTimeParams = new LayoutParams(THUMB_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTVcuttTimeParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mTVcurrTime, mTVcuttTimeParams);
        
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }
    
    @Override
    public void setEnabled(final boolean enabled){
        
        // Replaces the bar's touch listener on each call: returning true while disabled consumes
        // every touch before the SeekBar sees it, and returning false lets the SeekBar handle
        // touches normally.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enabled;
            }
        });
    }
    
    public void setDragListener(OnDragListener listener){
        dragListener = listener;
    }
    
    public void setOnMusicSeekBarChangeListener(OnMusicSeekBarChangeListener listener){
        seekListener = listener;
    }
    
    /**
     * Must run after layout, since measureOffset reads getWidth(). Example: width 500 px,
     * THUMB_WIDTH 100 px and 200000 ms give offset 200000*100/400 = 50000 and a maximum of 250000.
     */
    public void setDuration(int millisecond){
        duration = millisecond;
        offset = measureOffset();
        mSeekBar.setMax((int)offset + millisecond);
        mTVduration.setText(formatTime(duration));
    }
    
    /**
     * Sets raw bar progress without adding half the offset, unlike setCurrTime.
     */
    public void setProgress(int progress){
        mSeekBar.setProgress(progress);
    }
    
    /**
     * Maps milliseconds to progress by adding half the offset, so with the numbers above 100000 ms
     * becomes 125000; skipped while the user drags so playback does not pull the thumb away.
     */
    public void setCurrTime(int millisecond){
        if(!isTouch){
            mSeekBar.setProgress((int)offset/2 + millisecond);
            mTVcurrTime.setText(formatTime(millisecond));
        }
    }
    
    /**
     * Takes a percentage of the whole bar, offset included; 50 with a maximum of 250000 sets
     * 125000.
     */
    public void setSecondaryProgress(int progress){
        double percent = progress/100.0;
        mSeekBar.setSecondaryProgress((int)(mSeekBar.getMax()*percent));
    }
    
    
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTouch = false;
            if(seekListener != null){
                seekListener.onStopTrackingTouch(seekBar);
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouch = true;
            if(seekListener != null){
                seekListener.onStartTrackingTouch(seekBar);
            }
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Moves the time label and recomputes its text from its position: progress 125000 in
            // the example gives left = 100000*500/250000 = 200, inside the clamp range 0 to 400,
            // and text 200000*200/400 = 100000 ms, shown as 1:40.
            int width = getWidth();
            double left = progressToWidth(progress - offset/2);
            if(left<0){
                left = 0;
            }else if(left > width - THUMB_WIDTH){
                left = width - THUMB_WIDTH;
            }
            mTVcuttTimeParams.setMargins((int)left,0,0,0);
            mTVcurrTime.setText(formatTime((int)(duration * (left/(width - THUMB_WIDTH)))));
            // Changed margins on the existing LayoutParams only take effect after a new layout
            // pass.
            requestLayout();
            // The drag listener gets raw bar progress, while the change listener below gets
            // progress minus half the offset, which is the playback time in milliseconds.
            if( isTouch && dragListener != null){
                dragListener.onDrag(progress);
            }
            if(seekListener != null){
                seekListener.onProgressChanged(seekBar, (int)(progress - offset/2), fromUser);
            }
        }
    };
    
    /**
     * Shows minutes and zero-padded seconds only, since whole hours and days are taken out before
     * minutes are counted; 75000 ms gives 1:15.
     */
    private String formatTime(int duration){
        long sec = 1000;
        long min = sec*60;
        long hour = min*60;
        long day = hour*24;
        long days = duration/day;
        long hours = (duration-days*day)/hour;
        long mins = (duration-days*day-hours*hour)/min;
        long secs = (duration-days*day-hours*hour-mins*min)/sec;
        String s = secs < 10? ("0"+secs) : (""+ secs);
        return mins+":"+s;
    }
    
    /**
     * Converts progress to pixels across the full view width; progress below half the offset gives
     * a negative value, which the caller clamps to 0.
     */
    private double progressToWidth(double progress){
        int maxProgress = mSeekBar.getMax();
        double maxWidth = getWidth();
        return (progress * maxWidth / maxProgress);
    }
    
    /**
     * Solves offset/(duration+offset) = THUMB_WIDTH/width, that is duration*THUMB_WIDTH/(width -
     * THUMB_WIDTH), using the view's current width.
     */
    private double measureOffset(){
        double maxWidth = getWidth();
        return   ((duration*THUMB_WIDTH/maxWidth)/(1-THUMB_WIDTH/maxWidth));
    }
    
    /**
     * Receives the bar's callbacks with progress already converted to milliseconds by removing
     * half the offset.
     */
    public interface OnMusicSeekBarChangeListener{
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
