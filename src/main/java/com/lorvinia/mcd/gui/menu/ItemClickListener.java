package com.lorvinia.mcd.gui.menu;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final MenuAdapter adapter;
    final MenuItem item;

    ItemClickListener(MenuAdapter adapter, MenuItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Passes the unsplit text, so "Title/Sub" arrives as is; a null action throws here.
        item.getAction().onResult(item.getText());
    }
}
