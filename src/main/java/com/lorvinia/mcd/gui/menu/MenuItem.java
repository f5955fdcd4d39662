/*
 * Supplies the text, icon resource and click action that MenuAdapter renders per row.
 */
package com.lorvinia.mcd.gui.menu;

import app.network.Callback;

/** Describes single menu-item */
public interface MenuItem {
    public Callback<?> getAction();
    public int getIcon();
    public String getText();
}
