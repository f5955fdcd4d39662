/*
 * Run after the expand animation's duration to clear the item's animating flag and allow new
 * requests.
 */
package com.lorvinia.mcd.gui.expandable;

// Animation reset task...
class ExpandResetTask implements Runnable {

    final ExpandableItem item;


    ExpandResetTask(ExpandableItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        this.item.animating = false;
    }
}
