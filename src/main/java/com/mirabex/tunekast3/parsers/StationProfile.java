/*
 * Wraps the parsed station object and its blocks. Every getter reads a top-level field with
 * optString, so a missing field gives an empty string, never null. As the current-playing item,
 * the station always has type radio and plays stream_url. It shows name, slogan and logo_url, with
 * logo_md5 as the image's md5.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.verticalui.VerticalItemData;

import org.json.JSONObject;

import java.util.List;

/**
 * The station: its fields and home screen blocks. The live station is the current-playing item.
 */
public class StationProfile implements CurrentMasterFactory.CurrentPlayingDisplayableItem {

    private final JSONObject json;

    /**
     * Built by ParserFactory in file order and returned as it is.
     */
    private final List<VerticalItemData> blocks;

    public StationProfile(JSONObject json, List<VerticalItemData> blocks) {
        this.json = json;
        this.blocks = blocks;
    }

    public List<VerticalItemData> getBlocks() {
        return blocks;
    }

    public String getWeatherUrl() {
        return json.optString("weather_url");
    }

    public String getTrafficUrl() {
        return json.optString("traffic_url");
    }

    @Override
    public String playDisplayableGetCellAtmType() {
        // Always "radio", the type MainActivity plays through playRadio.
        return "radio";
    }

    @Override
    public String playDisplayableGetCellAtmUrl() {
        return json.optString("stream_url");
    }

    @Override
    public String playDisplayableGetTitle() {
        return json.optString("name");
    }

    @Override
    public String playDisplayableGetDescription() {
        return json.optString("slogan");
    }

    @Override
    public String playDisplayableGetCellImageUrl() {
        return json.optString("logo_url");
    }

    @Override
    public String playDisplayableGetCellImageMd5() {
        return json.optString("logo_md5");
    }
}
