/*
 * Connectivity listener registered by BaseActivity: it shows a long toast when connectivity is
 * lost, then re-dispatches the status to networkChangedAction listeners.
 */
package com.lorvinia.mcd.activities.base;

import android.widget.Toast;

import app.network2.NetworkStatus;
import app.events.ListenerRegistry;
import app.events.StringListener;

class ConnectivityCallback implements StringListener {

    final BaseActivity base;

    ConnectivityCallback(BaseActivity base) {
        this.base = base;
    }

    @Override
    public void onMessage(String param, String value) {
        // Any value other than "true", ignoring case and including null, counts as offline; the
        // dispatch below runs in both cases.
        if(!Boolean.parseBoolean(value)){
            Toast.makeText(BaseActivity.appContext, "Non sei connesso ad Internet!\nVerifica la connettività e riprova.", Toast.LENGTH_LONG).show();
        }
        ListenerRegistry.dispatch(NetworkStatus.networkChangedAction, value);
    }
}
