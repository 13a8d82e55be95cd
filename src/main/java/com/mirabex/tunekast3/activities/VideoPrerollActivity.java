/*
 * Plays a full-screen pre-roll video from the "uri" intent extra and reports the outcome with a
 * system-wide broadcast. The VIDEO_STOP_ACTION intent carries "success" and "displayed" extras.
 * Playback is deferred until the ad request callback runs startVideo, and starts once the player
 * is prepared. The error listener, onCompletion and onDestroy share the hasNoErrors and played
 * flags, so exactly one result broadcast goes out: from onCompletion if playback completed,
 * otherwise from onDestroy. Separately, local start and stop broadcasts mark creation and
 * finishing.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Pre-roll video player.
 * It is controlled by intent parameters.
 */
public class VideoPrerollActivity extends BaseAdActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	/**
	 * These values equal VideoActivity's action strings, so receivers registered for either
	 * activity's actions also get this one's.
	 */
	public static final String VIDEO_STOP_ACTION = "com.mirabex.WRKNFM.VideoActivity.StopAction";
	public static final String VIDEO_START_ACTION = "com.mirabex.WRKNFM.VideoActivity.StartAction";
	/**
	 * URI of the video to play.
	 * "uri" parameter with String type.
	 */
	public static final String URI_PARAMETER = "uri";
	public static final String FINISH_ON_COMPLETION_PARAMETER = "finish_on_completion";
	public static final String PREROLL_VIDEO_TYPE = "PREROLL_VIDEO_TYPE";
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
	private Uri mUri;
	private boolean finishOnCompletion;

	/**
	 * Flag of starting.
	 */
	private boolean isStarted;
	private MediaPlayer mediaPlayer;

	/**
	 * Cleared only by the error listener; it stays true unless playback fails and feeds both
	 * result extras.
	 */
	private boolean hasNoErrors = true;
	/**
	 * Set only in onCompletion; it also tells onDestroy that the result broadcast was already
	 * sent.
	 */
	private boolean played = false;
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume.
	 */
	private int pausedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// full screen window
		Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		setContentView(R.layout.video_preroll_activity);
		isStarted = false;
		// Sent at creation, before the video has actually started.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_START_ACTION));
		// show progress
		progressBar.setVisibility(View.VISIBLE);

		LogFactory.get().i(VideoPrerollActivity.class, "show ad video");

		// request ads, then start the video
		addAdRequest(new Runnable() {
			@Override
			public void run() {
				startVideo();
			}
		});

	}

	// back is disabled while the pre-roll video plays
	@Override
	public void onBackPressed() {
	}

	private void startVideo() {
		isStarted = true;
		String url = "";
		// Without extras url stays empty. A missing "uri" gives null, which TextUtils.isEmpty also
		// treats as empty.
		if(getIntent().getExtras() != null) {
			url = getIntent().getExtras().getString(URI_PARAMETER);
			finishOnCompletion = getIntent().getExtras().getBoolean(FINISH_ON_COMPLETION_PARAMETER, false);
		}


		// initialize or disable video view
		if (TextUtils.isEmpty(url)) {
			LogFactory.get().i(VideoPrerollActivity.class, "video url is empty - finish");
			// played is still false here, so onDestroy broadcasts success=false and
			// displayed=false.
			finish();
		} else {
			LogFactory.get().i(VideoPrerollActivity.class, "video url=" + url);
			videoView.setKeepScreenOn(true);
			progressBar.setKeepScreenOn(true);
			mUri = Uri.parse(url);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);

			// Returning false leaves the error unhandled, so under the MediaPlayer contract
			// completion can still follow. It then reports both extras as false.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					hasNoErrors = false;
					return false;
				}
			});

			videoView.setVideoURI(mUri);
			// playback starts in onPrepared
			videoView.requestFocus();
		}

	}


	@Override
	protected boolean isPlayerStopped() {
		int audioState = audioServiceController.getRawAudioServiceState();
		boolean isStopState = (audioState == 0 || audioState == 3);
		boolean isVideoStopped = !videoView.isPlaying();

		return isStopState && isVideoStopped;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before suspend releases the player.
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
		// Seeking before resume makes the reopened player continue from the saved position rather
		// than the start.
		videoView.seekTo(pausedPosition);
		videoView.resume();
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		LogFactory.get().i(VideoPrerollActivity.class, "Error");
		hasNoErrors = false;
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		played = true;
		setResult(RESULT_OK);
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(VIDEO_STOP_ACTION);
		// played is true at this point, so success equals hasNoErrors. After an error, both extras
		// are false.
		broadcastIntent.putExtra("success", (hasNoErrors && played));
		broadcastIntent.putExtra("displayed", hasNoErrors);

		sendBroadcast(broadcastIntent);
		// Finishing triggers onPause, which sends the local stop broadcast, and then onDestroy,
		// which skips its broadcast because played is true.
		finish();
	}

	@Override
	protected void onDestroy() {
		// This covers an empty URL and leaving before the video completes.
		if(!played) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(VIDEO_STOP_ACTION);
			broadcastIntent.putExtra("success", false);
			broadcastIntent.putExtra("displayed", false);

			sendBroadcast(broadcastIntent);
		}

		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogFactory.get().i(VideoPrerollActivity.class, "Prepared");
		this.mediaPlayer = mp;
		progressTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// Playback begins only here, after preparation, because startVideo never calls start.
		mp.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Window window = getWindow();
		// Fullscreen is set again whenever a configuration change is delivered to this activity.
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	}

	@Override
	protected String getMyName() {
		return "VideoPrerollActivity";
	}

}
