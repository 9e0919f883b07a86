/*
 * Builds a vertically stacked, centered panel in code: a button with a drawable background sits
 * above a message line that starts out showing the load-failure string. After construction,
 * callers attach the button's click handler and may replace the message, its color and the button
 * background.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class RefleshView extends LinearLayout
{
	private Button mRefleshBtn;
	private TextView mMsgText;
	
	public RefleshView(Context context)
	{
		super(context);
		
		initView(context);
	}
	
	public void setRefleshBtnOnClickListener(OnClickListener listener)
	{
		mRefleshBtn.setOnClickListener( listener );
	}

    public void setMsgText(String resString)
    {
        mMsgText.setText( resString );
    }
    
    public void setMsgTextColor(int color)
    {
        mMsgText.setTextColor( color );
    }
	
	public void setRefreshBtnBg(int resId)
	{
		// A zero id is ignored, so the background set in initView stays in place.
		if( resId != 0 )
		{
			mRefleshBtn.setBackgroundResource(resId);
		}
	}
	
	private void initView(Context context)
	{
		this.setGravity( Gravity.CENTER );
		this.setOrientation( LinearLayout.VERTICAL );
		
		mRefleshBtn = new Button( context );
		mRefleshBtn.setBackgroundResource( R.drawable.refresh_list );
		LinearLayout.LayoutParams refleshBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT );
		refleshBtnParams.bottomMargin = context.getResources().getDimensionPixelOffset( R.dimen.spacing_medium );
		addView( mRefleshBtn, refleshBtnParams );
		
		mMsgText = new TextView( context);
		mMsgText.setTextColor( Color.BLACK );
		// getDimension already returns pixels for the current density, so the size is applied in
		// raw pixel units to avoid scaling it a second time.
		mMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSize_large));
		mMsgText.setText( R.string.load_failure );
		addView( mMsgText, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT );
	}
}
