/*
 * Reacts to connectivity broadcasts that carry EXTRA_NETWORK_INFO by restarting TV discovery. It
 * checks both the network named in the broadcast and the system's current active network. When the
 * network is connected, the search restarts and auto-connect runs, but only after the flag has
 * been armed. When the network is disconnected and no network is active, the list of discovered
 * devices is cleared and the flag is armed. Broadcasts in other states leave everything unchanged.
 */
package com.obdano.multiscreenHelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Parcelable;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.TvConnectionManager;
import com.obdano.multiscreenHelper.util.Logger;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Held per receiver instance, so the arm-then-run sequence only covers broadcasts delivered to
     * the same receiver object. Trace: a disconnect sets it true, the next connect runs the search
     * and sets it false, and a further connect only arms it again.
     */
    private boolean networkChangePending = false; /*这个标志用来保证网络改变只通知一次*/


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without network info are ignored entirely.
        Parcelable parcelableExtra = intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (null != parcelableExtra) {
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            State state = networkInfo.getState();
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            // The state comes from the network in the broadcast, while activeNetworkInfo reflects
            // the current default network; both must agree before anything runs.
            boolean isConnected = state == State.CONNECTED;
            if (isConnected && (activeNetworkInfo != null)) {
                // The first connected broadcast only arms the flag. The next one runs the search
                // and reconnect, then disarms it. A disconnect arms the flag again.
                if (!networkChangePending) {
                    networkChangePending = true;
                    return;
                }
                Logger.debug("MultiScreenHelper",
                        "network wifi connected:"
                                + networkInfo.getTypeName() + "|" + activeNetworkInfo.getTypeName());
                // When no device manager exists yet, the search is skipped but the flag is still
                // cleared below.
                if (MyApplication.instance.deviceManager != null) {
                    MyApplication.instance.deviceManager.initSearch();
                    MyApplication.instance.deviceManager.autoConnectDev();
                }
                networkChangePending = false;
            } else if (state == State.DISCONNECTED && (activeNetworkInfo == null)) {
                Logger.debug("MultiScreenHelper", "network wifi disconnected activeNetInfo == null");
                // Arming here makes the first connect after this disconnect run the search at
                // once.
                networkChangePending = true;
                if (MyApplication.instance.deviceManager != null) {
                    // The list is static on TvConnectionManager but is cleared only when a device
                    // manager exists.
                    TvConnectionManager.discoveredDevices.clear();
                }
            }
        }
    }
}
