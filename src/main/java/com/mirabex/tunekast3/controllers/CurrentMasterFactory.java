/*
 * Declares the interface the current-playing cell reads for its text, image and tap action.
 * StationProfile implements it for the live station.
 */
package com.mirabex.tunekast3.controllers;

/**
 * The current-playing item.
 */
public class CurrentMasterFactory {

    /**
     * What the current-playing cell shows and sends when tapped.
     */
    public interface CurrentPlayingDisplayableItem {

        String playDisplayableGetCellAtmType();

        String playDisplayableGetCellAtmUrl();

        String playDisplayableGetTitle();

        String playDisplayableGetDescription();

        String playDisplayableGetCellImageUrl();

        String playDisplayableGetCellImageMd5();
    }
}
