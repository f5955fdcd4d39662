/*
 * Passes a tapped DoubleScrollViewProduct row to the hosting context, which must implement
 * ItemCallback. This happens only when the row's BindingItem tag has a "route" in its payload, and
 * any other tap is ignored.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;
import app.content.ContentParser;

class DoubleScrollViewRouteClickListener implements View.OnClickListener {
    final DoubleScrollViewProduct product;

    DoubleScrollViewRouteClickListener(DoubleScrollViewProduct doublescrollviewproduct) {
        super();
        product = doublescrollviewproduct;
    }

    @Override
    public void onClick(View view) {
        BindingItem bindingitem = (BindingItem) view.getTag();
        if (ContentParser.findValue("route", bindingitem.getValuesFor("payload")) != null)
            ((ItemCallback) product.context).onItem(bindingitem);
    }
}
