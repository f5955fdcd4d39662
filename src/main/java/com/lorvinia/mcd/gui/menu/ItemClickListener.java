/*
 * Runs a menu item's action with the item's full text, including any slash-separated subtitle,
 * when its row is clicked.
 */
package com.lorvinia.mcd.gui.menu;

import android.view.View;

import app.network.Callback;

class ItemClickListener implements View.OnClickListener {

    final MenuAdapter adapter;
    final MenuItem item;

    ItemClickListener(MenuAdapter adapter, MenuItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        ((Callback) item.getAction()).onResult(item.getText());
    }
}
