package com.obdano.multiscreenHelper.util;

import android.os.SystemClock;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.TvConnectionManager;

import java.util.ArrayList;
import java.util.List;

import obdano.network.protocol.DiscoveryInfo;

/**
 * Connects to the TV at a known address, blocking: it sends a discovery request to that
 * address only, waits for the TV's answer, connects to it through the application's
 * TvConnectionManager and waits for the heartbeat to come up. Must not run on the UI thread.
 */
public class ConnectionAttempter {

    private static final String TAG = "ConnectionAttempter";

    /** How long the TV has to answer the directed discovery request, in ms. */
    public static final long SEARCH_TIMEOUT = 5000;
    /** How long the heartbeat connection has to come up once started, in ms. */
    public static final long CONNECT_TIMEOUT = 10000;
    /** The directed request is sent again at this interval while no answer came, in ms. */
    private static final long RESEND_INTERVAL = 1500;
    private static final long POLL_INTERVAL = 100;

    private final long searchTimeout;
    private final long connectTimeout;

    public ConnectionAttempter() {
        this(SEARCH_TIMEOUT, CONNECT_TIMEOUT);
    }

    public ConnectionAttempter(long searchTimeout, long connectTimeout) {
        this.searchTimeout = searchTimeout;
        this.connectTimeout = connectTimeout;
    }

    /**
     * @param ip the TV's IPv4 address
     * @return true when the TV at ip answered and is now connected
     */
    public boolean attemptConnect(String ip) {
        if (ip == null || ip.trim().length() == 0) {
            return false;
        }
        ip = ip.trim();
        MyApplication app = MyApplication.instance;
        if (app == null) {
            Logger.error(TAG, "application not started");
            return false;
        }
        TvConnectionManager manager = app.deviceManager;
        if (manager == null) {
            manager = new TvConnectionManager(app.getApplicationContext());
            app.deviceManager = manager;
        }
        manager.initSearch();

        DiscoveryInfo found = null;
        long start = SystemClock.elapsedRealtime();
        long lastSend = 0;
        while (found == null && SystemClock.elapsedRealtime() - start < searchTimeout) {
            long now = SystemClock.elapsedRealtime();
            if (lastSend == 0 || now - lastSend >= RESEND_INTERVAL) {
                manager.directionalSearch(ip);
                lastSend = now;
            }
            found = findDevice(ip);
            if (found == null) {
                SystemClock.sleep(POLL_INTERVAL);
            }
        }
        if (found == null) {
            Logger.info(TAG, "no TV answered at " + ip);
            return false;
        }

        Logger.info(TAG, "TV " + found.getDevName() + " answered at " + ip + ", connecting");
        manager.startConncet(found, false);
        start = SystemClock.elapsedRealtime();
        while (SystemClock.elapsedRealtime() - start < connectTimeout) {
            if (manager.getDevOnlineState()) {
                DiscoveryInfo current = manager.getmDevInfo();
                if (current == null || ip.equals(current.getLocalIp())) {
                    return true;
                }
            }
            SystemClock.sleep(POLL_INTERVAL);
        }
        Logger.info(TAG, "connecting to " + ip + " timed out");
        return false;
    }

    private static DiscoveryInfo findDevice(String ip) {
        List<DiscoveryInfo> devices = TvConnectionManager.discoveredDevices;
        if (devices == null) {
            return null;
        }
        List<DiscoveryInfo> copy;
        synchronized (devices) {
            copy = new ArrayList<DiscoveryInfo>(devices);
        }
        for (DiscoveryInfo info : copy) {
            if (info != null && ip.equals(info.getLocalIp())) {
                return info;
            }
        }
        return null;
    }
}
