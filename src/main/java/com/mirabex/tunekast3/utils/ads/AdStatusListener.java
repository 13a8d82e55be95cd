package com.mirabex.tunekast3.utils.ads;

/**
 * Receives the status changes of an interstitial (see Status).
 */
public interface AdStatusListener {

    /**
     * @return 101 to have a received interstitial displayed, 100 otherwise
     */
    int onStatusChanged(int status, Object... param);
}
