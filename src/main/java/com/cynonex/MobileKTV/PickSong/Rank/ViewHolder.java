/*
 * Caches one ranking row's child views so the adapter finds them once per inflated row, through
 * the view's tag.
 */
package com.cynonex.MobileKTV.PickSong.Rank;

import android.view.View;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;

class ViewHolder
{
    public TextView mainTitle;
    public TextView secondTitle;
    public EvImageView rankPic;
    public TextView song1;
    public TextView song2;
    public TextView song3;
    public View bottomGap;
}
