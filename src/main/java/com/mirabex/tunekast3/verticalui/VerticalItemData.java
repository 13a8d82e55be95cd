/*
 * Wraps one JSON object of the station file, either a block or an item, plus a payload that a
 * block passes on to each item it lists.
 */
package com.mirabex.tunekast3.verticalui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One block or item of the station file.
 */
public class VerticalItemData {

    private final JSONObject json;

    private final Object data;

    /**
     * @param json the block's or item's fields
     * @param data the payload: for a carousel item, its block's CarouselBlockData
     */
    public VerticalItemData(JSONObject json, Object data) {
        this.json = json;
        this.data = data;
    }

    /**
     * @return the local id, e.g. "weather"
     */
    public String getType() {
        // optString gives "" when type is missing, which BlockFactory maps to -1.
        return json.optString("type");
    }

    public Object getData() {
        return data;
    }

    /**
     * @return the field, or null when it is missing
     */
    public String getString(String name) {
        // The null default turns a missing field into null instead of "".
        return json.optString(name, null);
    }

    public boolean getBoolean(String name) {
        // false when the field is missing.
        return json.optBoolean(name);
    }

    /**
     * @return the block's items, each with the block's payload
     */
    public List<VerticalItemData> getItems() {
        List<VerticalItemData> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        // The null check gives an empty list for a block without items. A new list is built on
        // every call.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each item gets the block's own data object, not a copy.
            items.add(new VerticalItemData(array.optJSONObject(i), data));
        }
        return items;
    }
}
