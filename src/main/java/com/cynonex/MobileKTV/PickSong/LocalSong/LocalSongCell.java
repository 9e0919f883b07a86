/*
 * Builds one list row for a locally stored song. It inflates a custom layout and exposes the song
 * name, icon, content text and control button as public fields for the caller to fill. It hides
 * the base cell's own icon, accessory and center labels, so only the custom layout is visible.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

public class LocalSongCell extends EvTableViewCell {

    public  TextView  mSongName = null;
    public  ImageView mIcon     = null;
    public  TextView  mContent  = null;
    public  Button    mContrBtn = null;
    
    public LocalSongCell(Context context) {
        super(context);
        
        init(context);
    }

	/**
	 * Same setup as the single-argument constructor, with the reuse identifier handed to the base
	 * cell.
	 */
	public LocalSongCell(Context context, int reuseIdentifier) {
		super(context, reuseIdentifier);
		
		init(context);
	}

    /**
     *  初始化
     */
    private void init(Context context)
    {
        setPadding(0, 0, 0, 0);
        setContentMargin(new EvMargin(0,1,0,1));
        
        // Inflated with no parent and attached later through setCustomContentView, so the four
        // fields below point into this detached view until then.
        View v = LayoutInflater.from(context).inflate(R.layout.local_song_cell_layout, null);
        mSongName = (TextView)v.findViewById(R.id.local_song_cell_song_name);
        mIcon     = (ImageView)v.findViewById(R.id.local_song_cell_icon);
        mContent  = (TextView)v.findViewById(R.id.local_song_cell_content);
        mContrBtn = (Button)v.findViewById(R.id.local_song_cell_btn);
        
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);

        // 设置自定义的布局视图
        setCustomContentView(v);
        // Fixed light grey background, painted behind the content margin set above.
        setCellBackgroundImage(new ColorDrawable(Color.rgb(242, 242, 242)));
    }
   
}
