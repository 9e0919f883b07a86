/*
 * Builds a section header in code: a padded linear layout holding one text view styled by a fixed
 * text appearance. The text can optionally come from the first SectionView XML attribute. Setters
 * let callers change the text and its color afterwards.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class SectionView extends LinearLayout
{
    private TextView mTextView;

    public SectionView(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        init( context, attrs );
    }

    public SectionView(Context context)
    {
        super( context );
        init( context, null );
    }

    private void init(final Context context, final AttributeSet attrs)
    {
        // Only the bottom padding is set on the container; the text view gets its own four-sided
        // padding from separate dimensions.
        this.setPadding( 0, 0, 0, context.getResources().getDimensionPixelOffset( R.dimen.spacing_small ) );
        mTextView = new TextView( getContext() );
        addView( mTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        mTextView.setPadding( context.getResources().getDimensionPixelOffset( R.dimen.section_view_paddingLeft ),
                context.getResources().getDimensionPixelOffset( R.dimen.section_view_paddingTop ),
                context.getResources().getDimensionPixelOffset( R.dimen.section_view_paddingRight ),
                context.getResources().getDimensionPixelOffset( R.dimen.section_view_paddingBottom ) );
        // The style is applied once at setup, so later calls to setTextColor override the color it
        // provides.
        mTextView.setTextAppearance( context, R.style.section_view_textAppearance );

        // The single-argument constructor passes null, so headers created in code skip attribute
        // reading and start with no text.
        if( attrs != null )
        {
            TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.SectionView );
            TypedValue textTypeValue = new TypedValue();
            // The attribute may be a literal string or a string resource reference; any other type
            // leaves the text as it was, which is empty.
            if( ta.getValue( 0, textTypeValue ) )
            {
                if( textTypeValue.type == TypedValue.TYPE_STRING )
                    mTextView.setText( textTypeValue.string );
                else if( textTypeValue.type == TypedValue.TYPE_REFERENCE )
                    mTextView.setText( textTypeValue.resourceId );
            }
            ta.recycle();
        }
    }

    public void setText(String text)
    {
        mTextView.setText( text );
    }

    public void setText(int resId)
    {
        // Resolves the resource to a String first and then delegates, so both overloads end in the
        // same call.
        setText( getContext().getResources().getString( resId ) );
    }

    public void setTextColor(ColorStateList colors)
    {
        mTextView.setTextColor( colors );
    }

    public void setTextColor(int color)
    {
        mTextView.setTextColor( color );
    }
}
