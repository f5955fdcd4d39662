/*
 * Builds a title-less dialog with a transparent window background from the survey layout once, in
 * the constructor. showDialog applies the body font and makes the close control dismiss the
 * dialog. It hands the action button to SurveyActionClickListener, which calls onActionClick, then
 * shows the dialog.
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

public class SurveyDialog implements View.OnClickListener {

    private final Dialog dialog;

    public SurveyDialog(Context context) {
        dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bck_abs_transparent);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.mymc_custom_dialog_survey, null));
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The body text view is used without a presence check, unlike the buttons, so the survey
     * layout must contain it. No text is set here, so the body shows what the layout holds.
     */
    public boolean showDialog() {

        ((TextView) dialog.findViewById(R.id.dTextBody)).setTypeface(FontCache.getInstance().getTypeface("arial"));
        if (dialog.findViewById(R.id.dialogclose) != null) {
            dialog.findViewById(R.id.dialogclose).setOnClickListener(this);
        }

        if (dialog.findViewById(R.id.action1_button) != null) {
            dialog.findViewById(R.id.action1_button).setOnClickListener(new SurveyActionClickListener(this));
            ((Button) dialog.findViewById(R.id.action1_button)).setTypeface(FontCache.getInstance().getTypeface("flamacb"));
        }

        dialog.show();

        return true;
    }

    public void onActionClick(View view) {
        throw null;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
