/*
 * Keeps four optional colours, in a background pair and a text pair. Each setter stores one colour
 * and rebuilds the whole background StateListDrawable or text ColorStateList from both colours of
 * its pair. setIcons builds a state list from the two icons and sets it as the top compound
 * drawable.
 */
package com.lorvinia.mcd.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button. Its icon, background and text colour each have a normal look and a "hover"
 * look, shown while the button is pressed or selected (e.g. the bottom-bar entry of the current
 * screen).
 */
public class McdButton extends Button {

    /**
     * Entries are added in the order pressed, selected, normal. A state list uses the first entry
     * that matches, so the empty NORMAL set, which matches every state, must come last.
     */
    private static final int[] HOVER_PRESSED = new int[]{android.R.attr.state_pressed};
    private static final int[] HOVER_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] NORMAL = new int[]{};

    private Integer attBackground;
    private Integer attBackgroundHover;
    private Integer attTextColor;
    private Integer attTextColorHover;

    public McdButton(Context context) {
        super(context);
    }

    public McdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows offRes above the text, and onRes instead while pressed or selected.
     */
    public void setIcons(int offRes, int onRes) {
        StateListDrawable icons = new StateListDrawable();
        // Pressed and selected both show onRes; only the remaining states fall through to offRes.
        icons.addState(HOVER_PRESSED, getResources().getDrawable(onRes));
        icons.addState(HOVER_SELECTED, getResources().getDrawable(onRes));
        icons.addState(NORMAL, getResources().getDrawable(offRes));
        setCompoundDrawablesWithIntrinsicBounds(null, icons, null, null);
    }

    public void setAttBackground(int color) {
        attBackground = color;
        applyBackground();
    }

    public void setAttBackgroundHover(int color) {
        attBackgroundHover = color;
        applyBackground();
    }

    public void setAttTextColor(int color) {
        attTextColor = color;
        applyTextColor();
    }

    public void setAttTextColorHover(int color) {
        attTextColorHover = color;
        applyTextColor();
    }

    /**
     * A colour given only for one state stands for the other one too.
     */
    private void applyBackground() {
        // Unboxing cannot hit null here: the calling setter has just assigned one of the two
        // fields, and the ?: falls back to it. Example: only setAttBackground(red) gives red in
        // every state.
        int normal = (attBackground != null) ? attBackground : attBackgroundHover;
        int hover = (attBackgroundHover != null) ? attBackgroundHover : attBackground;

        StateListDrawable background = new StateListDrawable();
        background.addState(HOVER_PRESSED, new ColorDrawable(hover));
        background.addState(HOVER_SELECTED, new ColorDrawable(hover));
        background.addState(NORMAL, new ColorDrawable(normal));
        setBackground(background);
    }

    private void applyTextColor() {
        int normal = (attTextColor != null) ? attTextColor : attTextColorHover;
        int hover = (attTextColorHover != null) ? attTextColorHover : attTextColor;

        // Uses the same state order as the background, so a text colour set alone also covers
        // pressed and selected.
        setTextColor(new ColorStateList(
                new int[][]{HOVER_PRESSED, HOVER_SELECTED, NORMAL},
                new int[]{hover, hover, normal}));
    }
}
