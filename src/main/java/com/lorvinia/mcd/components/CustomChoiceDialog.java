/*
 * Builds a title-less dialog with a transparent window background from the choice layout once, in
 * the constructor, and shows it on demand. showDialog writes up to two strings into the heading
 * and body views and makes the close control dismiss the dialog. It hands the two action buttons
 * to FirstActionClickListener and SecondActionClickListener, which call back into
 * onFirstActionClick and onSecondActionClick. Because the content view is set only in the
 * constructor, every showDialog call reuses the same inflated views.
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

public class CustomChoiceDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final Context context;

    public CustomChoiceDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context);
        // The no-title feature is requested before setContentView, since Android only accepts
        // window features before content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bck_abs_transparent);
        dialog.setContentView(LayoutInflater.from(this.context).inflate(R.layout.mymc_custom_dialog_choice, null));
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean showDialog(String[] aData) {

        // Only indices 0 and 1 have cases: entry 0 goes to the heading and entry 1 to the body,
        // and further entries are ignored. An empty array leaves both texts as the layout defines
        // them.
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

        // Each control is looked up and wired only if present, so a layout lacking one of them
        // still shows.
        if (dialog.findViewById(R.id.dialogclose) != null) {
            dialog.findViewById(R.id.dialogclose).setOnClickListener(this);
        }

        if (dialog.findViewById(R.id.action1_button) != null) {
            dialog.findViewById(R.id.action1_button).setOnClickListener(new FirstActionClickListener(this));
            ((Button) dialog.findViewById(R.id.action1_button)).setTypeface(FontCache.getInstance().getTypeface("flamacb"));
        }

        if (dialog.findViewById(R.id.action2_button) != null) {
            dialog.findViewById(R.id.action2_button).setOnClickListener(new SecondActionClickListener(this));
            ((Button) dialog.findViewById(R.id.action2_button)).setTypeface(FontCache.getInstance().getTypeface("flamacb"));
        }

        dialog.show();

        return true;
    }

    public void onFirstActionClick(View view) {
        throw null;
    }

    public void onSecondActionClick(View view) {
        throw null;
    }

    @Override
    public void onClick(View view) {
        // Only the close control uses this listener; the action buttons have their own listener
        // objects.
        dialog.dismiss();
    }

}
