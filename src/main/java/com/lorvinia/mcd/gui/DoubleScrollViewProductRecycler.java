/*
 * Tween callback that removes a panel from the layout once its tween signals an event. The panel
 * arrives as the tween's user data, so the tween must be started with that ViewGroup attached.
 */
package com.lorvinia.mcd.gui;

import android.view.ViewGroup;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

class DoubleScrollViewProductRecycler implements TweenCallback {
    final DoubleScrollViewProduct product;

    DoubleScrollViewProductRecycler(DoubleScrollViewProduct doublescrollviewproduct) {
        super();
        product = doublescrollviewproduct;
    }

    // detaches the animated view from its parent and clears it
    @Override
    public void onEvent(int type, BaseTween<?> source) {
        try {
            // Any failure here, such as missing user data or a view that is already detached, is
            // caught and only logged.
            ViewGroup viewgroup = (ViewGroup) source.getUserData();
            ((ViewGroup) viewgroup.getParent()).removeView(viewgroup);
            viewgroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
