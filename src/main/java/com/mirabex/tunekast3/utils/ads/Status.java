/*
 * Integer codes sent to AdStatusListener. DISPLAY is not a status: it is the answer a listener
 * returns to have the ad shown.
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * Interstitial statuses.
 */
public class Status {

    public static final int RECEIVED = 1;
    public static final int FAILED_TO_RECEIVE = 2;
    public static final int FAILED_TO_SHOW = 4;
    public static final int STARTED = 5;
    public static final int CLOSED = 6;
    public static final int NO_MORE_PROVIDERS = 9;
    public static final int DISPLAY = 101;

    /**
     * Gives the constant's name. Unknown codes, DISPLAY included, print as UNKNOWN(n), for example
     * UNKNOWN(101).
     */
    public static String print(int status) {
        switch (status) {
            case RECEIVED: return "RECEIVED";
            case FAILED_TO_RECEIVE: return "FAILED_TO_RECEIVE";
            case FAILED_TO_SHOW: return "FAILED_TO_SHOW";
            case STARTED: return "STARTED";
            case CLOSED: return "CLOSED";
            case NO_MORE_PROVIDERS: return "NO_MORE_PROVIDERS";
            default: return "UNKNOWN(" + status + ")";
        }
    }
}
