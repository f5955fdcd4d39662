/*
 * Shows the legal acceptance step of registration and submits the account. onCreate reads the form
 * values from the intent extras, wires the register button to AcceptButtonListener, and wires the
 * two document buttons to listeners that call openPdf. After validation that listener calls
 * trackRegistrationEnd and submitRegistration, whose reply goes to RegisterResponseCallback.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;

import app.network.HttpGetTask;
import app.network.HttpsPostTask;
import app.network.Request;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class AcceptLegalActivity extends BaseActivity{

    private String surname, name, email, password;
    /**
     * Package-private because RegisterResponseCallback reads it to greet the user on the next
     * screen.
     */
    String username;

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte asset is written
     * as 1024, 1024 and 452 bytes. Neither stream is closed here.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        int size;
        byte[] buffer = new byte[1024];
        while ((size = input.read(buffer)) != -1)
            output.write(buffer, 0, size);
    }

    void openPdf(String fileName) {
        AssetManager assetManager = getAssets();
        File file = new File(getFilesDir(), fileName);
        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(fileName);

            // openFileOutput writes into getFilesDir(), so passing only the name targets the same
            // file later turned into a URI; MODE_PRIVATE replaces any earlier copy.
            out = openFileOutput(file.getName(), Context.MODE_PRIVATE);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(AppConfig.TAG.getValue(), e.getMessage());
        }
        try {
            // getUriForFile needs a provider declared with this authority whose shared paths cover
            // the files directory; otherwise it throws IllegalArgumentException.
            Intent target = new Intent(Intent.ACTION_VIEW);
            // The copy is private, so the viewer reads it through the FileProvider with a read grant.
            target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(target);
        } catch (ActivityNotFoundException e) {
            // Instruct the user to install a PDF reader here, or something
            globalData.showAlert(this, "Errore", "Per proseguire è necessario istallare un pdf reader.");
        }
    }

    /**
     * Posts the registration with the values read in onCreate. privacy1 and privacy2 are fixed to
     * "1" because AcceptButtonListener calls this only after both boxes are checked; the reply
     * goes to RegisterResponseCallback.
     */
    final void submitRegistration(String marketingFlag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", AppConfig.REGISTER_URL.getValue());
        map.put("email", email);
        map.put("surname", surname);
        map.put("name", name);
        map.put("username", username);
        map.put("password", password);
        map.put("K", globalData.getMcdriveUuid());
        map.put("privacy1", "1");
        map.put("privacy2", "1");
        map.put("privacy3", marketingFlag);

        HttpsPostTask httpPost = new HttpsPostTask(this, new Request<JSONObject>(new RegisterResponseCallback(this), map));
        httpPost.execute();
    }

    /**
     * Fires a GET to the end-of-registration tracking URL, with its MCDRIVE_UUID placeholder
     * replaced by the stored getUDIDKey preference, or by an empty string if that preference is
     * missing. The result is always true, and the listener ignores it.
     */
    protected boolean trackRegistrationEnd() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        HttpGetTask httpGetTask = new HttpGetTask(null, globalData);
        httpGetTask.execute(AppConfig.END_REGISTER_TRACKING.getValue().replace("MCDRIVE_UUID", prefs.getString("getUDIDKey","")));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.legal_view);
        final CheckBox termsCheck = (CheckBox) findViewById(R.id.useTerm);
        final CheckBox privacyCheck = (CheckBox) findViewById(R.id.useTerm1);
        final CheckBox marketingCheck = (CheckBox) findViewById(R.id.useTerm2);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        session.trackScreen("Fastlane Rewards - Schermata accettazione privacy");
        // If the intent has no extras, the first getString throws, the alert is shown and no
        // button listeners are attached.
        try {
            Bundle extra = getIntent().getExtras();
            email = extra.getString("email");
            surname = extra.getString("surname");
            name = extra.getString("name");
            username = extra.getString("username");
            password = extra.getString("password");

            btnRegister.setOnClickListener(new AcceptButtonListener(this, termsCheck, privacyCheck, marketingCheck));
            Button conditions = (Button) findViewById(R.id.pdf1);
            Button privacy = (Button) findViewById(R.id.pdf2);
            conditions.setOnClickListener(new ConditionsClickListener(this));
            privacy.setOnClickListener(new PrivacyClickListener(this));
        } catch (Exception e) {
            globalData.showAlert(this, "Errore", "Errore inaspettato");
        }

        bindBottomButtons();
    }
}
