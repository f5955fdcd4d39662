/*
 * Share screen listing six channels: Facebook, Twitter, Google+, SMS, e-mail and WhatsApp. Each
 * channel is tied to a callback that receives this activity and builds its own share action.
 * onActivityResult forwards every returned result to the FacebookHelper singleton, so the Facebook
 * share can complete.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.SimpleItemAdapter;
import com.lorvinia.mcd.gui.menu.DefaultMenuItem;
import social.login.FacebookHelper;

public class MCDriveShare extends com.lorvinia.mcd.activities.base.BaseActivity {
    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the submenu layout of the info screen and changes only the title text and font.
        setMainContent(R.layout.activity_mcdrive_submenu);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Museo_Slab_700.otf");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setTypeface(font);
        titleText.setText("Condividi l'app");
        ListView list = (ListView) findViewById(R.id.list);

        // The e-mail and WhatsApp entries open Android share intents that carry the
        // social_share_msg text.
        DefaultMenuItem[] menuItems = {
                new DefaultMenuItem("Facebook", R.drawable.icon_facebook,
                        new FacebookShareCallback(this)),
                new DefaultMenuItem("Twitter", R.drawable.icon_twitter,
                        new TwitterShareCallback(this)),
                new DefaultMenuItem("Google+", R.drawable.icone_google_plus,
                        new GooglePlusShareCallback(this)),
                new DefaultMenuItem("Sms", R.drawable.icon_sms,
                        new SmsShareCallback(this)),
                new DefaultMenuItem("E-mail", R.drawable.icon_mail,
                        new ShareEmailCallback(this)),
                new DefaultMenuItem("WhatsApp", R.drawable.icon_whatsapp,
                        new ShareWhatsAppCallback(this)) };
        list.setAdapter(new SimpleItemAdapter(this, R.layout.item, menuItems,
                false));
        bindBottomButtons();

        session.trackScreen("Club McDrive - Schermata Condivisione");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // super runs first, so the base activity handles the result before FacebookHelper sees it.
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share dialog reports its result to ShareCallback through this.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
