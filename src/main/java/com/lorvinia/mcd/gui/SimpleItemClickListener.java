/*
 * Binds one menu item to its click: the item's action is cast to a Callback and called with the
 * item's text, so an action of any other type fails the cast when clicked.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.menu.MenuItem;

import app.network.Callback;

/**
 * Runs the menu item's own action, passing the item's text as the argument.
 */
class SimpleItemClickListener implements View.OnClickListener {
    final SimpleItemAdapter adapter;
    final MenuItem item;

    SimpleItemClickListener(SimpleItemAdapter simpleitemadapter, MenuItem menuitem) {
        super();
        adapter = simpleitemadapter;
        item = menuitem;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        ((Callback) item.getAction()).onResult(item.getText());
    }
}
