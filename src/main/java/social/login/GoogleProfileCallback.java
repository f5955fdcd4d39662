/*
 * Finishes a Google sign-in by merging the signed-in account with the first Plus person loaded for
 * it into a JSON object of uid, email, birthday, sex and names, and publishing its text under
 * GPLUS_CALLBACK on the UI thread of the activity given to init. After a delivery it hides the
 * progress dialog and calls signOut, revoking the client's access. When no person was loaded it
 * hides the dialog and publishes "error" instead.
 */
package social.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;

import app.events.ListenerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

class GoogleProfileCallback implements ResultCallback<People.LoadPeopleResult> {

    final GoogleSignInAccount account;
    final GooglePlusHelper owner;

    GoogleProfileCallback(GooglePlusHelper owner, GoogleSignInAccount account)  {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void onResult(People.LoadPeopleResult people) {
        // A failed or timed-out load brings no person, and goes to the error branch.
        if((people != null) && (people.getPersonBuffer() != null) && (people.getPersonBuffer().getCount() > 0)) {
            // Only the first person in the buffer is used.
            Person person = people.getPersonBuffer().get(0);

            try {
                JSONObject json = new JSONObject();
                json.put("uid",account.getId());
                json.put("email", account.getEmail());
                // JSONObject.put with a null value removes the key, so a missing birthday, gender
                // or middle name is left out of the JSON.
                json.put("birthday", person.getBirthday());
                json.put("sex", person.getGender());
                json.put("first_name", account.getGivenName());
                json.put("last_name", account.getFamilyName());
                json.put("middle_name", person.getName() != null ? person.getName().getMiddleName() : null);

                // The notifier is posted to the UI thread of the activity that init bound.
                owner.activity.runOnUiThread(ListenerRegistry.createNotifier(GooglePlusHelper.GPLUS_CALLBACK, json.toString()));

            } catch (JSONException je) {
                // On a JSON failure nothing is published, but the dialog is still hidden and
                // signOut still runs.
                je.printStackTrace();
            }

            GooglePlusHelper.getInstance().hideProgress();
            GooglePlusHelper.getInstance().signOut();

        } else {
            GooglePlusHelper.getInstance().hideProgress();
            owner.activity.runOnUiThread(ListenerRegistry.createNotifier(GooglePlusHelper.GPLUS_CALLBACK, "error"));
        }
    }
}
