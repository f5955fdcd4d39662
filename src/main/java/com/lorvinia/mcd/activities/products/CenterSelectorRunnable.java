/*
 * Horizontally centers the pidSelector image over the first child of the activity's tabWrapper,
 * computing its x from the child's position and the difference between widths.
 */
package com.lorvinia.mcd.activities.products;

import android.view.View;
import android.widget.ImageView;

import com.lorvinia.android.mcdonalds.R;

class CenterSelectorRunnable implements Runnable {
	final ProductsSingleItem activity;

	CenterSelectorRunnable(ProductsSingleItem psi) {
		activity = psi;
	}

	@Override
	public void run() {
		View item = activity.tabWrapper.getChildAt(0);
		ImageView sel = (ImageView) activity.findViewById(R.id.pidSelector);
		sel.setX(item.getX() + (item.getWidth() - sel.getWidth()) / 2);
	}
}
