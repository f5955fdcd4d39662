/*
 * Turns a switch state change into a BindingItem carrying the switch tag as name and the checked
 * state as "1" or "0", adds the row's property for userdata switches, and hands it to the list's
 * Context as an ItemCallback.
 */
package com.lorvinia.mcd.gui.expandable;

import android.widget.CompoundButton;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

import java.util.ArrayList;

import app.content.ContentParser;

class SwitchCheckedHandler implements CompoundButton.OnCheckedChangeListener {

    final ExpandableItemList list;

    SwitchCheckedHandler(ExpandableItemList list) {
        this.list = list;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        String name = buttonView.getTag().toString();

        // Callback to item of this list...
        BindingItem data = new BindingItem(new ArrayList<BindingValue>());
        data.addValue(new BindingValue("payload", "name", name));
        data.addValue(new BindingValue("payload", "checked", isChecked ? "1" : "0"));


        // Find userdata..
        if (name.startsWith("userdata")) {
            // The tag has the form userdata_index, e.g. userdata_3 splits into userdata and 3,
            // selecting adapter item 3.
            String[] split = buttonView.getTag().toString().split("_");
            BindingItem rowItem = (BindingItem) this.list.adapter.getItem(Integer.parseInt(split[1]));

            // The property comes from the payload values of that row's adapter item.
            data.addValue(new BindingValue("payload", "property", (String) ContentParser.findValue("property", rowItem.getValuesFor("payload"))));
        }


        // Notify...
        ((ItemCallback) this.list.context).onItem(data);
    }
}
