/*
 * One shared player for radio and episodes. Each play call releases the previous MediaPlayer and
 * starts preparing a new one; the prepared callback then starts playback. state and isRadio
 * together answer the playing and pause queries. release always brings state back to 0.
 */
package com.mirabex.tunekast3.controllers;

import android.media.MediaPlayer;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

import java.io.IOException;

/**
 * Plays the radio or an episode with one MediaPlayer.
 * Raw states: 0 stopped, 1 preparing, 2 playing, 3 paused.
 */
@Singleton
public class AudioServiceController {

    private MediaPlayer mediaPlayer;
    /**
     * Goes from 0 to 1 when preparing starts, 1 to 2 in onPrepared, and 2 to 3 on pause. It
     * returns to 0 on release or when the data source fails.
     */
    private int state = 0;
    private boolean isRadio = false;

    public void playRadio(String url) {
        play(url, true);
    }

    public void playEpisode(String url) {
        play(url, false);
    }

    private void play(String url, boolean radio) {
        // Only one stream at a time: a new play call stops whatever was preparing or playing.
        release();
        isRadio = radio;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                state = 2;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // onPrepared later moves it to 2.
            state = 1;
        } catch (IOException e) {
            LogFactory.get().i(AudioServiceController.class, "can't play " + url + ": " + e);
            // Drops the half-built player, so state ends at 0.
            release();
        }
    }

    public int getRawAudioServiceState() {
        return state;
    }

    public boolean isRadioPlaying() {
        // Radio that is paused or still preparing reports false.
        return state == 2 && isRadio;
    }

    public boolean isEpisodePlaying() {
        return state == 2 && !isRadio;
    }

    public void pauseRadio() {
        // Does nothing unless the matching audio is playing. pause() therefore only runs on a
        // playing player.
        if (isRadioPlaying()) {
            pause();
        }
    }

    public void pauseEpisode() {
        if (isEpisodePlaying()) {
            pause();
        }
    }

    private void pause() {
        mediaPlayer.pause();
        state = 3;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 0;
    }
}
