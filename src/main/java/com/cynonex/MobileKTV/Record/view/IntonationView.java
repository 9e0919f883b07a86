/*
 * Wraps a pitch view and a karaoke lyric view, both flexible-pointer types, inside a ViewFlipper
 * whose other page is a plain message text. Construction inflates the layout, adds both child
 * views to their containers, and configures them with equal virtual sizes and margins derived from
 * the pointer art. Callers set a DataSource, call start, feed playback positions and scores
 * through updateToPos, then call stop. showMsgPage and showIntonationPage switch which flipper
 * child is shown.
 */
package com.cynonex.MobileKTV.Record.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.intonation.data.DataSource;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.view.IntonationView.IntonationViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricView.KaraokeLyricViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

import java.util.ArrayList;

public class IntonationView extends FrameLayout {
    /**
     * Child indices passed to setDisplayedChild for the message page and the pitch-and-lyric page.
     */
    private static final int MESSAGE_PAGE = 0;
    private static final int INTONATION_PAGE = 1;
    
    private TextView mMsgText;

    private LinearLayout _intonationContainer = null;
    private IntonationViewTypeFlexiblePointer _intonationView = null;
    private LinearLayout _karaokeLyricContainer = null;
    private KaraokeLyricViewTypeFlexiblePointer _karaokeLyricView = null;
    
    private ViewFlipper mViewFlipper;

    /**
     * Both child views receive these same values, so their virtual scales match.
     */
    private static final long INTONATION_VIEW_VIRTUAL_SIZE_PORT = 3500;
    private static final long VIRTUAL_STEP_BEFORE_START = 50000;
    /**
     * Stays null until setDataSource, and updateToPos does nothing while it is null.
     */
    private DataSource mIntonationDataSource;
    
    public IntonationView(Context context){
        super(context);
        init();
    }
    
    public IntonationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public IntonationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both child views share one DataSource, so pitch and lyrics read the same timeline.
     */
    public void setDataSource(DataSource dataSource){
        mIntonationDataSource = dataSource;
        
        _intonationView.setDataSource(dataSource);
        _karaokeLyricView.setDataSource(dataSource);
    }
    
    public void start(){
        _intonationView.start();
        _karaokeLyricView.start();
    }
    
    public void updateToPos(long curPos, EvCurScore score){
        if(mIntonationDataSource != null){
            // curPos moves the data source to that time and is also used directly as the virtual
            // step for both views, so they advance in step.
            mIntonationDataSource.updateToTime(curPos);
            _intonationView.updateToVirtualStep(curPos);
            _karaokeLyricView.updateToVirtualStep(curPos);
            
            if (score != null){
                int level = _intonationView.getSeparatorLineNum();
                // The score percent scales to a pointer level among the separator lines, truncated
                // toward zero. With 8 lines, 0.5 gives 4, and 1.0 gives 8, which the check below
                // clamps to 7. A percent that truncates to a negative level skips the pointer
                // update.
                level = (int)(score.percent*level);
                
                if (level >= _intonationView.getSeparatorLineNum()){
                    level = _intonationView.getSeparatorLineNum() - 1;
                }

                if (level >= 0){
                    IntonationViewBase.PointerLevelMatchType type = IntonationViewBase.PointerLevelMatchType.ByValue;

                    // A true bMatch passes ForceMatch instead of ByValue with the level.
                    if (score.bMatch){
                        type = IntonationViewBase.PointerLevelMatchType.ForceMatch;
                    }

                    _intonationView.setPointerLevel(level, type);
                }
            }
        }
    }
    
    public void stop(){
        _intonationView.stop();
        _karaokeLyricView.stop();
    }
    
    public void showMsgPage(String msg){
        mMsgText.setText(msg);
        mViewFlipper.setDisplayedChild(MESSAGE_PAGE);
    }
    
    public void showIntonationPage(){
        mViewFlipper.setDisplayedChild(INTONATION_PAGE);
    }

