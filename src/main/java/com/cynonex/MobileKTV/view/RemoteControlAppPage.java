/*
 * Hosts a page whose fixed frame holds a content container and a floating remote-control button.
 * Content views that subclasses set are routed into that container, and the button launches
 * RemoteControlActivity with animation pivot data. A click flag blocks repeat launches until the
 * page resumes or the launch throws, and that resume logs a statistic when the app state reports a
 * bound room with no demo showing. The button's left and bottom margins start at 8 dp each,
 * converted to pixels in onCreate, and can be changed or reset through the margin methods.
 */
package com.cynonex.MobileKTV.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.RemoteControlActivity;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;

public class RemoteControlAppPage extends AppPage {

    private static final int DEFAULT_REMOTE_CONTROL_LEFT_MARGIN_DP = 8;     // 默认left margin，单位 dp
    private static final int DEFAULT_REMOTE_CONTROL_BOTTOM_MARGIN_DP = 8;   // 默认bottom margin, 单位 dp

    private View mContentView = null;

    private ViewGroup mContainer;
	private View mRemoteControlBtn;
	
    /**
     * Pixel values derived in onCreate from the dp constants; they stay 0 until then.
     */
    protected int mDefaultRemoteControlLeftMargin = 0;
    protected int mDefaultRemoteControlBottomMargin = 0;

	/**
	 * Set on the first click and cleared in onResume or when startActivityForResult throws, so
	 * taps made while the activity is starting are ignored.
	 */
	private boolean mRemoteControlBtnClicked = false;

	private View customContentView = null; // 记录通过setContentView设置到容器中的view，以便替换时移除

	public RemoteControlAppPage() {
		super();
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.page_remote_control, null);
		// Calls the superclass directly, so the frame itself is not routed into its own container
		// by the setContentView override below.
		super.setContentView(mContentView);

		mContainer = (ViewGroup) findViewById(R.id.remote_control_container);
		mRemoteControlBtn = findViewById(R.id.remote_control_btn);
		mRemoteControlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mRemoteControlBtnClicked) {
					return;
				} else {
					mRemoteControlBtnClicked = true;
				}

				// 获取点击位置
				int povitX = mRemoteControlBtn.getLeft() + mRemoteControlBtn.getMeasuredWidth() / 2;
				// getLeft and getTop are relative to the button's parent; pivot Y also adds the
				// height of m_topView, while pivot X takes no offset.
				int topViewHeight = m_topView.getHeight();
				int androidContentHeight = getOwnerController().getWindow()
						.findViewById(android.R.id.content).getHeight();
				int povitY = mRemoteControlBtn.getTop() + topViewHeight
						+ mRemoteControlBtn.getHeight() / 2;
				// The pivot coordinates and the window content height travel as extras for
				// RemoteControlActivity to read.
				Intent intent = new Intent(getContext(), RemoteControlActivity.class);
				intent.putExtra("animation_pivot_x", povitX);
				intent.putExtra("animation_pivot_y", povitY);
				intent.putExtra("android_content_height",
						androidContentHeight);

				try {
					startActivityForResult(intent, 0, null);
				} catch (Exception e) {
					mRemoteControlBtnClicked = false;
				}
			}
		});
        // 计算遥控按钮默认的margin
        mDefaultRemoteControlLeftMargin = (int) (EvUIKit.getScreenDensity() * DEFAULT_REMOTE_CONTROL_LEFT_MARGIN_DP);
        // The conversion truncates: with density 2.75, 8 dp gives 22 px for both margins.
        mDefaultRemoteControlBottomMargin = (int) (EvUIKit.getScreenDensity() * DEFAULT_REMOTE_CONTROL_BOTTOM_MARGIN_DP);
        // 将遥控按钮位置重置
        resetRemoteControlLeftMargin();
        resetRemoteControlBottomMargin();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		
		// Only a return after a button launch counts, so the click statistic is recorded here
		// rather than in the click handler.
		if (mRemoteControlBtnClicked) {
			// 返回该界面
			mRemoteControlBtnClicked = false;
			if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
				StatisticLog.onRemoteControlControlBtnClickEvent(getContext(), getPageName());
			}
		}
	}
	
	@Override
	protected void setContentView(int resource_id) {
		// Inflating with a null root ignores the XML root's layout params; the View overload then
		// sizes the view MATCH_PARENT in both directions.
		View v = LayoutInflater.from(getContext()).inflate(resource_id, null);
		setContentView(v);
	}

	@Override
	protected void setContentView(View v) {
		// A null view goes straight to the superclass, and the container is left untouched.
		if (v == null) {
			super.setContentView(null);
		} else {

			if (customContentView != null) { // 如果已有内容，则移除
				mContainer.removeView(customContentView);
				customContentView = null;
			}
			
			// 添加新内容
			mContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			customContentView = v;
			
			// Re-attaches the frame if it has no parent, so that the container holding the new
			// view is shown.
			if (mContentView.getParent() == null) { // 如果没有添加layoutMain，则先添加
				super.setContentView(mContentView);
			}
		}
	}
	
	public void showRemoteControl() {
		// The button is only looked up in onCreate, so a call made before then does nothing.
		if (mRemoteControlBtn != null) {
			mRemoteControlBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideRemoteControl() {
		if (mRemoteControlBtn != null) {
			mRemoteControlBtn.setVisibility(View.GONE);
		}
	}
    // 调整控件bottom margin
    public void setRemoteControlBottomMargin(int bottomMargin) {
        // The button's parent must use RelativeLayout params or the cast throws; only the margin
        // field of the existing params object is changed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRemoteControlBtn.getLayoutParams();
        params.bottomMargin = bottomMargin;
    }

    // 调整控件left margin
    public void setRemoteControlLeftMargin(int leftMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRemoteControlBtn.getLayoutParams();
        params.leftMargin = leftMargin;
    }

    // 将控件布局恢复到默认
    protected void resetRemoteControlLeftMargin() {
        // Restores the default computed in onCreate from the 8 dp constant.
        setRemoteControlLeftMargin(mDefaultRemoteControlLeftMargin);
    }

    protected void resetRemoteControlBottomMargin() {
        setRemoteControlBottomMargin(mDefaultRemoteControlBottomMargin);
    }
	
}
