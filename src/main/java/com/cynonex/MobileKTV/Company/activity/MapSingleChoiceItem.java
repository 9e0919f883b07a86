/*
 * A horizontal row for a single-choice list of maps: a text label with the map's icon on its left
 * and its name, then a radio button that only displays the checked state, because the whole row
 * takes focus and clicks.
 */
package com.cynonex.MobileKTV.Company.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

class MapSingleChoiceItem extends LinearLayout {

  private TextView mTextView;
  private RadioButton mRadioButton;

  public MapSingleChoiceItem(Context context) {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    int padding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
    setPadding(padding, padding, padding, padding);

    mTextView = new TextView(context);
    mTextView.setGravity(Gravity.CENTER_VERTICAL);
    mTextView.setTextSize(18.0f);
    mTextView.setTextColor(Color.BLACK);
    mTextView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(
        R.dimen.spacing_medium));
    // Width 0 with weight 1 lets the label fill whatever space the radio button leaves, which
    // keeps the button at the right edge.
    addView(mTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    mRadioButton = new RadioButton(context);
    // RadioButton不接收焦点和点击，由整行处理
    mRadioButton.setFocusable(false);
    mRadioButton.setFocusableInTouchMode(false);
    mRadioButton.setClickable(false);
    addView(mRadioButton);
  }

  public void setMapIcon(Drawable mapIcon) {
    mTextView.setCompoundDrawablesWithIntrinsicBounds(mapIcon, null, null, null);
  }

  public void setMapName(CharSequence mapName) {
    mTextView.setText(mapName);
  }

  /**
   * Only changes what the radio button shows; the row keeps no selection state of its own.
   */
  public void setChecked(boolean checked) {
    mRadioButton.setChecked(checked);
  }

}
