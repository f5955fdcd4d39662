/*
 * Click handler in which btnMainClose finishes the owning activity, imgMainlogo opens MainActivity
 * through GlobalData, and any other id is ignored.
 */
package com.lorvinia.mcd.activities.base;

import android.view.View;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.MainActivity;

class MainClickListener implements View.OnClickListener {

    final BaseActivity base;

    MainClickListener(BaseActivity base) {
        this.base = base;
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if (id != R.id.btnMainClose) {
            if ((id == R.id.imgMainlogo)) {
                // appContext is the screen in front, so pressing the logo on MainActivity itself
                // starts nothing.
                if (BaseActivity.appContext.getClass() != MainActivity.class) {
                    base.globalData.launchActivity(BaseActivity.appContext, MainActivity.class);
                }
            }
        } else {
            this.base.finish();
        }
    }
}
