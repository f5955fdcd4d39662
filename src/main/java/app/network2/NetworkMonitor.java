/*
 * Runs a background loop that polls connectivity every 2.5 seconds while NetworkStatus.running is
 * true. On each change it stores the new state in NetworkStatus and posts a listener notification,
 * keyed by statusExtra, onto the UI thread.
 */
package app.network2;

import android.app.Activity;

import app.events.ListenerRegistry;

final class NetworkMonitor implements Runnable{
    @Override
    public void run() {
        NetworkStatus.wasRunning = NetworkStatus.running;

        while (NetworkStatus.running){
            Boolean connected = (NetworkStatus.connectivityManager.getActiveNetworkInfo() != null);

            // lastConnected starts as null, so the first poll always notifies once a context is
            // set.
            if (!connected.equals(NetworkStatus.lastConnected) && NetworkStatus.context != null){
                NetworkStatus.lastConnected = connected;
                NetworkStatus.wasOffline = !connected;

                ((Activity) NetworkStatus.context).runOnUiThread(
                        ListenerRegistry.createNotifier(NetworkStatus.statusExtra, connected.toString())
                );

            }
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
