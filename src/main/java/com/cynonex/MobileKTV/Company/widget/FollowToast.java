/*
 * Shows a notice dialog with a checkbox and a confirm button, with no show or hide animation, and
 * it can't be closed by touching outside. The checkbox starts checked. Pressing the button saves
 * the inverse of the checkbox state through DataHelper.setCompanyListToastEnabled, so leaving it
 * checked turns the notice off, and then it hides the dialog.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.R;

public class FollowToast extends EvDialog {
    public FollowToast(final Context context) {
        super(context);

        setAniShow(null);
        setAniHide(null);
        setHideWhenTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.company_list_toast_layout, null);
        setContentView(view);

        // Dropping the dialog background and using full width lets the inflated layout supply the
        // whole look.
        setDialogBackgroundDrawable(null);
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Button iKnowBtn = (Button) view.findViewById(R.id.i_know_btn);
        final CheckBox toastCheckBox = (CheckBox) view.findViewById(R.id.toast_checkbox);
        toastCheckBox.setChecked(true);
        iKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHelper.setCompanyListToastEnabled(context, !toastCheckBox.isChecked());
                hide();
            }
        });
    }
}
