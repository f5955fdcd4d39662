/*
 * Holds the shared static state of the connectivity monitor. start records the context, caches the
 * ConnectivityManager once and launches NetworkMonitor on a daemon thread, which then updates
 * lastConnected and wasOffline.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkStatus {
    static ConnectivityManager connectivityManager;
    static Boolean wasRunning = false;
    static Boolean lastConnected = null;
    static Boolean wasOffline = false;
    static Boolean running = true;
    static public String networkChangedAction = "NETWORK_STATUS_CHANGED";
    static public String statusExtra = "NETWORK_STATUS";
    static Context context;

    static public void start(Context context){
        Thread thread = new Thread(new NetworkMonitor());
        NetworkStatus.context = context;

        if ( connectivityManager == null ){
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        thread.setDaemon(true);
        thread.start();
    }

    static public Boolean isOnline(){
        // True once a monitor thread has started while running was still set.
        return wasRunning;
    }

    static public Boolean isConnected(){
        // May return null before the first poll has stored a value.
        return (wasRunning) ? lastConnected : false;
    }

    static public Boolean stopMonitoring(){
        // The monitor exits after its current sleep. Nothing resets running, so a later start
        // launches a thread that ends at once; the method always returns false.
        return running = false;
    }
}
