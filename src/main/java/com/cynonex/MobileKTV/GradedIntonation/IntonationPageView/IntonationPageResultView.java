/*
 * Wraps an inflated result layout that shows a song's cover, score, recorded time and feedback
 * text, with restart, share, save and upload buttons. Each setter writes to the current widgets;
 * the cover, score, time and button listeners are also kept in fields. changeOrientation reads the
 * feedback text and the enabled states from the old widgets, builds a fresh layout through
 * prepareSubview, and restores everything from those reads and the kept fields. Since the root
 * view is replaced there, callers must fetch view() again after an orientation change.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

/**
 * 升级评分结果视图.
 */
public class IntonationPageResultView {
    /* 共有部分 */
    private View _view = null;
    private EvImageView _songCoverImageView = null;
    /**
     * Kept with the score and time values below so changeOrientation can put them back on the
     * re-inflated widgets.
     */
    private Drawable _songCoverDrawable = null;
    private int _songScoreValue = 0;
    private TextView _songScoreTextView = null;
    private long _songRecordMiliSecs = 0;
    private TextView _songRecordTimeTextView = null;
    private TextView _feedBackTextView = null;

    /**
     * 返回视图.
     *
     * @return 视图
     */
    public View view() {
        // Returns the current root, which changeOrientation replaces.
        return _view;
    }

    /**
     * 设置歌曲图片.
     *
     * @param drawable 图片
     */
    public void setSongCover(Drawable drawable) {
        _songCoverDrawable = drawable;
        _songCoverImageView.setImageDrawable(drawable);
    }

    /**
     * 设置评分.
     *
     * @param score 评分
     */
    public void setSongScore(int score) {
        _songScoreValue = score;
        // Writes the score followed by the 分 suffix; for example 87 gives "87分".
        _songScoreTextView.setText(String.format("%d分", score));
    }

    /**
     * 设置歌曲长度（使用时间）显示文本.
     *
     * @param miliSecs 毫秒时间
     */
    public void setSongRecordTime(long miliSecs) {
        _songRecordMiliSecs = miliSecs;
        // Minutes are whole seconds divided by 60, seconds are the remainder, and any fraction of
        // a second is dropped; for example 125000 gives 125 seconds and "2分5秒".
        _songRecordTimeTextView.setText(String.format("%d分%d秒", miliSecs / 1000 / 60, (miliSecs / 1000) % 60));
    }

    // set feed back info text
    /**
     * 设置评分反馈文本.
     *
     * @param text 反馈文本
     */
    public void setFeedBack(String text) {
        // Not kept in a field; changeOrientation reads the text back from the old text view.
        _feedBackTextView.setText(text);
    }

    /**
     * 获取评分反馈文本.
     *
     * @return 反馈文本
     */
    public String getFeedBack() {
        return _feedBackTextView.getText().toString();
    }

    /* 重新开始按钮 */
    private View.OnClickListener _restartButtonClickListener = null;
    private Button _restartButton = null;

    /**
     * 设置 重新开始按钮 回调.
     *
     * @param listener 监听函数
     */
    public void setOnRestartButtonClickListener(View.OnClickListener listener) {
        // Kept so changeOrientation can attach it to the new button; if it was never set, null is
        // attached.
        _restartButtonClickListener = listener;
        _restartButton.setOnClickListener(listener);
    }

    /**
     * 设置 重新开始按钮 可用.
     *
     * @param bEnabled 是否可用
     */
    public void setRestartButtonEnabled(boolean bEnabled) {
        // The enabled state is not kept in a field; changeOrientation reads it from the old
        // button.
        _restartButton.setEnabled(bEnabled);
    }

    /* 分享按钮 */
    private View.OnClickListener _shareButtonClickListener = null;
    private Button _shareButton = null;

    /**
     * 设置 分享按钮 回调.
     *
     * @param listener 监听函数
     */
    public void setOnShareButtonClickListener(View.OnClickListener listener) {
        _shareButtonClickListener = listener;
        _shareButton.setOnClickListener(listener);
    }

    /**
     * 设置 分享按钮 可用.
     *
     * @param bEnabled 是否可用
     */
    public void setShareButtonEnabled(boolean bEnabled) {
        _shareButton.setEnabled(bEnabled);
    }

    /* 上传按钮 */
    private View.OnClickListener _uploadButtonClickListener = null;
    private Button _uploadButton = null;

