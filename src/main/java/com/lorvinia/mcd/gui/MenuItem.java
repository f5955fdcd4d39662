package com.lorvinia.mcd.gui;

import android.graphics.Bitmap;

import app.network.Callback;

/**
 * This interface defines the requirements of an application menu item.
 */
public interface MenuItem {

    /**
     * @return the menu item action
     */
    public Callback<?> getAction();

    /**
     * @return the menu item description
     */
    public String getDescription();

    /**
     * @return the menu item icon
     */
    public Bitmap getIcon();

    /**
     * @return the menu item text
     */
    public String getText();

}
