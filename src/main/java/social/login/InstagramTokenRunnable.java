/*
 * Exchanges an Instagram authorization code for a token on the worker thread, stores it on the
 * helper, loads the user and publishes the user's id and full name under INSTAGRAM_CALLBACK on the
 * UI thread.
 */
package social.login;

import app.events.ListenerRegistry;
import app.model.User;

class InstagramTokenRunnable implements Runnable {

    final String code;
    final InstagramHelper owner;

    InstagramTokenRunnable(InstagramHelper owner, String code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {

        try {
            owner.accessToken = owner.oauthClient.getAccessToken(code);

            User user = owner.oauthClient.getUser();

            StringBuilder sb = new StringBuilder();
            // For id 42 and name Ann Lee this builds {uid:'42',name:'Ann Lee'}, with single quotes
            // and unquoted keys rather than strict JSON.
            sb.append("{uid:'");
            sb.append(user.getId());
            sb.append("',name:'");
            sb.append(user.getFullName());
            sb.append("'}");

            owner.activity.runOnUiThread(ListenerRegistry.createNotifier(InstagramHelper.INSTAGRAM_CALLBACK, sb.toString()));

        } catch (Exception e) {
            // Failures are only printed; no INSTAGRAM_CALLBACK event is published.
            e.printStackTrace();
        }
    }
}
