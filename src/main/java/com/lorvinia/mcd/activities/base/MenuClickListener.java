/*
 * Bottom-bar click handler set by BaseActivity.bindBottomButtons: the profile button opens
 * MyMcHome and the restaurants button opens WalletHome, while the extra button and any other id
 * take no action.
 */
package com.lorvinia.mcd.activities.base;

import android.content.Intent;
import android.view.View;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mymc.MyMcHome;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.components.McdButton;

class MenuClickListener implements View.OnClickListener {

    final BaseActivity base;

    MenuClickListener(BaseActivity base) {
        this.base = base;
    }

    @Override
    public void onClick(View view){
        Intent intent;
        switch (view.getId()) {
            case R.id.btnMainProfile:
                // The clicked view must be an McdButton. A selected profile button starts nothing;
                // otherwise CLEAR_TOP reuses a MyMcHome already in the task.
                if (!(((McdButton)view).isSelected())) {
                    intent = new Intent(BaseActivity.appContext, MyMcHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.base.globalData.launchIntent(BaseActivity.appContext, intent);
                }
                break;

            case R.id.btnMainRistoranti:
                // Skipped when WalletHome is already the screen in front.
                if(BaseActivity.appContext.getClass() != WalletHome.class) {
                    base.globalData.launchActivity(BaseActivity.appContext, WalletHome.class);
                }
                break;

            default:
                break;
        }
    }
}
