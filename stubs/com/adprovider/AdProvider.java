package com.adprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network (ad services are not rebuilt): a request for a place name gets no fill,
 * unless setVideoAd gave that place a video ad URL. Only tests and tries call setVideoAd.
 */
public class AdProvider {

    private static final Map<String, String> videoAds = new HashMap<>();

    public static void setVideoAd(String placeName, String videoUrl) {
        videoAds.put(placeName, videoUrl);
    }

    /**
     * @return the video ad URL for the place, or null for no fill
     */
    public static String requestVideoAd(String placeName) {
        return videoAds.get(placeName);
    }
}
