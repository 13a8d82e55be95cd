/*
 * Turns the station JSON text into a StationProfile. The profile holds the whole object and one
 * VerticalItemData for each entry of its blocks array.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.verticalui.CarouselBlockData;
import com.mirabex.tunekast3.verticalui.VerticalItemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the station file.
 */
public class ParserFactory {

    public StationProfile parseStationProfile(String stationJson) throws JSONException {
        JSONObject station = new JSONObject(stationJson);
        // A missing blocks array throws JSONException, which MainActivity turns into a fatal
        // error.
        JSONArray array = station.getJSONArray("blocks");
        List<VerticalItemData> blocks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject block = array.getJSONObject(i);
            // Only carousel blocks get a new CarouselBlockData, which getItems passes to each of
            // their items. Other blocks carry null.
            blocks.add(new VerticalItemData(block, "carousel".equals(block.optString("type")) ? new CarouselBlockData() : null));
        }
        return new StationProfile(station, blocks);
    }
}
