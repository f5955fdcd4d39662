/*
 * Receives one BindingItem at a time.
 */
package com.lorvinia.mcd.gui.adapter;

public interface ItemCallback {

	void onItem(BindingItem item);
}
