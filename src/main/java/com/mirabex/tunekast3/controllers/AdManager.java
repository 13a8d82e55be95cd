/*
 * Holds AdInterstitialPlace, the record that InterstitialController creates and reads for each ad
 * request. Its asked flag limits each place to a single request to the ad provider.
 */
package com.mirabex.tunekast3.controllers;

import android.app.Activity;

/**
 * Ad places.
 */
public class AdManager {

    /**
     * A place for interstitials: its name, type, activity, and whether its provider was asked.
     */
    public static class AdInterstitialPlace {

        private final String name;
        private final String type;
        /**
         * The activity that registers the close receiver and starts the video screen.
         */
        private final Activity activity;
        /**
         * Set by InterstitialController.createInterstitial before its first request. Later calls
         * on the same place get NO_MORE_PROVIDERS without asking again.
         */
        private boolean asked = false;

        public AdInterstitialPlace(String name, String type, Activity activity) {
            this.name = name;
            this.type = type;
            this.activity = activity;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Activity getActivity() {
            return activity;
        }

        public boolean isAsked() {
            return asked;
        }

        public void setAsked(boolean asked) {
            this.asked = asked;
        }
    }
}
