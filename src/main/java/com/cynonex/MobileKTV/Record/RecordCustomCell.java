/*
 * A list cell for one recording that swaps the framework cell's built-in icon, accessory and
 * labels for a custom inflated layout. Callers fill it through the setters, and the count, company
 * and score setters each substitute a fixed text for empty input.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

/**
 * 录音列表单元格
 */
public class RecordCustomCell extends EvTableViewCell {
	
	/**
	 * The view fields are all bound once in init from the inflated layout, so the setters assume
	 * init has already run.
	 */
	private EvImageView albumImageView = null;
	private TextView nameTextView = null;
	private TextView commentCountView = null;
	private TextView praiseCountView = null;
	private TextView playCountView = null;
	private TextView scoreTextView = null;
	private TextView companyTextView = null;
	private TextView timeTextView = null;
	
	public RecordCustomCell(Context context) {
        super(context);
        init(context);
    }

    public RecordCustomCell(Context context, int reuseIdentifier) {
        super(context, reuseIdentifier);
        init(context);
    }

    /**
     * Both constructors call this, so a reused cell keeps the views found on its first
     * construction.
     */
    private void init(Context context) {
        EvMargin margin = getContentMargin();
        // The horizontal content margin and the padding are zeroed so the custom layout spans the
        // full cell width.
        margin.left = 0;
        margin.right = 0;
		setContentMargin(margin);
		setPadding(0, 0, 0, 0);
		
		LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout params are not applied here;
        // setCustomContentView below is what attaches it.
        View contentView = inflater.inflate(R.layout.record_cell_layout,null);
        
        albumImageView = (EvImageView)contentView.findViewById(R.id.album_imageview);
        nameTextView = (TextView)contentView.findViewById(R.id.name_Label);
        commentCountView = (TextView)contentView.findViewById(R.id.comment_count_label);
        praiseCountView = (TextView)contentView.findViewById(R.id.praise_count_label);
        playCountView = (TextView)contentView.findViewById(R.id.play_count_label);
        companyTextView = (TextView)contentView.findViewById(R.id.company_Label);
        timeTextView = (TextView)contentView.findViewById(R.id.time_Label);
        scoreTextView = (TextView)contentView.findViewById(R.id.score_label);
        
        // The base cell's own icon, accessory and center labels are hidden so they do not draw
        // over the custom content view.
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);
        
        setCustomContentView(contentView);
        setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
    }

    public ImageView getAlbumImageView() {
        return albumImageView;
    }
    
    public void setRecordName(String recordName){
    	this.nameTextView.setText(recordName);
    }
    
    /**
     * An empty count is shown as "0" rather than blank, and the praise and play setters below
     * follow the same rule.
     */
    public void setCommentCount(String count){
    	if(EvStringUtil.isEmpty(count)){
    		this.commentCountView.setText("0");
    	}else{
    		this.commentCountView.setText(count);
    	}
    }
    
    public void setPraiseCount(String count){
    	if(EvStringUtil.isEmpty(count)){
    		this.praiseCountView.setText("0");
    	}else{
    		this.praiseCountView.setText(count);
    	}
    }
    
    public void setPlayCount(String count){
    	if(EvStringUtil.isEmpty(count)){
    		this.playCountView.setText("0");
    	}else{
    		this.playCountView.setText(count);
    	}
    }
    
    /**
     * An empty company shows the default source text; otherwise the name is prefixed, so "ABC"
     * becomes "来自ABC".
     */
    public void setCompanyName(String company){
    	if(EvStringUtil.isEmpty(company)){
    		this.companyTextView.setText("来自K米APP");
    	}else{
    		this.companyTextView.setText("来自" + company);
    	}
    	
    }
    
    /**
     * An empty score clears the label entirely, and a value such as "95" is shown as "95分".
     */
    public void setScore(String score){
    	if(EvStringUtil.isEmpty(score)){
			scoreTextView.setText(null);
		}else{
			scoreTextView.setText(score + "分");
		}
    }
    
    /**
     * The time text is shown as given, with no substitute for empty input.
     */
    public void setTime(String time){
    	this.timeTextView.setText(time);
    }
}
