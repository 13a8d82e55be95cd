package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.ads.AdStatusListener;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.ads.Status;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * Video player.
 * It is controlled by intent parameters.
 */
public class VideoActivity extends BaseAdActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * These action strings are identical to the ones in VideoPrerollActivity, so a receiver cannot
     * tell from the action alone which of the two activities sent the broadcast.
     */
    public static final String VIDEO_STOP_ACTION = "com.mirabex.WRKNFM.VideoActivity.StopAction";
    public static final String VIDEO_START_ACTION = "com.mirabex.WRKNFM.VideoActivity.StartAction";
    /**
     * URI of the video to play.
     * "uri" parameter with String type.
     */
    public static final String URI_PARAMETER = "uri";
    /**
     * Tells activity finish on completion.
     * "finish_on_completion" parameter with boolean type
     */
    public static final String FINISH_ON_COMPLETION_PARAMETER = "finish_on_completion";
    /**
     * Parameter key for pre-roll video type (int).
     * Rules:
     * <li>absent (-1) - request pre-roll video;</li>
     * <li>0 or 1 - request pre-roll video only when "PREROLL_VIDEO_RESET_TIMEOUT" seconds
     * have passed since the last one;</li>
     * <li>any other value - play the video without pre-roll.</li>
     */
    public static final String PREROLL_VIDEO_TYPE = "PREROLL_VIDEO_TYPE";
    /**
     * Parameter key for pre-roll video restart timeout in seconds,
     * if PREROLL_VIDEO_TYPE is not set, this parameter will be ignored.
     */
    public static final String PREROLL_VIDEO_RESET_TIMEOUT = "PREROLL_VIDEO_RESET_TIMEOUT";

    public static final String PREROLL_VIDEO_PARAMETERS =  "PREROLL_VIDEO_PARAMETERS";
    public static final String VIDEO_ACTIVITY_PRE_ROLL_VIDEO_TAG = "VideoActivityPreRollVideo";

    @Inject
    private ParserFactory parserFactory;
    @InjectView(R.id.video_view)
    private VideoView videoView;
    @InjectView(R.id.video_progressbar)
    private View progressBar;
    @InjectView(R.id.video_textview)
    private TextView progressTextView;
    @InjectView(R.id.video_close)
    private View closeButton;
    private Uri mUri;
    private boolean finishOnCompletion;
    /**
     * Types of pre-roll videos
     */
    private int prerollVideoType = -1;
    /**
     * Restart delay of pre-roll video, in seconds.
     */
    private long prerollVideoRestartDelay = 0;
    /**
     * Place for pre-roll interstitials.
     */
    private AdManager.AdInterstitialPlace prerollVideoPlace;
    /**
     * Flag of starting.
     */
    private boolean isStarted;
    /**
     * Video position saved on pause, in milliseconds.
     */
    private int pausedPosition;
    /**
     * Called when Activity should handle interstitial state changes.
     */
    private AdStatusListener adStatusListener = new AdStatusListener() {
        // Until the main video starts, RECEIVED returns DISPLAY and every other status returns 100.
        // CLOSED, NO_MORE_PROVIDERS, FAILED_TO_SHOW and FAILED_TO_RECEIVE all end in startVideo(),
        // so the main video plays whether or not the pre-roll was shown. Once it has started, no
        // status is acted on.
        @Override
        public int onStatusChanged(int status, Object... param) {
            String statusText = Status.print(status);
            if (isStarted) {
                return 100;
            }
            switch (status) {
                case Status.RECEIVED:
                    LogFactory.get().i(InterstitialController.class, statusText + ": Video Interstitial "
                            + getMyName() + " received, display");
                    // display the interstitial
                    return Status.DISPLAY;
                // The time is saved before the video starts, so the next type 0 or 1 launch
                // measures its restart delay from the moment this interstitial closed.
                case Status.CLOSED:
                    LogFactory.get().i(InterstitialController.class, statusText + ": Ad Video Interstitial closed at "
                            + getMyName());
                    // save time for episode timer
                    saveStartPreRollTimeIfNeeded();
                    // Start video on close pre-roll interstitial
                    startVideo();
                    break;
                case Status.NO_MORE_PROVIDERS:
                    LogFactory.get().i(InterstitialController.class, statusText + ": No more ad providers - show video at "
                            + getMyName());
                    // Start video without pre-roll
                    startVideo();
                    break;
                case Status.FAILED_TO_SHOW:
                    LogFactory.get().i(InterstitialController.class,statusText
                            + ": Fail to show Video Interstitial at " + getMyName());
                    // Start video
                    startVideo();
                    // A new interstitial is requested with this same listener after the video has
                    // started, so any status it reports later is not acted on.
                    interstitialController.createInterstitial(prerollVideoPlace, this);
                    break;
                case Status.FAILED_TO_RECEIVE:
                    LogFactory.get().i(InterstitialController.class, "Fail to receive Video Interstitial (" + getMyName() + ")");
                    // Start video
                    startVideo();
                    interstitialController.createInterstitial(prerollVideoPlace, this);
                    break;
                case Status.STARTED:
                    LogFactory.get().i(InterstitialController.class, statusText + ": Ad Video Interstitial started at "
                            + getMyName());
                    break;
                default:
                    LogFactory.get().i(InterstitialController.class, statusText + ": Video Interstitial "
                            + getMyName() + ", status does not processed");
                    break;
            }
            return 100;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // full screen window without title
        Window window = getWindow();
        {
            // requestWindowFeature must run before setContentView, which is why the window is set
            // up ahead of super.onCreate and the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_PROGRESS);
            window.setFormat(PixelFormat.TRANSLUCENT);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            super.onCreate(savedInstanceState);
        }

        setContentView(R.layout.video_activity);
        // hide controls
        isStarted = false;
        // The start broadcast goes out before any ad or video is shown. The matching stop
        // broadcast is sent only from onPause when the activity is finishing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_START_ACTION));
        closeButton.setVisibility(View.GONE);
        // show progress
        progressBar.setVisibility(View.VISIBLE);

        LogFactory.get().i(VideoActivity.class, "show ad video");
        // get parameters
        prerollVideoType = getIntent().getIntExtra(PREROLL_VIDEO_TYPE, -1);
        // The timeout is read as an int extra into a long field, in seconds. A missing extra gives
        // 0, which lets any elapsed time pass the check in checkAndShowPreRollVideo.
        prerollVideoRestartDelay = getIntent().getIntExtra(PREROLL_VIDEO_RESET_TIMEOUT, 0);

        // request ads, then continue with the video
        addAdRequest(new Runnable() {
            @Override
            public void run() {
                // try to show ad pre-roll video.
                // check is it first start for this interval period
                checkAndShowPreRollVideo();
            }
        });

    }

    /**
     * Try to show ad pre-roll video, start video,
     * if currently available ads not found
     */
    private void checkAndShowPreRollVideo() {
        // A value of -1 means the extra was absent, and a pre-roll is requested on every launch.
        if (prerollVideoType == -1) {
            requestPreRollVideo(); // for this play session
        } else {
            switch (prerollVideoType) {
                case 0:
                case 1:
                    // This is the time stored by saveStartPreRollTimeIfNeeded, in milliseconds.
                    long lastPlayTime = interstitialController.prefs().videoEpisodePreRollVideoLastPlayTime().get();
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // The delay is converted from seconds to milliseconds. Example: with a delay
                    // of 60 and a last play 45000 ms ago, 45000 > 60000 is false, so the video
                    // starts without a pre-roll.
                    if ((currentTime - lastPlayTime) > (prerollVideoRestartDelay * 1000L)) {
                        requestPreRollVideo();
                    } else {
                        startVideo();
                    }
                    break;
                default:
                    startVideo();
                    break;
            }
        }
    }

    /**
     * Saves current date in memory as prev pre-roll video
     * start time
     */
    private void saveStartPreRollTimeIfNeeded() {
         // Only types 0 and 1 record a time, and other types leave the stored value unchanged.
         switch (prerollVideoType) {
             case 0:
             case 1:
                 long currentTime = Calendar.getInstance().getTimeInMillis();
                 interstitialController.prefs().videoEpisodePreRollVideoLastPlayTime().set(currentTime);
                 break;
         }
    }

    /**
     * Create pre-roll video interstitial, request pre-roll content
     */
    private void requestPreRollVideo() {
        // Each call creates a new place and overwrites prerollVideoPlace. The retries in
        // adStatusListener use whichever place was assigned last.
        prerollVideoPlace = interstitialController.createAdInterstitialPlace(
                "ad_before_video",
                "video",
                this);
        interstitialController.createInterstitial(prerollVideoPlace, adStatusListener);
    }

    private void startVideo() {
        // This is set first, so back navigation becomes possible as soon as startVideo runs, even
        // if the URL turns out to be empty.
        isStarted = true;
        closeButton.setVisibility(View.VISIBLE);
        // If there are no extras, the URL stays empty and the activity finishes. TextUtils.isEmpty
        // also treats a null from getString as empty.
        String url = "";
        if(getIntent().getExtras() != null) {
        	url = getIntent().getExtras().getString(URI_PARAMETER);
            finishOnCompletion = getIntent().getExtras().getBoolean(FINISH_ON_COMPLETION_PARAMETER, false);
        }


        // initialize or disable video view
        if (TextUtils.isEmpty(url)) {
        	LogFactory.get().i(VideoActivity.class, "video url is empty - finish");
            finish();
		} else {
			LogFactory.get().i(VideoActivity.class, "video url=" + url);
			videoView.setKeepScreenOn(true);
	        progressBar.setKeepScreenOn(true);
	        closeButton.setKeepScreenOn(true);
	        closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        mUri = Uri.parse(url);
	        videoView.setOnCompletionListener(this);
	        videoView.setOnPreparedListener(this);
	        videoView.setVideoURI(mUri);
	        videoView.setMediaController(new MediaController(this));
	        videoView.requestFocus();
	        videoView.start();
		}

    }


    @Override
    public void onBackPressed() {
        // Back presses are ignored while the ad request or pre-roll interstitial is still pending,
        // that is, before startVideo has run.
        if(isStarted) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isPlayerStopped() {
    	// This is true only when the raw audio service state is 0 or 3 and the video view is not
    	// playing.
    	int audioState = audioServiceController.getRawAudioServiceState();
		boolean isStopState = (audioState == 0 || audioState == 3);
        boolean isVideoStopped = !videoView.isPlaying();

        return isStopState && isVideoStopped;
    }

    @Override
	protected void onPause() {
		super.onPause();
		// The player is released on every pause and reopened at the same position on resume. The
		// stop broadcast below is limited to finishing, so a temporary pause does not announce the
		// end of the video.
		pausedPosition = videoView.getCurrentPosition();
		videoView.suspend();
		// stop the video
        if(this.isFinishing()) {
         	videoView.stopPlayback();
         	LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_STOP_ACTION));
        }

	}
    @Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(pausedPosition);
		videoView.resume();
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		LogFactory.get().i(VideoActivity.class, "Error");
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// RESULT_OK is set on every completion. Without finishOnCompletion the activity stays open
		// after the video ends.
		setResult(RESULT_OK);
		if(finishOnCompletion) {
			finish();
		}
	}

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogFactory.get().i(VideoActivity.class, "Prepared");
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
    }

    @Override
    protected String getMyName() {
        return "VideoActivity";
    }

}
