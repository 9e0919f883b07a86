/*
 * A popup showing a phone number with call and cancel buttons. setPhoneNumber only fills the text
 * view. The call button reads the number back from that view, strips separators and starts an
 * ACTION_VIEW intent for a tel: URI with it. Both buttons hide the popup, but the call button does
 * so only when the intent starts.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.MobileKTV.R;

/**
 * 电话对话框
 */
public class CallKtvMenu extends PopupMenu {
    private TextView mPhoneNum;
    private Button mCallKtv;
    private Button mCancel;

    public CallKtvMenu(final Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.menu_call_ktv, null);
        mPhoneNum = (TextView) menuView.findViewById(R.id.phone_num);
        mCallKtv = (Button) menuView.findViewById(R.id.call_btn);
        mCancel = (Button) menuView.findViewById(R.id.cancel_btn);
        mCallKtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String number = mPhoneNum.getText().toString();
                    // Formatting characters are removed before the number goes into the URI. For
                    // example, "010-1234 5678" becomes "01012345678".
                    number = PhoneNumberUtils.stripSeparators(number);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                    // Started with the context passed to the constructor, which the listener
                    // keeps.
                    context.startActivity(intent);

                    // Reached only when startActivity does not throw, so after a failure the popup
                    // stays open.
                    hide();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setContentView(menuView);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNum.setText(phoneNumber);
    }

}
