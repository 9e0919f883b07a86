/*
 * Lays out a single-line text that ends with an ellipsis, followed by a horizontal row of images
 * appended with addRightImage. onMeasure gives the text the offered width first and the images
 * their natural size; if together they are too wide, the text is remeasured to the width left over
 * so the images stay whole, and the height wraps the taller child. onLayout then puts the text at
 * the left and the image row right after it, each centred vertically. reset clears text and images
 * so the label can be reused.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;

/**
 * 自定义的label
 *  可以显示文字和右边的图片
 *
 */
public class CustomSongLabel extends FrameLayout {

    /**
     * 2 dp in pixels, computed once from screen density; used as the image row's left padding and
     * as each image's right margin.
     */
    private static int GAP = (int) (2 * EvUIKit.getScreenDensity());         // 图片间距

    private TextView mainLable = null;
    private LinearLayout imgContainer = null;

    
    public CustomSongLabel(Context context) {
        super(context);
        init(context);
    }

    public CustomSongLabel(Context context, AttributeSet atsArgs) {
        super(context, atsArgs);
        init(context);
    }

    public CustomSongLabel(Context context, AttributeSet atsArgs, int iDefaultStyle) {
        super(context, atsArgs, iDefaultStyle);
        init(context);
    }

    private void init(Context context) {
        // 主文字说明

        mainLable = new TextView(context);
        mainLable.setCompoundDrawablePadding(0);
        mainLable.setPadding(0, 0, 0, 0);
        mainLable.setSingleLine();
        mainLable.setEllipsize(TextUtils.TruncateAt.END);
        addView(mainLable);

        // 右边图片容器，可扩展，放到中间
        imgContainer = new LinearLayout(context);
        imgContainer.setPadding(GAP, 0, 0, 0);
        imgContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(imgContainer);
        // The image row stays hidden until addRightImage adds its first image.
        imgContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The offered width is used whatever the mode, so the label always reports the full width
        // it was given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only a text that is not GONE makes canResize true; the "&= true" for the images leaves
        // it unchanged.
        boolean canResize = false;
        // 去除 View 组的影响
        if (mainLable.getVisibility() != View.GONE) {
            canResize = true;
            mainLable.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (imgContainer.getVisibility() == View.VISIBLE) {
            canResize &= true;
            // Images are measured with no limit, so the row reports its natural width.
            imgContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // 整个组的宽度超出，那么按组余下的部分分给 textView
        if (canResize && imgContainer.getVisibility() == View.VISIBLE
                && mainLable.getMeasuredWidth() + imgContainer.getMeasuredWidth() > width) {
            // Overflow case: e.g. width 200, text 180, images 50 gives 230 > 200, so the text is
            // remeasured at exactly 150 and ellipsizes.
            if (mainLable.getVisibility() != View.GONE) {
                mainLable.measure(
                        MeasureSpec.makeMeasureSpec(width - imgContainer.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            if (imgContainer.getVisibility() != View.GONE) {
                // The image row is remeasured at exactly its own natural width, so it never
                // shrinks.
                imgContainer.measure(
                        MeasureSpec.makeMeasureSpec(imgContainer.getMeasuredWidth(),
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED));
            }
        }

        // 整个组 wrap_content
        int labelHeight = mainLable.getMeasuredHeight();
        // The wrapped height is the taller of the text and the image row.
        if (labelHeight < imgContainer.getMeasuredHeight()) {
            labelHeight = imgContainer.getMeasuredHeight();
        }

        // The wrapped height is used when it is smaller than the offered height or the mode is
        // UNSPECIFIED; e.g. offered 100 and children 40 gives 40, while an offered 30 with
        // children 40 keeps 30.
        if (labelHeight < height || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = labelHeight;
        }
        super.setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places the children first; the calls below then move them to their final
        // spots.
        super.onLayout(changed, left, top, right, bottom);

        // 现在假设 imgContainer.Width + mainLable.getWidth() = this.getWidth 下面的算法成立,不成立适量容错处理。
        int parentWidth = this.getMeasuredWidth(); // 父view的宽度
        int parentHeight = getMeasuredHeight(); // 父view的高度

        int imgContainerWidth = imgContainer.getMeasuredWidth(); // 子view的
        int imgContainerHeight = imgContainer.getMeasuredHeight(); // 子view的

        int labelWidth = mainLable.getMeasuredWidth(); // 子view的
        int labelHeight = mainLable.getMeasuredHeight(); // 子view的

        int l, t, b, r; // 子view的边界点
        l = 0;
        // Centres the text vertically, e.g. parent 40 and text 20 gives top 10.
        t = (parentHeight - labelHeight) / 2;
        r = l + labelWidth;
        b = t + labelHeight;
        // imgContainer 是否激活
        boolean canResize;
        if (imgContainer.getVisibility() == View.VISIBLE && mainLable.getVisibility() == View.VISIBLE) {
            canResize = true;
        } else {
            canResize = false;
        }
        // Clipping applies only when both children are VISIBLE and their widths add up to more
        // than the parent; e.g. parent 200, images 50, text 180 places the text at 0–150 and the
        // images at 150–200.
        if (parentWidth < (imgContainerWidth + labelWidth) && canResize) {     // 溢出，剪切
            labelWidth = parentWidth - imgContainerWidth;

            r = l + labelWidth;
            b = t + labelHeight;
            mainLable.layout(l, t, r, b);

            if (imgContainer.getVisibility() == View.VISIBLE) {
                l = l + labelWidth;
                t = (parentHeight - imgContainerHeight) / 2;
                r = l + imgContainerWidth;
                b = t + imgContainerHeight;

                imgContainer.layout(l, t, r, b);
            }
        } else {

            // When they fit, the text keeps its measured width and the images start right at its
            // right edge.
            mainLable.layout(l, t, r, b);

            if (imgContainer.getVisibility() == View.VISIBLE) {
                l = l + labelWidth;
                t = (parentHeight - imgContainerHeight) / 2;
                r = l + imgContainerWidth;
                b = t + imgContainerHeight;

                imgContainer.layout(l, t, r, b);
            }
        }
    }

    

    public void setTextColor(int color) {
        mainLable.setTextColor(color);
    }

    public void setTextSize(float size) {
        mainLable.setTextSize(size);
    }

    public void setLabelGravity(int gravity) {
        mainLable.setGravity(gravity);
    }

    /**
     * requestLayout makes a new text length go through onMeasure again.
     */
    public void setText(CharSequence text) {
        mainLable.setText(text);
        mainLable.requestLayout();
    }

    /**
     * resId 0 is ignored; each image gets a GAP right margin and shows the row; it locks on
     * imgContainer, the same lock reset uses.
     */
    public void addRightImage(int resId) {
        if (resId != 0 ) {
            synchronized (imgContainer) {
                EvImageView rImage = new EvImageView(getContext());
                rImage.setImageResource(resId);
                imgContainer.addView(rImage);
                ((LinearLayout.LayoutParams) rImage.getLayoutParams())
                        .rightMargin = GAP;
                imgContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Clears the text, drops each image's drawable before removing all images, and hides the row;
     * with no images the row is already hidden, so nothing else changes.
     */
    public void reset() {
        mainLable.setText(null);
        synchronized (imgContainer) {

            int childCount = imgContainer.getChildCount();

            if (childCount != 0) {
                for (int i = 0; i < childCount; i++) {
                    // 放弃复用
                    View child = imgContainer.getChildAt(i);
                    if (child instanceof ImageView) {
                        ((ImageView)child).setImageResource(0);
                    }
                }
                imgContainer.removeAllViews();
                imgContainer.setVisibility(View.GONE);
            }
        }
    }
}
