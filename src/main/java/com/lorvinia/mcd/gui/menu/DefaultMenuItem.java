/*
 * Fixed MenuItem holding a label, an icon resource id and a callback, all set once in the
 * constructor and returned unchanged.
 */
package com.lorvinia.mcd.gui.menu;

import app.network.Callback;

/**
 * Default menu item
 */
public final class DefaultMenuItem implements MenuItem {
    /**
     * May contain a slash; MenuAdapter shows the part before it as title and the next part as
     * subtitle.
     */
    private String text;
    private int icon;
    private Callback<?> action;

    public DefaultMenuItem(String text, int icon, Callback<?> action) {
        this.text = text;
        this.icon = icon;
        this.action = action;
    }

    @Override
     public Callback<?> getAction() {
        return action;
    }

    @Override
     public int getIcon() {
        return icon;
    }

    @Override
    public String getText() {
        return text;
    }
}
