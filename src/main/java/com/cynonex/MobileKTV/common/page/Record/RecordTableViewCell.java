/*
 * A list row that inflates one layout, keeps references to its labels and icons, and exposes
 * setters that callers fill per record. The main, sub, score and company setters hide their views
 * for null or empty text and show them otherwise. Visibility stays as last set, so each setter has
 * to be called again whenever the cell shows different data. Share clicks go to a single listener,
 * and the tag on the share icon lets that listener tell which record was clicked.
 */
package com.cynonex.MobileKTV.common.page.Record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.common.R;

public class RecordTableViewCell extends EvTableViewCell {
    private static final int RESID_NORMAL_RECORD = R.drawable.k_flag_blank_icon;
    private static final int RESID_PINGFEN_RECORD = R.drawable.k_flag_icon;
    private static final int RESID_DABANG_RECORD = R.drawable.k_flag_icon;
    
    private TextView mIndexLabel = null; // 记录序号
    
    private ImageView mFlagImage = null; // 记录序号背景图片
	
	private TextView mMainLabel = null; // 主标签 即歌曲名
	private TextView mSubLabel = null; // 副标签 即歌手名
	
	private TextView mScoreLabel = null; // 得分（或解锁/已解锁）
	private ImageView mShareImage = null;

	//在歌手那里标注歌曲所属公司
	private TextView mBottomLabel = null;
	private TextView mCompanyLabel = null;
	private TextView mTimeLabel = null;

	public RecordTableViewCell(Context context) {
		super(context);
		init(context);
	}

	public RecordTableViewCell(Context context, int resId) {
		super(context, resId);
		init(context);
	}

	private void init(Context context) {
		//设置padding
		int padding = (int) (5 * EvUIKit.getScreenDensity());
		// The unit is 5 density-independent pixels; at density 2.0 padding is 10px, giving 20px
		// left and right and 10px top and bottom.
		setContentMargin(new EvMargin(padding * 2, padding, padding * 2, padding));
		
		// The cell's own padding is cleared so that only the content margin above spaces the row.
		setPadding(0, 0, 0, 0);
		
		//填充布局
		View view = LayoutInflater.from(getContext()).inflate(R.layout.record_cell_layout, null);
		//联系row上的元素
		mIndexLabel = (TextView) view.findViewById(R.id.index_label);
		mFlagImage = (ImageView) view.findViewById(R.id.flag_image);
		mMainLabel = (TextView) view.findViewById(R.id.main_Label);
		mSubLabel = (TextView) view.findViewById(R.id.sub_Label);
		
		mBottomLabel = (TextView) view.findViewById(R.id.bottom_Label);
		mScoreLabel = (TextView) view.findViewById(R.id.score_label);
		mShareImage = (ImageView) view.findViewById(R.id.share_image);
		mCompanyLabel = (TextView) view.findViewById(R.id.company_Label);
		mTimeLabel = (TextView) view.findViewById(R.id.time_Label);

		// The layout was inflated with no parent, so it is attached only here, as the cell's
		// custom content.
		setCustomContentView(view);
		
		// 不需要高亮, 显示有问题
		setHighlightable(false);
	}

	public void setMainLabelText(String text) {
		if (text == null || text.length() == 0) {
			mMainLabel.setVisibility(View.GONE);
		} else {
			mMainLabel.setVisibility(View.VISIBLE);
			mMainLabel.setText(text);
		}
	}

	public void setSubLabelText(String text) {
		if (text == null || text.length() == 0) {
			mSubLabel.setVisibility(View.GONE);
		} else {
			mSubLabel.setVisibility(View.VISIBLE);
			mSubLabel.setText(text);
		}
	}

	/**
	 * The bottom label is shown and hidden together with the company name, so neither appears
	 * without the other.
	 */
	public void setCompanyLabelText(String companyName) {
		if (companyName == null || companyName.length() <= 0) {
			mBottomLabel.setVisibility(View.GONE);
			mCompanyLabel.setVisibility(View.GONE);
		} else {
			mBottomLabel.setVisibility(View.VISIBLE);
			mCompanyLabel.setVisibility(View.VISIBLE);
			mCompanyLabel.setText(companyName);
		}
	}	
	
    
    public void setIndexLabelText(String text){
    	mIndexLabel.setVisibility(View.GONE);
    }

	public void setScoreLabelText(String text) {
		if (text == null || text.length() == 0) {
			mScoreLabel.setVisibility(View.GONE);
		} else {
			mScoreLabel.setVisibility(View.VISIBLE);
			mScoreLabel.setText(text);
		}
	}
	
	/**
	 * Visibility is not touched here, so the time label keeps whatever visibility it had, and null
	 * text simply clears it.
	 */
	public void setTimeLabelText(String text){
		mTimeLabel.setText(text);
	}

	public void setRecordFlag(int gradeType) {
		//全部都隐藏，防止错乱
		mFlagImage.setVisibility(View.GONE);
	}

	/**
	 * The listener can read this tag back from the clicked view to find the matching record.
	 */
	public void setShareIconTag(Object obj) {
		mShareImage.setTag(obj);
	}

	public void setOnShareListener(OnClickListener listener) {
			mShareImage.setOnClickListener(listener);
	}

}
