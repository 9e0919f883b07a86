/*
 * Draws a progress bar: a background drawable filling the whole view and a foreground drawable
 * whose length along the bar is the view's size times a progress value held in [0, 1]. The DirType
 * passed at construction picks the edge the fill grows from and which axis counts as the bar's
 * length in measuring. setProgress clamps the value and redraws only when the filled length in
 * whole pixels changes; onDraw recomputes that length from the current size. Unless in edit mode,
 * both drawables start from EvStyleProgressView's default style and can be replaced through the
 * setters.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cynonex.EvFramework.res.style.EvStyleProgressView;

/**
 * 进度条
 */
public class AppProgressView extends View {
    /**
     * onDraw anchors the fill at the left edge for Rotate_0, the bottom for Rotate_90, the right
     * for Rotate_180 and the top for Rotate_270.
     */
    public enum DirType {
        /**
         * 从左到右
         */
        Rotate_0,

        /**
         * 从下到上
         */
        Rotate_90,

        /**
         * 从右到左
         */
        Rotate_180,

        /**
         * 从上到下
         */
        Rotate_270;
    }

    // 进度条的方向
    private DirType _dirType = DirType.Rotate_0;

    // 进度条背景
    private Drawable _progressBg = null;
    public void setProgressBg(Drawable drawable) {
        _progressBg = drawable;
    }
    public Drawable getProgressBg() {
        return _progressBg;
    }

    // 进度条进度显示
    private Drawable _progressFg = null;
    public void setProgressFg(Drawable drawable) {
        _progressFg = drawable;
    }
    public Drawable getProgressFg() {
        return _progressFg;
    }

    // 进度值 [0-1]
    private float _progress = 0;
    /**
     * Values outside [0, 1] are clamped first, then the fill length is derived along the bar's
     * axis. Example: with a width of 200, progress 0.333 gives 66 pixels; moving to 0.334 gives
     * 66.8, truncated to 66, so no redraw is requested.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            _progress = 0;
        } else if (progress > 1) {
            _progress = 1;
        } else {
            _progress = progress;
        }

        int newPos = 0;
        if (_dirType == DirType.Rotate_0 || _dirType == DirType.Rotate_180) {
            newPos = (int) ((float) getWidth() * _progress);
        } else if (_dirType == DirType.Rotate_90 || _dirType == DirType.Rotate_270) {
            newPos = (int) ((float) getHeight() * _progress);
        }

        if (newPos != _lastProgressPos) {
            _lastProgressPos = newPos;
            invalidate();
        }
    }
    public float getProgress() {
        return _progress;
    }

    /**
     * Starting at -1 means the first setProgress call, even one yielding 0 pixels, differs and
     * requests a redraw.
     */
    private int _lastProgressPos = -1;

    public AppProgressView(Context context) {
        super(context);

        init(context);
    }

    /**
     * The direction can only be chosen here; there is no setter, so it stays fixed for the view's
     * life.
     */
    public AppProgressView(Context context, DirType dirType) {
        super(context);

        _dirType = dirType;

        init(context);
    }

    /**
     * The fill length is recomputed on every draw so a size change after setProgress is still
     * reflected. Example for Rotate_90: with a height of 100 and progress 0.25, the fill covers y
     * from 75 to 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (_dirType == DirType.Rotate_0) {
            _lastProgressPos = (int) ((float)getWidth() * _progress);

            if (_progressBg != null) {
                _progressBg.setBounds(0, 0, getWidth(), getHeight());
                _progressBg.draw(canvas);
            }

            if (_progressFg != null) {
                _progressFg.setBounds(0, 0, _lastProgressPos, getHeight());
                _progressFg.draw(canvas);
            }
        } else if (_dirType == DirType.Rotate_90) {
            _lastProgressPos = (int) ((float)getHeight() * _progress);

            if (_progressBg != null) {
                _progressBg.setBounds(0, 0, getWidth(), getHeight());
                _progressBg.draw(canvas);
            }

            if (_progressFg != null) {
                _progressFg.setBounds(0, getHeight() - _lastProgressPos, getWidth(), getHeight());
                _progressFg.draw(canvas);
            }
        } else if (_dirType == DirType.Rotate_180) {
            _lastProgressPos = (int) ((float) getWidth() * _progress);

            if (_progressBg != null) {
                _progressBg.setBounds(0, 0, getWidth(), getHeight());
                _progressBg.draw(canvas);
            }

            if (_progressFg != null) {
                _progressFg.setBounds(getWidth() - _lastProgressPos, 0, getWidth(), getHeight());
                _progressFg.draw(canvas);
            }
        } else if (_dirType == DirType.Rotate_270) {
            _lastProgressPos = (int) ((float) getHeight() * _progress);

            if (_progressBg != null) {
                _progressBg.setBounds(0, 0, getWidth(), getHeight());
                _progressBg.draw(canvas);
            }

            if (_progressFg != null) {
                _progressFg.setBounds(0, 0, getWidth(), _lastProgressPos);
                _progressFg.draw(canvas);
            }
        }
    }

    /**
     * EXACTLY takes the given size. With AT_MOST, the axis the bar runs along takes all offered
     * space, while the cross axis is capped by the largest intrinsic size of the two drawables
     * when that is non-zero: a horizontal bar offered 300 in height with drawables of 8 and 12
     * ends up 12. With UNSPECIFIED, the length axis starts from the current size and each axis
     * grows to the largest intrinsic size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        switch(MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                if (_dirType == DirType.Rotate_0 || _dirType == DirType.Rotate_180) {
                    width = MeasureSpec.getSize(widthMeasureSpec);
                } else {
                    width = MeasureSpec.getSize(widthMeasureSpec);

                    int maxW = 0;
                    if (_progressBg != null) {
                        maxW = Math.max(maxW, _progressBg.getIntrinsicWidth());
                    }
                    if (_progressFg != null) {
                        maxW = Math.max(maxW, _progressFg.getIntrinsicWidth());
                    }

                    if (maxW != 0) {
                        width = Math.min(width, maxW);
                    }
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                if (_dirType == DirType.Rotate_0 || _dirType == DirType.Rotate_180) {
                    width = getWidth();
                }

                if (_progressBg != null) {
                    width = Math.max(width, _progressBg.getIntrinsicWidth());
                }
                if (_progressFg != null) {
                    width = Math.max(width, _progressFg.getIntrinsicWidth());
                }
                break;
        }

        switch(MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                if (_dirType == DirType.Rotate_90 || _dirType == DirType.Rotate_270) {
                    height = MeasureSpec.getSize(heightMeasureSpec);
                } else {
                    height = MeasureSpec.getSize(heightMeasureSpec);

                    int maxH = 0;
                    if (_progressBg != null) {
                        maxH = Math.max(maxH, _progressBg.getIntrinsicHeight());
                    }
                    if (_progressFg != null) {
                        maxH = Math.max(maxH, _progressFg.getIntrinsicHeight());
                    }

                    if (maxH != 0) {
                        height = Math.min(height, maxH);
                    }
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                if (_dirType == DirType.Rotate_90 || _dirType == DirType.Rotate_270) {
                    height = getHeight();
                }

                if (_progressBg != null) {
                    height = Math.max(height, _progressBg.getIntrinsicHeight());
                }
                if (_progressFg != null) {
                    height = Math.max(height, _progressFg.getIntrinsicHeight());
                }
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Outside the layout editor, both drawables come from EvStyleProgressView's default style.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            setProgressBg(EvStyleProgressView.defaultStyle().progressBg());
            setProgressFg(EvStyleProgressView.defaultStyle().progressFg());
        }
    }
}
