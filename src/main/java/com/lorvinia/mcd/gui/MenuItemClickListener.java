/*
 * Each listener holds the one MenuItem it serves and reads the item's action again on every click.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import app.network.Callback;

/**
 * Invokes the item's action, if any, with the item's text.
 */
class MenuItemClickListener implements View.OnClickListener {

    final ItemListAdapter host;
    final MenuItem item;

    MenuItemClickListener(ItemListAdapter host, MenuItem item)
    {
        this.host = host;
        this.item = item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        // The raw type lets the String text be passed whatever the Callback's type argument is.
        Callback action = item.getAction();
        if (action != null) {
            action.onResult(item.getText());
        }
    }

}
