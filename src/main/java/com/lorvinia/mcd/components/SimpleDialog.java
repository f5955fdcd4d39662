/*
 * Shows a title-less dialog with a transparent window background, inflated from the plain custom
 * dialog layout, carrying a heading, a body and close controls. Window setup and inflation run in
 * showDialog, not the constructor, so getDialog returns an empty dialog until then. The strings
 * passed to showDialog fill the heading and body. Both the close icon and the close button route
 * to onClick, which dismisses.
 */
package com.lorvinia.mcd.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import app.events.FontCache;

public class SimpleDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final Context context;

    public SimpleDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean showDialog(String[] aData) {
        // Window features must be requested before setContentView; Android refuses them once
        // content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bck_abs_transparent);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.mymc_custom_dialog, null));

        // Position decides the target: index 0 is the heading and index 1 the body. Later entries
        // are skipped, and a shorter array leaves the remaining text untouched.
        for (int i = 0; i < aData.length; i++) {
            switch (i) {
                case 0:
                    ((TextView) dialog.findViewById(R.id.dTextHead)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
                    ((TextView) dialog.findViewById(R.id.dTextHead)).setTextColor(context.getResources().getColor(R.color.bck_main_green));
                    ((TextView) dialog.findViewById(R.id.dTextHead)).setText(aData[i]);
                    break;

                case 1:
                    ((TextView) dialog.findViewById(R.id.dTextBody)).setTypeface(FontCache.getInstance().getTypeface("arial"));
                    ((TextView) dialog.findViewById(R.id.dTextBody)).setTextColor(context.getResources().getColor(R.color.gray_store));
                    ((TextView) dialog.findViewById(R.id.dTextBody)).setText(aData[i]);
                    break;
            }
        }

        if (dialog.findViewById(R.id.dialogclose) != null) {
            dialog.findViewById(R.id.dialogclose).setOnClickListener(this);
        }

        // The button is wired and given its font only if the layout has it.
        if (dialog.findViewById(R.id.close_button) != null) {
            dialog.findViewById(R.id.close_button).setOnClickListener(this);
            ((Button) dialog.findViewById(R.id.close_button)).setTypeface(FontCache.getInstance().getTypeface("flamacb"));
        }

        dialog.show();

        return true;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
