/*
 * Inflates the custom_title_sub_view layout into this LinearLayout and exposes its upper and lower
 * text views; CommonSongPage writes the selected-song count into the upper one.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class CustomTitleSubView extends LinearLayout {

    private TextView mUpTextView = null;
    private TextView mDownTextView = null;
    
    
    public CustomTitleSubView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {

        // With this view as root the inflated children are attached directly, so the findViewById
        // calls below find them.
        View.inflate(context, R.layout.custom_title_sub_view, this);

        mUpTextView = (TextView) findViewById(R.id.up_textview);
        mDownTextView = (TextView) findViewById(R.id.down_textview);
    }

    public TextView getUpTextView() {
        return mUpTextView;
        
    }

    public TextView getDownTextView() {
        return mDownTextView;
    }

    /**
     * Only passes the listener to the base class, which makes the whole view tappable.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
  
}
