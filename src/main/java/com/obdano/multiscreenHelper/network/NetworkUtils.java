package com.obdano.multiscreenHelper.network;

/**
 * Checks on addresses typed by the user.
 */
public class NetworkUtils {

    /**
     * True for a dotted IPv4 address of four numbers 0-255, the first 1-255, e.g.
     * "192.168.1.20" (spaces around it are ignored); false for null, empty or anything else.
     */
    public static boolean detectIp(String ip) {
        if (ip == null || ip.length() == 0) {
            return false;
        }
        String[] list = ip.trim().split("\\.", -1);
        if (list.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            int n;
            try {
                n = Integer.parseInt(list[i]);
            } catch (NumberFormatException ex) {
                return false;
            }
            if (i == 0 ? (n <= 0 || n > 255) : (n < 0 || n > 255)) {
                return false;
            }
        }
        return true;
    }
}
