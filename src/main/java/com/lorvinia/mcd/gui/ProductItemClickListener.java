package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.menu.MenuItem;

/**
 * Runs the menu item's own action, passing the item's text as the argument.
 */
class ProductItemClickListener implements View.OnClickListener {
    final SimpleItemAdapter adapter;
    final MenuItem item;

    ProductItemClickListener(SimpleItemAdapter simpleitemadapter, MenuItem menuitem) {
        super();
        adapter = simpleitemadapter;
        item = menuitem;
    }

    @Override
    public void onClick(View view) {
        item.getAction().perform(item.getText());
    }
}