    private void init(){
        // 加载配置
        LayoutInflater.from(getContext()).inflate(R.layout.record_play_intonation_view, this, true);

        mViewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
        mMsgText = (TextView)findViewById(R.id.msg_text);
        _intonationContainer = (LinearLayout) findViewById(R.id.IntonationPageMainView_intonationContainer);
        _karaokeLyricContainer = (LinearLayout) findViewById(R.id.IntonationPageMainView_karaokeLyricContainer);

        // The child views are built in code and added to their containers at full width and
        // height.
        _intonationView = new IntonationViewTypeFlexiblePointer(getContext());
        _karaokeLyricView = new KaraokeLyricViewTypeFlexiblePointer(getContext());
        
        _intonationContainer.addView(_intonationView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _karaokeLyricContainer.addView(_karaokeLyricView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 加载配置
        initSettings();
    }
    
    private void initSettings(){
        IntonationViewTypeFlexiblePointer iv = _intonationView;
        KaraokeLyricViewTypeFlexiblePointer kv = _karaokeLyricView;
        
        // 音高基本设置
        iv.setVirtualStepBeforeStart(VIRTUAL_STEP_BEFORE_START);
        // Both views get the same step-before-start and virtual size, so their scrolling lines up.
        iv.setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        Paint paint = new Paint();
        // Separator lines are dark grey at alpha 32 of 255, with a stroke width of 2.
        paint.setARGB(32, 20, 20, 20);
        paint.setStrokeWidth(2);
        iv.setSeparatorLineStyle(paint);

        // The fixed pointer images are set to null. The seven drawables below form the floating
        // pointer list, which is updated at interval 4.
        iv.setPointerImageList(null);
        iv.setPointerLineImage(null);
        iv.setFloatingPointerImageList(new ArrayList<Drawable>());
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_1));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_2));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_3));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_4));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_5));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_6));
        iv.getFloatingPointerImageList().add(getContext().getResources().getDrawable(R.drawable.intonation_pointer_7));
        iv.setFloatingPointerUpdateInterval(4);

        iv.setToneImage(
                getContext().getResources().getDrawable(R.drawable.intonation_tone_normal_flat),
                getContext().getResources().getDrawable(R.drawable.intonation_tone_match_flat),
                 null);

        // Floating tone dots get null images and zero gap, tolerance and margins.
        iv.setFloatingToneDotImageGap(0);
        iv.setFloatingToneDotImageTolerance(0);
        iv.setFloatingToneDotImageMargin(0, 0);
        iv.setFloatingToneDotImage(null, null, null);
        
        // 动态歌词基本设置

        KaraokeLyricViewTypeFlexiblePointer.bUseAnimation = false;
        // The bUseAnimation assignment above sets a static field, so it applies to every lyric
        // view of that class, not only kv.
        kv.setVirtualStepBeforeStart(VIRTUAL_STEP_BEFORE_START);
        kv.setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        // 歌词样式
        {
            // The current line's normal text is white at the big size, and its highlight keeps
            // that size in light blue. The preview line uses the normal size in grey.
            KaraokeLyricViewBase.LyricStyle styleShowingNormal = new KaraokeLyricViewBase.LyricStyle();
            styleShowingNormal.textSize = EvStyleCommon.defaultStyle().textSizeBig;
            styleShowingNormal.textColor = 0xFFFFFFFF;
            styleShowingNormal.shadowColor = 0;
            styleShowingNormal.shadowOffsetX = 0;
            styleShowingNormal.shadowOffsetY = 0;
            kv.setLyricStyleNormal(styleShowingNormal);

            KaraokeLyricViewBase.LyricStyle styleShowingHighlight = new KaraokeLyricViewBase.LyricStyle();
            styleShowingHighlight.textSize = styleShowingNormal.textSize;
            styleShowingHighlight.textColor = Color.rgb(62, 187, 222);
            styleShowingHighlight.shadowColor = 0;
            styleShowingHighlight.shadowOffsetX = 0;
            styleShowingHighlight.shadowOffsetY = 0;
            kv.setLyricStyleHighlight(styleShowingHighlight);

            KaraokeLyricViewBase.LyricStyle stylePreviewNormal = new KaraokeLyricViewBase.LyricStyle();
            stylePreviewNormal.textSize = EvStyleCommon.defaultStyle().textSizeNormal;
            stylePreviewNormal.textColor = Color.rgb(110, 110, 110);
            stylePreviewNormal.shadowColor = 0;
            stylePreviewNormal.shadowOffsetX = 0;
            stylePreviewNormal.shadowOffsetY = 0;
            kv.setLyricStylePreviewNormal(stylePreviewNormal);
        }
        // 内容边距
        {
            // Margins are a quarter of the first floating pointer's intrinsic size: for example,
            // 80 x 60 gives 20 horizontal and 15 vertical. The lyric view takes only the
            // horizontal part, so both views share the same side insets.
            if(iv.getFloatingPointerImageList() != null && !iv.getFloatingPointerImageList().isEmpty()){
                Drawable pointDrawable = iv.getFloatingPointerImageList().get(0);
                int width = pointDrawable.getIntrinsicWidth() / 4;
                int height = pointDrawable.getIntrinsicHeight() / 4;
                iv.setContentMargin(new EvMargin(width, height, width, height));
                kv.setContentMargin(new EvMargin(width, 0, width, 0));
            }
        }

        // Called last, after every setter above, to apply the configured settings to each view.
        iv.updateSetting();
        kv.updateSetting();
    }
}
