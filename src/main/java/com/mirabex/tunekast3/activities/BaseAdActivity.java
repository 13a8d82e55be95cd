/*
 * Holds ad requests until the activity is resumed, then runs them in order. When the activity
 * stops and the subclass reports the player as stopped, it releases the shared audio player.
 */
package com.mirabex.tunekast3.activities;

import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * Activity with ads: ad requests run once it is resumed.
 */
public abstract class BaseAdActivity extends RoboActivity {

    @Inject
    protected InterstitialController interstitialController;
    @Inject
    protected AudioServiceController audioServiceController;
    /**
     * Requests waiting to run, in the order they were added; runAdRequests empties the list.
     */
    private final List<Runnable> adRequests = new ArrayList<>();
    private boolean isResumed = false;

    /**
     * Queues an ad request; it runs in onResume, at once if the activity is already resumed.
     */
    protected void addAdRequest(Runnable request) {
        adRequests.add(request);
        if (isResumed) {
            runAdRequests();
        }
    }

    private void runAdRequests() {
        while (!adRequests.isEmpty()) {
            // Each request is removed before it runs, so a request it adds is also run by this
            // loop. A request that throws leaves the rest in the list.
            adRequests.remove(0).run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before running, so a request added while these run is run at once.
        isResumed = true;
        runAdRequests();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so requests added from now on wait for the next onResume.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // nothing plays: free the player
        if (isPlayerStopped()) {
            audioServiceController.release();
        }
    }

    /**
     * Decides whether onStop releases the player.
     */
    protected abstract boolean isPlayerStopped();

    protected abstract String getMyName();
}
