/*
 * Base screen that puts a shared top bar above a content container. In onCreate it loads the base
 * layout, sizes the bar for the screen density and makes the left button close the activity.
 * Subclasses add their own UI through setContentView2, which places views inside the container
 * under the bar. They must call it after super.onCreate.
 */
package com.cynonex.MobileKTV.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppTopView;

public class BaseActivity extends FragmentActivity {

    protected KTVAppTopView topView;
    private ViewGroup mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        // The base layout must hold views with ids __top_view and __content.
        topView = (KTVAppTopView) findViewById(R.id.__top_view);

        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        // Changes the height on the bar's existing layout params before the first layout pass.
        lp.height = calcTitleRealHeight();

        topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mContent is null until this line runs, so setContentView2 called earlier would throw.
        mContent = (ViewGroup) findViewById(R.id.__content);
    }

    public void setContentView2(View view) {
        mContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setContentView2(int layoutResID) {
        // Inflating with a null root drops the root's own layout params; setContentView2 then
        // applies MATCH_PARENT for both width and height.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView2(view);
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    @Deprecated
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Scales the page title height by the current dpi over a target dpi. For height 100: at 160
     * dpi, 100*160/240=66; at 400 dpi, 100*400/480=83; at 640 dpi, 100*640/480=133.
     */
    private int calcTitleRealHeight() {
        int picHeight = KTVTool.getPageTitleHeight(this);

        int realHeight = picHeight;

        int curDpi = EvUIKit.getScreenDensityDpi();

        int usingDpi = 240;

        if (curDpi < usingDpi) {
            usingDpi = 240;
        } else if (curDpi > 240 && curDpi < 320) {
            usingDpi = 320;
        } else if (curDpi > 320 && curDpi < 480) {
            usingDpi = 480;
        } else if (curDpi > 480) {
            usingDpi = 480;
        } else {
            // Reached only at exactly 240, 320 or 480 dpi, where the height is returned unscaled.
            return realHeight;
        }

        // Multiplies before dividing, so integer division truncates only the final result.
        realHeight = picHeight * curDpi / usingDpi;

        return realHeight;
    }
}
