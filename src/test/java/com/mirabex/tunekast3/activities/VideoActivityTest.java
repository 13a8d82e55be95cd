/*
 * Robolectric tests for the video screen and its preroll ad screen. They step the activity
 * lifecycle through controllers and read the video view's shadow to learn which URI was set. They
 * watch side effects through broadcasts, log lines and the stored preroll play time. The preroll
 * flow is checked end to end by building the preroll activity from the very intent the video
 * activity started.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adprovider.AdProvider;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private static final String VIDEO = "https://example.org/session.mp4";
    private static final String AD = "https://example.org/ad.mp4";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noAd() {
        // The stub's map is static and outlives a test. Resetting the place to no fill after each
        // test keeps an ad set by one test from reaching the next.
        AdProvider.setVideoAd("ad_before_video", null);
    }

    private Intent video() {
        return new Intent(context, VideoActivity.class).putExtra(VideoActivity.URI_PARAMETER, VIDEO);
    }

    private static ShadowVideoView videoView(Activity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    /**
     * Joins the controller's log lines in order, so tests can match a sequence of ad events with a
     * regex spanning lines.
     */
    private static String adLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialController")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /**
     * Counts the log lines that start with "video url=". The tests take this count as the number
     * of times playback was started.
     */
    private static long videoStarts() {
        return ShadowLog.getLogsForTag("VideoActivity").stream().filter(item -> item.msg.startsWith("video url=")).count();
    }

    /**
     * Collects every intent with the action, through either the local broadcast manager or a
     * non-exported context receiver. Tests idle the main looper before reading the list.
     */
    private List<Intent> record(String action, boolean local) {
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        if (local) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        } else {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        return received;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsVideoWhenNoAd() {
        List<Intent> starts = record(VideoActivity.VIDEO_START_ACTION, true);
        List<Intent> stops = record(VideoActivity.VIDEO_STOP_ACTION, true);
        // Only create() runs at first. The start broadcast has already gone out, but no URI is set
        // yet, so playback waits for a later lifecycle step.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                video().putExtra(VideoActivity.FINISH_ON_COMPLETION_PARAMETER, true)).create();
        VideoActivity activity = controller.get();
        idle();
        assertEquals(1, starts.size());
        // A back press here does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(videoView(activity).getVideoURIString());

        // Starting and resuming asks the ad stub, which has no fill. The controller logs the
        // failure, and the video URI is then set exactly once.
        controller.start().resume();
        assertTrue(adLog().contains("Fail to receive"));
        assertEquals(VIDEO, videoView(activity).getVideoURIString());
        assertEquals(1, videoStarts());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_close).getVisibility());
        VideoView view = activity.findViewById(R.id.video_view);
        // The seek position has to survive a pause and resume: the view is suspended and then
        // comes back at 5000 ms.
        view.seekTo(5000);
        controller.pause().resume();
        assertEquals(ShadowVideoView.SUSPEND, videoView(activity).getPrevVideoState());
        assertEquals(5000, view.getCurrentPosition());
        // With finish-on-completion set, completion finishes the screen with RESULT_OK. The stop
        // broadcast shows up only after the pause and an idle.
        videoView(activity).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause();
        idle();
        assertEquals(1, stops.size());
    }

    @Test
    public void closeButtonFinishes() {
        // Without finish-on-completion, completion leaves the screen open and only the close
        // button finishes it.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video()).setup().get();
        videoView(activity).getOnCompletionListener().onCompletion(null);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.video_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the next started activity only if it is the preroll screen. getNextStartedActivity
     * removes that entry from the shadow's queue, so a later call sees the following one.
     */
    private Intent startedAd(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null || !VideoPrerollActivity.class.getName().equals(started.getComponent().getClassName())) {
            return null;
        }
        return started;
    }

    @Test
    public void playsPrerollAdBeforeVideo() {
        AdProvider.setVideoAd("ad_before_video", AD);
        // The stub's ad URL is handed to the preroll screen, and the main video stays unset until
        // the ad ends.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video()
                .putExtra(VideoActivity.PREROLL_VIDEO_TYPE, 0)
                .putExtra(VideoActivity.PREROLL_VIDEO_RESET_TIMEOUT, 60)).setup().get();
        Intent ad = startedAd(activity);
        assertEquals(AD, ad.getStringExtra(VideoPrerollActivity.URI_PARAMETER));
        assertNull(videoView(activity).getVideoURIString());

        // The ad's completion should bring the video screen to play its own URI and store a last
        // play time within the past ten seconds.
        VideoPrerollActivity preroll = Robolectric.buildActivity(VideoPrerollActivity.class, ad).setup().get();
        videoView(preroll).getOnCompletionListener().onCompletion(null);
        idle();
        // (?s) lets . match newlines, so the pattern requires the three events in this order
        // across log lines.
        assertTrue(adLog().matches("(?s).*RECEIVED.*STARTED.*CLOSED.*"));
        assertEquals(VIDEO, videoView(activity).getVideoURIString());
        long saved = new InterstitialController(context).prefs().videoEpisodePreRollVideoLastPlayTime().get();
        assertTrue(System.currentTimeMillis() - saved < 10000);
    }

    /**
     * Stores a last play time lastPlayAgo ms in the past and builds the screen with reset timeout
     * 60; type -1 leaves the type extra out. It reports whether the preroll was started, and the
     * assert checks that exactly one of ad or video happened.
     */
    private boolean asksForAd(int type, long lastPlayAgo) {
        new InterstitialController(context).prefs().videoEpisodePreRollVideoLastPlayTime().set(System.currentTimeMillis() - lastPlayAgo);
        Intent intent = video().putExtra(VideoActivity.PREROLL_VIDEO_RESET_TIMEOUT, 60);
        if (type != -1) {
            intent.putExtra(VideoActivity.PREROLL_VIDEO_TYPE, type);
        }
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        boolean asked = startedAd(activity) != null;
        assertEquals(asked, videoView(activity).getVideoURIString() == null);
        return asked;
    }

    @Test
    public void prerollTypeAndTimeoutRule() {
        AdProvider.setVideoAd("ad_before_video", AD);
        // The expected rule: type 0 asks only after the 60 s timeout has passed (30 s no, 61 s
        // yes). Type 1 does not ask at 30 s, a missing type asks even at 0 s, and type 2 does not
        // ask even at 61 s.
        assertFalse(asksForAd(0, 30000));
        assertTrue(asksForAd(0, 61000));
        assertFalse(asksForAd(1, 30000));
        assertTrue(asksForAd(-1, 0));
        assertFalse(asksForAd(2, 61000));
    }

    @Test
    public void startsVideoWhenPrerollNotShown() {
        AdProvider.setVideoAd("ad_before_video", AD);
        // Tearing the preroll down before it ever plays should log FAILED_TO_SHOW. The video then
        // starts once, and the stored play time stays unchanged, so an unshown ad does not restart
        // the timeout.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video()).setup().get();
        long before = new InterstitialController(context).prefs().videoEpisodePreRollVideoLastPlayTime().get();
        Robolectric.buildActivity(VideoPrerollActivity.class, startedAd(activity)).setup().pause().stop().destroy();
        idle();
        assertTrue(adLog().matches("(?s).*FAILED_TO_SHOW.*"));
        assertEquals(VIDEO, videoView(activity).getVideoURIString());
        assertEquals(1, videoStarts());
        assertEquals(before, new InterstitialController(context).prefs().videoEpisodePreRollVideoLastPlayTime().get());
    }

    @Test
    public void finishesWithoutUri() {
        // A missing URI extra and an empty one both finish the screen during setup.
        assertTrue(Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoActivity.class, video().putExtra(VideoActivity.URI_PARAMETER, "")).setup().get().isFinishing());
    }

    @Test
    public void prerollActivityPlaysAndReportsDisplay() throws Exception {
        // Preroll stops are recorded on the context receiver, not the local broadcast manager.
        List<Intent> stops = record(VideoPrerollActivity.VIDEO_STOP_ACTION, false);
        Intent intent = new Intent(context, VideoPrerollActivity.class).putExtra(VideoPrerollActivity.URI_PARAMETER, AD);
        ActivityController<VideoPrerollActivity> showing = Robolectric.buildActivity(VideoPrerollActivity.class, intent).setup();
        VideoPrerollActivity shown = showing.get();
        // Registers media info that ShadowMediaPlayer looks up for this source, so a real player
        // can be prepared and passed to the prepared listener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(AD);
        player.prepare();
        videoView(shown).getOnPreparedListener().onPrepared(player);
        // The prepared listener is expected to start the player it is given.
        assertTrue(player.isPlaying());
        showing.pause().resume();
        assertEquals(ShadowVideoView.SUSPEND, videoView(shown).getPrevVideoState());
        shown.onBackPressed();
        assertFalse(shown.isFinishing());
        videoView(shown).getOnCompletionListener().onCompletion(player);
        assertTrue(shown.isFinishing());

        VideoPrerollActivity failed = Robolectric.buildActivity(VideoPrerollActivity.class, intent).setup().get();
        // An error before completion makes the second run's stop carry displayed false. The first
        // run's stop carried both displayed and success true.
        videoView(failed).getOnErrorListener().onError(player, 1, 0);
        videoView(failed).getOnCompletionListener().onCompletion(player);
        idle();
        assertEquals(2, stops.size());
        assertTrue(stops.get(0).getBooleanExtra("displayed", false) && stops.get(0).getBooleanExtra("success", false));
        assertFalse(stops.get(1).getBooleanExtra("displayed", true));
    }

    @Test
    public void stopReleasesAudioOnlyWhenNothingPlays() {
        String radio = "https://example.org/live.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VideoActivity> playing = Robolectric.buildActivity(VideoActivity.class, video()).setup();
        // Per the test's name, stopping the screen should leave audio alone while radio plays and
        // release it when nothing plays. The raw states 2 and 0 are the values the test expects in
        // those two cases.
        playing.get().audioServiceController.playRadio(radio);
        idle();
        playing.pause().stop();
        assertEquals(2, playing.get().audioServiceController.getRawAudioServiceState());

        playing.get().audioServiceController.pauseRadio();
        ActivityController<VideoActivity> paused = Robolectric.buildActivity(VideoActivity.class, video()).setup();
        paused.pause().stop();
        assertEquals(0, paused.get().audioServiceController.getRawAudioServiceState());
    }
}
