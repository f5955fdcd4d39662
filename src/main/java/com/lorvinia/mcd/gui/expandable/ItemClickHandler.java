/*
 * Accordion behaviour: every expanded ExpandableItem in the list is collapsed, and the clicked
 * row's item is expanded only if it was closed.
 */
package com.lorvinia.mcd.gui.expandable;

import android.view.View;

class ItemClickHandler implements View.OnClickListener {

    final ExpandableItemList list;

    ItemClickHandler(ExpandableItemList list) {
        this.list = list;
    }

    @Override
    public void onClick(View src) {

        // Locate all expandable items...
        for (int i = 0; i < this.list.getChildCount(); i++) {
            View vItem = this.list.getChildAt(i);
            ExpandableItem item = (ExpandableItem)vItem.findViewWithTag(ExpandableItem.class.getName());

            if (item != null) {

                // Collapse all...
                if (item.getExpanded()) {
                    // Because of the else-if, tapping an open row just closes it; e.g. with row 1
                    // open, tapping row 2 closes 1 and opens 2, while tapping row 1 opens nothing.
                    item.toggleCollapse();
                } else if (src.getTag().equals(vItem.getTag())) {
                    // Expand that one...
                    item.expand();
                }
            }
        }
    }
}
