/*
 * Shows one switch row for each privacy item in the list cached by the MyMcAccount singleton,
 * fetching that list with fetchAppInfo in onResume when it is missing. The choices are then sent
 * as a new registration or as an update. The ACTION and STEP_MAX extras choose the mode and the
 * stepper position: CREATE ends on MyMcThankyou, and any other action returns to MyMcLogin with
 * AUTOLOGIN. Rows are drawn from onCreate, from the app info reply or from onResume, the last two
 * only while the switches map is empty. That map, keyed by privacy name, is what
 * clickSubmitRegister reads back.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.components.StepperView;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network2.FormValidator;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMcPrivacies extends BaseActivity implements StringListener {

    /**
     * Both fields point into the shared singleton; replies are read from its response holder, not
     * from the event text.
     */
    private MyMcAccount session = MyMcAccount.getInstance();
    private ResponseData response = session.getResponseHolder();
    /**
     * Collects the request parameters and is never cleared, so a second submit merges its values
     * over the keys of the first.
     */
    private HashMap<String, String> formValues = new HashMap<String, String>();
    private FormValidator formValidator;

    /**
     * Maps each privacy name to its switch; a repeated name keeps only the last switch.
     */
    private HashMap<String, Switch> switches = new HashMap<String, Switch>();
    /**
     * Set by loadPrivacies and null until a list has been drawn; onMessage writes the error-time
     * privacy values into it.
     */
    private ProfileManager preferenceEditor;
    /**
     * These defaults hold when the intent has no extras.
     */
    private Integer stepMax = 3;
    private String action = "CREATE";


    /**
     * Builds one horizontal row of label and switch and records the switch under idName. Sizes are
     * given in dp and turned into pixels with the screen density: at density 2.0 the 20 dp margins
     * become 40 px and the 43 dp switch margin becomes 86 px. The int cast drops fractions, so at
     * 1.5 the 43 dp margin (64.5) becomes 64.
     */
    private LinearLayout createPrivacyRow(
            String idName,
            String prettyName,
            String text,
            String url,
            Boolean checked,
            Boolean required
    ) {
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowLayoutParams.setMargins(
                (int) (20 * displayMetrics.density),
                (int) (20 * displayMetrics.density),
                (int) (20 * displayMetrics.density),
                (int) (20 * displayMetrics.density)
        );
        LinearLayout row = new LinearLayout(BaseActivity.appContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(rowLayoutParams);

        // A zero width with weight 1 lets the label take all the width the switch leaves free.
        LinearLayout.LayoutParams labelViewParam = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelViewParam.weight = 1;
        labelViewParam.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        TextView labelView = new TextView(BaseActivity.appContext);
        labelView.setLayoutParams(labelViewParam);
        labelView.setTextSize(15);
        // The auto-link mask also turns plain web addresses, emails and phone numbers in the text
        // into links.
        labelView.setAutoLinkMask(Linkify.ALL);

        labelView.setText(Html.fromHtml(
                        text
        ));
        labelView.setTextColor(getResources().getColor(R.color.gray_store));
        labelView.setLinkTextColor(getResources().getColor(R.color.btn_green_bg));
        // With a url, the whole label is clickable through UrlClickListener, not only the anchor
        // text.
        if (url != null)
            labelView.setOnClickListener(new UrlClickListener(MyMcPrivacies.this, url));

        LinearLayout.LayoutParams switchViewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        switchViewParam.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        switchViewParam.setMargins(
                (int) (43 * displayMetrics.density), 0, 0, 0
        );

        Switch mSwitch = new Switch(BaseActivity.appContext);
        mSwitch.setLayoutParams(switchViewParam);

        mSwitch.setChecked(checked);
        mSwitch.setFocusable(false);
        mSwitch.setSwitchMinWidth((int) (26 * displayMetrics.density));
        // A required item gets a tag prefixed with "required, ", e.g. "required, Terms"; this is
        // the only place a row is marked as required.
        mSwitch.setTag((required?"required, ":"")+prettyName);
        mSwitch.setThumbResource(R.drawable.mymc_swich_handle);
        mSwitch.setThumbTextPadding((int) (17 * displayMetrics.density));
        mSwitch.setTrackResource(R.drawable.mymc_switch_bg);
        // With empty on and off texts, the switch shows no labels, only its thumb and track
        // drawables.
        mSwitch.setTextOff("");
        mSwitch.setTextOn("");

        row.addView(labelView);
        row.addView(mSwitch);

        switches.put(idName, mSwitch);
        return row;
    }

    /**
     * Appends a divider and a row for each item without clearing the container first, so each call
     * adds a full set; callers other than onCreate call it only while switches is empty. It also
     * takes the session profile into preferenceEditor.
     */
    private void loadPrivacies(JSONArray container) {
        LinearLayout target = (LinearLayout) findViewById(R.id.privacyFormContainer);
        preferenceEditor = session.getSession();

        for(JsonWrapper item : ContentParser.parseItems(container)) {
            View divider = new View(BaseActivity.appContext);
            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, (int)(1*displayMetrics.density)
            );
            divider.setLayoutParams(dividerParam);
            divider.setBackgroundResource(R.color.another_gray_2);

            target.addView(divider);

            String privacyTxt = item.getText("pretty_name");
            String privacyUrl = null;
            // Each switch starts from the value saved in the profile for its privacy name.
            Boolean checked = preferenceEditor.isPrivacyEnabled(item.getText("name"));
            // Only the text "1" marks an item as required.
            Boolean required = item.getText("required").equals("1");
            if(!item.getText("replace_field").isEmpty() && !item.getText("url").isEmpty()) {
                privacyUrl = item.getText("url");
                privacyTxt = privacyTxt.replace(
                        item.getText("replace_field"),
                        "<a href='"+privacyUrl+"'>"+item.getText("replace_field")+"</a>"
                );

            }

            // The plain pretty_name goes into the switch tag, while the linked text goes into the
            // label.
            target.addView(createPrivacyRow(
                    item.getText("name"),
                    item.getText("pretty_name"),
                    privacyTxt,
                    privacyUrl,
                    checked,
                    required
            ));
        }

        target.invalidate();

    }

    /**
     * Handles three kinds of reply: errors, the app info fetch, and any other 200 reply, which is
     * taken as the result of register or updateRegistration.
     */
    @Override
    public void onMessage(String event, String jsonMessage) {
        Intent intent;
        if (!event.equals("MyMcResponse"))
            return;
        if (!response.getValue("status_code").equals(200)) {

            ApiError error = new ApiError(response.getValue("error").toString());
            new SimpleDialog(appContext).showDialog(
                    new String[]{"ATTENZIONE!", error.toLocalizedString(appContext)});

            // After the dialog, every privacy in the cached list is set to false in
            // preferenceEditor; the switches on screen keep their states.
            if (session.getPrivacies() != null) {
                for(JsonWrapper item : ContentParser.parseItems(session.getPrivacies())) {
                    preferenceEditor.setPrivacy(item.getText("name"), false, "mymc-ans67123", null);
                }
            }

        } else if (response.getValue("call").toString()
                .startsWith(AppConfig.MYMC_GET_APPINFO.getValue())) {
            // The list is stored, and drawn when no rows were drawn in onCreate.
            if (response.getValue("data:privacies") != null) {
                session.setPrivacies((JSONArray) response
                        .getValue("data:privacies"));
                if (switches.isEmpty())
                    loadPrivacies(session.getPrivacies());
            }

        } else {
            // CREATE ends on the thank-you screen. Any other action, such as the MODIFY sent from
            // MyMcLogin, reopens the login with AUTOLOGIN so it logs in again with the stored
            // credentials; finish then closes this screen.
            if(action.equals("CREATE"))
                intent = new Intent(appContext, MyMcThankyou.class);
            else {
                intent = new Intent(appContext, MyMcLogin.class);
                intent.putExtra("AUTOLOGIN", true);
            }

            globalData.launchIntent(appContext, intent);
            finish();
        }
    }

    /**
     * On valid input, copies every switch state into the session profile under its privacy name
     * and stores the profile. It then merges the profile and privacy params, plus the social
     * params for CREATE only, into formValues and sends register or updateRegistration; the reply
     * arrives in onMessage.
     */
    public void clickSubmitRegister(View view) {
        // REGISTRO L'UTENTE

        ArrayList<String> errors = formValidator.validateView(R.id.privacyFormContainer);
        if(errors.isEmpty()) {
            ProfileManager profileUserEditor = session.getSession();

            if (session.getPrivacies() != null) {
                for(JsonWrapper item : ContentParser.parseItems(session.getPrivacies())) {
                    // Every name in the cached list needs a switch drawn by loadPrivacies.
                    Boolean checked = switches.get(item.getText("name")).isChecked();
                    profileUserEditor.setPrivacy(item.getText("name"), checked, "mymc-ans67123", null);
                }
            }

            session.setSession(profileUserEditor);
            // Later putAll calls overwrite earlier keys, so a key found in both the profile and
            // the privacy params keeps the privacy value.
            formValues.putAll(profileUserEditor.buildProfileParams());
            formValues.putAll(profileUserEditor.buildPrivacyParams());
            if(action.equals("CREATE"))
                formValues.putAll(profileUserEditor.buildAllSocialParams());

            try {
                if(action.equals("CREATE"))
                    session.register(formValues, "mode-post");
                else
                    session.updateRegistration(formValues,"mode-post");
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("È necessario approvare le seguenti condizioni:\n");
            for(String itm : errors) {
                // Each error must hold a '*'; the text between the first and second '*' is listed,
                // e.g. "x*Terms" adds the line "Terms".
                errorMessage.append(itm.split("\\*")[1]+"\n");
            }

            new SimpleDialog(appContext).showDialog(
                    new String[]{"ATTENZIONE!", errorMessage.toString()});

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read on every start, also after recreation. Without extras, the defaults of
        // 3 and CREATE apply.
        if (getIntent().getExtras() != null) {
            stepMax = getIntent().getExtras().getInt("STEP_MAX", 3);
            action = getIntent().getExtras().getString("ACTION", "CREATE");
        }

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_privacy, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With the list already cached, rows are drawn at once; otherwise onResume fetches it and
        // onMessage draws it.
        if (session.getPrivacies() != null) {
            loadPrivacies(session.getPrivacies());

        }
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), TextView.class);

        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));
        StepperView stepper = ((StepperView) findViewById(R.id.mymcStepper));
        // The stepper marks the step before the last: STEP_MAX 3 gives setSteps(2, 3), and
        // STEP_MAX 2 from MyMcLogin gives setSteps(1, 2).
        stepper.setSteps(stepMax-1, stepMax);

        super.session.trackScreen("MyMc - Privacies");
        bindBottomButtons();
        profileButton.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Headers, the validator and the listener are all set before any fetch is sent, so its
        // reply reaches onMessage.
        session.addAppHeaders(BaseActivity.appContext);
        this.formValidator = new FormValidator(BaseActivity.appContext);
        ListenerRegistry.register("MyMcResponse", this);

        if (session.getPrivacies() == null) {
            try {
                session.fetchAppInfo(null, "mode-get-nomodal");
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if (switches.isEmpty())
            // The list came while another screen took the reply: the rows are drawn now.
            loadPrivacies(session.getPrivacies());
    }
}
