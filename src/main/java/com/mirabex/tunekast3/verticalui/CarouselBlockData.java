/*
 * Records whether the radio or an episode was paused by one of a carousel's items. All items of
 * the block share one instance, because getItems passes the block's data to each item.
 */
package com.mirabex.tunekast3.verticalui;

/**
 * State of a carousel block: which audio one of its items paused.
 */
public class CarouselBlockData {

    private boolean radioWasPaused = false;

    private boolean episodeWasPaused = false;

    public void setRadioWasPaused(boolean radioWasPaused) {
        this.radioWasPaused = radioWasPaused;
    }

    public void setEpisodeWasPaused(boolean episodeWasPaused) {
        this.episodeWasPaused = episodeWasPaused;
    }
}
