/*
 * Click handler that opens drawerLayout's right drawer when it is closed and closes it when it is
 * open, checking the state at each click.
 */
package com.lorvinia.mcd.activities.base;

import android.view.Gravity;
import android.view.View;

class DrawerToggleListener implements View.OnClickListener {

    final BaseActivity base;

    DrawerToggleListener(BaseActivity base) {
        this.base = base;
    }

    @Override
    public void onClick(View view) {
        // toggles the right-side drawer
        if (base.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            base.drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else {
            base.drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
}
