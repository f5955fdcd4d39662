/*
 * Handles taps on the rows of a DoubleScrollViewProduct, each of which carries its BindingItem as
 * the view tag. A row whose payload holds a "childs" adapter works as an accordion: tapping it
 * collapses it if it is open, or collapses the panel that is open, expands this row and flips its
 * arrow. Other rows are passed to the hosting context as an ItemCallback, but only when their
 * payload has a "route". The product's content, imageView and pendingScroll fields are shared with
 * this listener, and they track the one panel that is open.
 */
package com.lorvinia.mcd.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;
import app.content.ContentParser;
import app.ui.LinearLayoutAccessor;
import aurelienribon.tweenengine.Tween;

class DoubleScrollViewProductClickListener implements View.OnClickListener {
    final DoubleScrollViewProduct product;

    DoubleScrollViewProductClickListener(DoubleScrollViewProduct doublescrollviewproduct) {
        super();
        product = doublescrollviewproduct;
    }

    @Override
    public void onClick(View view) {
        BindingItem bindingitem = (BindingItem) view.getTag();
        BindingAdapter bindingadapter = (BindingAdapter) ContentParser.findValue("childs", bindingitem.getValuesFor("payload"));
        // The "islast" flag is stored on every tap, before the branch, so the product knows
        // whether the tapped row is the last one.
        product.pendingScroll = (Boolean) ContentParser.findValue("islast", bindingitem.getValuesFor("payload"));
        if (bindingadapter != null) {
            if (product.imageView != null)
                product.imageView.setImageResource(R.drawable.icon_arrow_down);
            // a tapped item that is already expanded collapses, otherwise the open one collapses and this one expands
            if (view.findViewWithTag("itemExpandedScroll") != null) {
                // Clearing content stops a later tap on another row from collapsing this panel a
                // second time through the check below.
                product.content = null;
                product.animateGroup((ViewGroup) view.findViewWithTag("itemExpandedScroll"), (ViewGroup) view);
            } else {
                // The panel that was open before is collapsed inside its own parent row, so at
                // most one panel stays expanded.
                if (product.content != null)
                    product.animateGroup(product.content, (ViewGroup) product.content.getParent());
                product.imageView = (ImageView) view.findViewWithTag("arrow_accordion");
                product.content = product.createExpandedView(bindingadapter, (ViewGroup) view);
                product.imageView.setImageResource(R.drawable.icon_arrow_up);
                Tween animation = Tween.to(view, LinearLayoutAccessor.HEIGHT, 500F);
                // The target height is scaled by screen density, so with density 2 the row grows
                // to 394 pixels.
                animation.target(197F * product.density);
                animation.start(product.tweenManager);
            }
        } else if (ContentParser.findValue("route", bindingitem.getValuesFor("payload")) != null)
            ((ItemCallback) product.context).onItem(bindingitem);
    }
}
