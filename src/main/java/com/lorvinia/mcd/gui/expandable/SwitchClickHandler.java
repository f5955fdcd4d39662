/*
 * Reports a user tap on a social switch as a BindingItem with the switch tag as name and its
 * checked state as "1" or "0", delivered to the list's Context as an ItemCallback.
 */
package com.lorvinia.mcd.gui.expandable;

import android.view.View;
import android.widget.Switch;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

import java.util.ArrayList;

class SwitchClickHandler implements View.OnClickListener {

    final ExpandableItemList list;

    SwitchClickHandler(ExpandableItemList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {

        // Grab state...
        String name = view.getTag().toString();
        Switch src = (Switch)view;

        // Callback to item of this list...
        BindingItem data = new BindingItem(new ArrayList<BindingValue>());
        data.addValue(new BindingValue("payload", "name", name));
        // A Switch toggles before its click listener runs, so this is the state after the tap.
        data.addValue(new BindingValue("payload", "checked", src.isChecked() ? "1" : "0"));

        // Notify...
        ((ItemCallback) this.list.context).onItem(data);
    }
}
