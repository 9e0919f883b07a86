/*
 * Table cell that hides the base cell's icon, labels and accessory and shows an inflated layout
 * with one text line and a check mark, which appears only while the cell is marked selected.
 */
package com.cynonex.MobileKTV.Record.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

public class RecordFeedbackTemplateCell extends EvTableViewCell
{
    private TextView contentLabel = null;
    private ImageView checkView = null;

    public RecordFeedbackTemplateCell(Context context)
    {
        super(context);
        init(context);
    }

    public RecordFeedbackTemplateCell(Context context, int identifier)
    {
        super(context, identifier);
        init(context);
    }

    private void init(Context context)
    {
        // Inflated without a parent and then handed to setCustomContentView as the cell's content.
        View mView = LayoutInflater.from(context).inflate(R.layout.record_feedback_template_cell,
                null);

        contentLabel = (TextView) mView.findViewById(R.id.content_view);
        contentLabel.setTextColor(0xff141414);
        checkView = (ImageView) mView.findViewById(R.id.check_view);

        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);

        setHighlightable(false);

        setCustomContentView(mView);

        // Padding and content margin are zeroed so the custom layout fills the cell.
        this.setPadding(0, 0, 0, 0);
        setContentMargin(new EvMargin(0));

        checkView.setVisibility(View.INVISIBLE);
    }

    public void setContentText(String text)
    {
        contentLabel.setText(text);
    }

    /**
     * INVISIBLE rather than GONE keeps the check mark's space, so the text does not shift when
     * selection changes.
     */
    public void setSelectedState(boolean flag)
    {
        if (flag)
        {
            checkView.setVisibility(View.VISIBLE);
        }
        else
        {
            checkView.setVisibility(View.INVISIBLE);
        }

    }
}