    /**
     * 设置 上传按钮 回调.
     *
     * @param listener 监听函数
     */
    public void setOnUploadButtonClickListener(View.OnClickListener listener) {
        _uploadButtonClickListener = listener;
        _uploadButton.setOnClickListener(listener);
    }

    /**
     * 设置 上传按钮 可用.
     *
     * @param bEnabled 是否可用
     */
    public void setUploadButtonEnabled(boolean bEnabled) {
        _uploadButton.setEnabled(bEnabled);
    }

    /* 保存按钮 */
    private View.OnClickListener _saveButtonClickListener = null;
    private Button _saveButton = null;

    /**
     * 设置 保存按钮 回调.
     *
     * @param listener 监听函数
     */
    public void setOnSaveButtonClickListener(View.OnClickListener listener) {
        _saveButtonClickListener = listener;
        _saveButton.setOnClickListener(listener);
    }

    /**
     * 设置 保存按钮 可用.
     *
     * @param bEnabled 是否可用
     */
    public void setSaveButtonEnabled(boolean bEnabled) {
        _saveButton.setEnabled(bEnabled);
    }

    /**
     * 横屏竖屏切换时调用，重新调整子视图.
     */
    public void changeOrientation() {
        // 获取必要信息
        String sFeedBack = _feedBackTextView.getText().toString();
        // All of this is read before prepareSubview points the widget fields at the new layout.
        boolean bRestartButtonEnabled = _restartButton.isEnabled();
        boolean bShareButtonEnabled = _shareButton.isEnabled();
        boolean bSaveButtonEnabled = _saveButton.isEnabled();
        boolean bUploadButtonEnabled = _uploadButton.isEnabled();

        // 重新创建视图
        prepareSubview(m_context);

        // 还原视图内容
        setSongCover(_songCoverDrawable);
        // The score and time are redrawn from kept fields; a cover that was never set is restored
        // as null.
        setSongScore(_songScoreValue);
        setSongRecordTime(_songRecordMiliSecs);
        setFeedBack(sFeedBack);
        // 还原待响应函数
        setOnRestartButtonClickListener(_restartButtonClickListener);
        setRestartButtonEnabled(bRestartButtonEnabled);
        setOnShareButtonClickListener(_shareButtonClickListener);
        setShareButtonEnabled(bShareButtonEnabled);
        setOnSaveButtonClickListener(_saveButtonClickListener);
        setSaveButtonEnabled(bSaveButtonEnabled);
        setOnUploadButtonClickListener(_uploadButtonClickListener);
        setUploadButtonEnabled(bUploadButtonEnabled);
    }

    /* 私有部分 */

    /**
     * 构造函数
     *
     * @param context context
     */
    public IntonationPageResultView(Context context) {
        // The layout is inflated in the constructor, so every setter works right after
        // construction.
        init(context);
    }

    /**
     * Kept so changeOrientation can inflate the layout again.
     */
    private Context m_context = null;

    // 初始化
    private void init(Context context) {
        m_context = context;

        // 准备/加载子视图
        prepareSubview(context);
    }

    // 准备子视图
    private void prepareSubview(Context context) {
        // Each call builds a new tree and rebinds every widget field; listeners and enabled states
        // are not set here.
        _view = View.inflate(context, R.layout.intonation_page_result_view, null);

        _songCoverImageView = (EvImageView) _view
                .findViewById(R.id.IntonationPageResultView_songCoverImage);

        _songScoreTextView = (TextView) _view
                .findViewById(R.id.IntonationPageResultView_songScoreText);

        _songRecordTimeTextView = (TextView) _view
                .findViewById(R.id.IntonationPageResultView_songRecordTimeText);

        _feedBackTextView = (TextView) _view
                .findViewById(R.id.IntonationPageResultView_feedBackText);

        _restartButton = (Button) _view.findViewById(R.id.IntonationPageResultView_restartButton);
        _shareButton = (Button) _view.findViewById(R.id.IntonationPageResultView_shareButton);
        _saveButton = (Button) _view.findViewById(R.id.IntonationPageResultView_saveButton);
        _uploadButton = (Button) _view.findViewById(R.id.IntonationPageResultView_uploadButton);
    }

    // 获取 按钮字体 状态切换颜色对象
    private ColorStateList getColorStateListForButtonText() {

        int normal = Color.rgb(60, 60, 60);
        int pressed = Color.WHITE;
        int focused = Color.WHITE;
        int unable = Color.rgb(150, 150, 150);
        return KTVTool.createColorStateList(normal, pressed, focused, unable);
    }
}
