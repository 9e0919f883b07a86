/*
 * Builds an emoji picker: a ViewPager of fixed 7×3 grids above a dot indicator bound to that
 * pager. Each page shows up to 20 emojis from the shared EmojiParser list, and its last cell is a
 * delete button. Pages and cells are built on demand from that list, so its size sets the page
 * count. Taps are passed to the OnItemClickListener, which is read at click time, so a listener
 * set after construction still gets clicks.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.FixedGridView;
import com.cynonex.CommonUI.view.ViewPagerAdapter;
import com.cynonex.CommonUI.view.pagerindicator.ImagePageIndicator;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.EmojiParser;

public class EmojiView extends LinearLayout {
  private ViewPager mViewPager;

  private static final int COLS = 7;
  private static final int ROWS = 3;

  // last cell of each page is the delete button
  private static final int EMOJI_NUM_PER_PAGE = COLS * ROWS - 1;

  /**
   * Both values are in dp. init multiplies each by the display density, so at density 2.0 the dot
   * spacing is 8 px and the top and bottom padding are 4 px each.
   */
  private static final int CIRCLE_SPACING = 4;

  private static final int INDICATOR_PADDING = 2;

  /**
   * May be null; both click handlers check it before each call.
   */
  private OnItemClickListener mOnItemClickListener;

  public EmojiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EmojiView(Context context) {
    super(context);
    init(context);
  }

  public void setOnItemClickListener(OnItemClickListener l) {
    mOnItemClickListener = l;
  }

  private void init(Context context) {
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
    setBackgroundColor(Color.rgb(252, 252, 252));

    mViewPager = new ViewPager(context);
    // A height of 0 with weight 1 lets the pager take all the height left after the indicator's
    // wrap_content row.
    LayoutParams vpLp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
    vpLp.weight = 1.0f;
    addView(mViewPager, vpLp);

    final ImagePageIndicator mIndicator = new ImagePageIndicator(getContext());
    mIndicator.setActiveImageRes(R.drawable.indicator_hl);
    mIndicator.setInActiveImageRes(R.drawable.indicator_n);
    mIndicator.setSpacing((int) (CIRCLE_SPACING * getContext().getResources().getDisplayMetrics().density));

    int padding = (int) (INDICATOR_PADDING * context.getResources().getDisplayMetrics().density);
    mIndicator.setPadding(0, padding, 0, padding);

    addView(mIndicator, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    mIndicator.setViewPager(mViewPager);

    ViewPagerAdapter adapter = new ViewPagerAdapter() {
      public int getCount() {
        int total = EmojiParser.getInstance().getEmojiList().size();

        // Ceiling division by 20 emojis per page: 45 emojis give (45 + 19) / 20 = 3 pages, and 40
        // give 59 / 20 = 2.
        return (total + EMOJI_NUM_PER_PAGE - 1) / EMOJI_NUM_PER_PAGE;
      }

      public View getView(ViewGroup container, int position) {
        return getEmojiPage(position);
      }

      public void destroyView(ViewGroup container, int position, View view) {
      }
    };

    mViewPager.setAdapter(adapter);
  }

  public void setCurrentPage(int page, boolean smooth) {
    mViewPager.setCurrentItem(page, smooth);
  }

  public void setCurrentPage(int page) {
    setCurrentPage(page, false);
  }

  /**
   * Builds one grid page whose adapter maps its cells onto a slice of the emoji list; it creates a
   * new ImageButton for each getView call.
   */
  private FixedGridView getEmojiPage(final int pageIndex) {
    FixedGridView page = new FixedGridView(getContext());

    FixedGridView.Option opt = new FixedGridView.Option();
    opt.cols = COLS;
    opt.rows = ROWS;
    opt.adapter = new BaseAdapter() {
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Position 20, the 21st and last cell, is always the delete button, whatever the page.
        if (position == EMOJI_NUM_PER_PAGE) {
          final ImageButton imgButton = new ImageButton(getContext());
          imgButton.setBackgroundResource(R.drawable.emoji_item_bg);
          imgButton.setImageResource(R.drawable.del_btn);

          imgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
              if (mOnItemClickListener != null) {
                mOnItemClickListener.onDelete();
              }
            }
          });

          view = imgButton;
        } else {
          // Cell to list index: on page 2, cell 5 maps to 2 * 20 + 5 = 45.
          int emojiPos = pageIndex * EMOJI_NUM_PER_PAGE + position;
          // Cells past the end of the list get no view. With 45 emojis, page 2 fills cells 0–4,
          // leaves cells 5–19 as null, and still shows delete in cell 20.
          if (emojiPos < EmojiParser.getInstance().getEmojiList().size()) {
            ImageButton imgButton = new ImageButton(getContext());

            final EmojiParser.Emoji emoji = (EmojiParser.Emoji) EmojiParser.getInstance().getEmojiList().get(emojiPos);

            imgButton.setImageResource(emoji.getResId());
            imgButton.setBackgroundResource(R.drawable.emoji_item_bg);
            imgButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View arg0) {
                if (mOnItemClickListener != null) {
                  mOnItemClickListener.onClick(emoji);
                }
              }
            });
            view = imgButton;
          }
        }

        return view;
      }

      public long getItemId(int position) {
        return 0;
      }

      public Object getItem(int position) {
        return null;
      }

      // 7 × 3 = 21 cells: 20 emoji slots plus the delete cell.
      public int getCount() {
        return EMOJI_NUM_PER_PAGE + 1;
      }
    };

    page.setOption(opt);
    return page;
  }

  public static interface OnItemClickListener {
    public void onClick(EmojiParser.Emoji emoji);

    public void onDelete();
  }
}
