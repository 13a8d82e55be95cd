/*
 * Asks the ad provider for one video interstitial per ad place and reports the outcome to the
 * caller's AdStatusListener. A place that was already asked gets NO_MORE_PROVIDERS, and no video
 * URL gives FAILED_TO_RECEIVE. Otherwise RECEIVED is sent; if the listener answers DISPLAY,
 * VideoPrerollActivity plays the URL and STARTED follows. A one-shot receiver later reports CLOSED
 * or FAILED_TO_SHOW. It also gives typed access to a long value kept in the default
 * SharedPreferences.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adprovider.AdProvider;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.mirabex.tunekast3.activities.VideoPrerollActivity;
import com.mirabex.tunekast3.controllers.AdManager;

/**
 * Requests interstitials for ad places and shows video ones in VideoPrerollActivity.
 */
public class InterstitialController {

    private final Context context;

    @Inject
    public InterstitialController(Context context) {
        // Used only to reach the SharedPreferences.
        this.context = context;
    }

    public AdManager.AdInterstitialPlace createAdInterstitialPlace(String name, String type, Activity activity) {
        return new AdManager.AdInterstitialPlace(name, type, activity);
    }

    /**
     * Asks the ad provider once per place and reports the statuses to the listener.
     */
    public void createInterstitial(final AdManager.AdInterstitialPlace place, final AdStatusListener listener) {
        if (place.isAsked()) {
            listener.onStatusChanged(Status.NO_MORE_PROVIDERS, place);
            return;
        }
        // Marked before the request, so a second call cannot ask again, even one made from inside
        // the listener.
        place.setAsked(true);
        LogFactory.get().i(InterstitialController.class, "request " + place.getType() + " interstitial for " + place.getName());
        String videoUrl = AdProvider.requestVideoAd(place.getName());
        // A null URL means no ad was received.
        if (videoUrl == null) {
            listener.onStatusChanged(Status.FAILED_TO_RECEIVE, place);
        } else if (listener.onStatusChanged(Status.RECEIVED, place) == Status.DISPLAY) {
            final Activity activity = place.getActivity();
            // Registered before the video screen starts, so that screen's stop broadcast cannot be
            // missed.
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Unregisters on the first broadcast, so each display gives exactly one
                    // closing status.
                    activity.unregisterReceiver(this);
                    // displayed true gives CLOSED; a missing or false extra gives FAILED_TO_SHOW.
                    listener.onStatusChanged(intent.getBooleanExtra("displayed", false) ? Status.CLOSED : Status.FAILED_TO_SHOW, place);
                }
            }, new IntentFilter(VideoPrerollActivity.VIDEO_STOP_ACTION), Context.RECEIVER_NOT_EXPORTED);
            activity.startActivity(new Intent(activity, VideoPrerollActivity.class)
                    .putExtra(VideoPrerollActivity.URI_PARAMETER, videoUrl));
            // Sent right after startActivity, before the video screen has shown anything.
            listener.onStatusChanged(Status.STARTED, place);
        }
    }

    public Prefs prefs() {
        // Each call builds new objects over the same stored values.
        return new Prefs();
    }

    public class Prefs {

        public LongPreference videoEpisodePreRollVideoLastPlayTime() {
            return new LongPreference("videoEpisodePreRollVideoLastPlayTime");
        }
    }

    /**
     * A long kept in the default SharedPreferences, 0 when never set.
     */
    public class LongPreference {

        private final String key;

        LongPreference(String key) {
            this.key = key;
        }

        public long get() {
            return preferences().getLong(key, 0);
        }

        public void set(long value) {
            // apply writes to disk in the background, but get in the same process sees the new
            // value at once.
            preferences().edit().putLong(key, value).apply();
        }

        /**
         * Looked up on each call through the constructor's context.
         */
        private SharedPreferences preferences() {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
