/*
 * Shows a modal message dialog built from a custom layout, with a header, a message line and up to
 * three buttons that each just close it.
 */
package com.telraria.magicbox.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telraria.magicbox.R;

public class DialogUtils {

    public DialogUtils(){

    }

    public static void alertDialogShow(final Context context, String header, String title, boolean isPositiveButton,
                                       boolean isNegativeButton, int iconType){
        final Dialog dialog = new Dialog(context);
        // Title removal must be requested before setContentView; the dialog ignores back and
        // outside touches, so only its buttons close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_layout);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button positive = dialog.findViewById(R.id.buttonPositive);
        Button negative = dialog.findViewById(R.id.buttonNegative);
        Button neutral = dialog.findViewById(R.id.buttonNeutral);
        TextView headerText = dialog.findViewById(R.id.header);
        TextView titleText = dialog.findViewById(R.id.title);

        headerText.setText(header);
        titleText.setText(title);

        // Hidden buttons are made INVISIBLE, not GONE, so they still take space; the neutral
        // button is always shown, so at least one button can dismiss.
        if(!isPositiveButton){
            positive.setVisibility(View.INVISIBLE);
        }
        if(!isNegativeButton){
            negative.setVisibility(View.INVISIBLE);
        }
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        positive.setOnClickListener(dismissListener);
        negative.setOnClickListener(dismissListener);
        neutral.setOnClickListener(dismissListener);
        dialog.show();

    }
}
