package com.lorvinia.mcd.gui;

import android.graphics.Bitmap;

import app.network.Callback;

/**
 * A simple menu item holding a text, a description, an icon and an action.
 */
public final class DefaultMenuItem implements MenuItem {

    private String text;
    private String description;
    private Bitmap icon;
    /**
     * The wildcard accepts any Callback type. MenuItemClickListener calls it raw with the item
     * text.
     */
    private Callback<?> action;

    /**
     * @param text the text of the menu item
     * @param description the description of the menu item
     * @param icon the icon of the menu item
     * @param action the action of the menu item
     */
    public DefaultMenuItem(String text, String description, Bitmap icon, Callback<?> action)
    {
        // Every argument is stored as given, and any may be null. A null action makes
        // MenuItemClickListener do nothing.
        this.text = text;
        this.icon = icon;
        this.description = description;
        this.action = action;
    }

    @Override
    public Callback<?> getAction()
    {
        return action;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public Bitmap getIcon()
    {
        return icon;
    }

    @Override
    public String getText()
    {
        return text;
    }
}
