/*
 * A list row that inflates its layout into itself and fills a rank label, avatar, name, song,
 * location and score through setters. A caller creates or reuses a row, then pushes one record's
 * values in. The avatar view is handed out so an image loader can draw into it and a click
 * listener can be attached to it.
 */
package com.cynonex.MobileKTV.Match.Talent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.R;

public class TalentListItem extends FrameLayout {
    
    private TextView mPosition;
    private EvImageView mTalentPic;
    private TextView mTalentName;
    private TextView mSongName;
    private TextView mLocation; 
    private TextView mScore;
    
    public TalentListItem(Context context) {
        super(context);
        init();
    }
    
    public TalentListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TalentListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setTalentPicOnClickListener(OnClickListener listener) {
    	mTalentPic.setOnClickListener(listener);
    }
    
    /**
     * Returns the avatar as a plain ImageView, which is the target type an image loader needs.
     */
    public ImageView getTalentImageView(){
    	return mTalentPic;
    }
    
    /**
     * Turns the zero-based index into a one-based, two-digit label: 0 shows "01", 9 shows "10",
     * and 99 shows "100". Each call also clears the label's background drawable.
     */
    public void setPosition(int position) {
        mPosition.setBackgroundDrawable(null);
        mPosition.setText(String.format("%02d", position + 1));
    }
    
    public void setTalentName(String talentName) {
    	mTalentName.setText(talentName);
    }
    
    public void setSongName(String songName) {
    	mSongName.setText(songName);
    }
    
    public void setLocation(String location) {
    	mLocation.setText(location);
    }
    
    public void setScore(String score) {
    	mScore.setText(score);
    }
    
    /**
     * Runs from every constructor, so all fields are set before any setter is called; a setter
     * used before this would throw NullPointerException.
     */
    private void init() {
        // With attachToRoot set to true, inflate returns this FrameLayout with the layout added as
        // its child, so the lookups below search inside this row.
        ViewGroup innerLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.talent_list_item, this, true);
        mPosition = (TextView) innerLayout.findViewById(R.id.position);
        mTalentPic = (EvImageView) innerLayout.findViewById(R.id.talent_pic);
        mTalentName = (TextView) innerLayout.findViewById(R.id.talent_name);
        mSongName = (TextView) innerLayout.findViewById(R.id.song_name);
        mLocation = (TextView) innerLayout.findViewById(R.id.location);
        mScore = (TextView) innerLayout.findViewById(R.id.score);
        
    }
}
