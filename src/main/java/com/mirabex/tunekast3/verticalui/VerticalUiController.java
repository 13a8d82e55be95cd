/*
 * Shared helper for all home screen cells of one MainActivity, giving them the activity, dimension
 * lookups, theme values and one image cache. checkAndLoadImage shows an image from that cache when
 * the same logical name and md5 were loaded before. Otherwise it loads the URL into the view with
 * Glide and, if asked, keeps a copy in the cache.
 */
package com.mirabex.tunekast3.verticalui;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.UiManager;

/**
 * What the home screen cells share: the activity, dimensions, theme and loaded images.
 */
public class VerticalUiController {

    private final MainActivity mainActivity;

    private final Calculations calculations = new Calculations();

    private final UiManager uiManager = new UiManager();

    /**
     * sizeOf is not overridden, so 32 counts entries: at most 32 bitmaps, with the least recently
     * used dropped first.
     */
    private final LruCache<String, Bitmap> carouselMasterAtlasCache = new LruCache<>(32);

    public VerticalUiController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public Calculations getCalculations() {
        return calculations;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    /**
     * @return loaded images by logical name and md5
     */
    public LruCache<String, Bitmap> getCarouselMasterAtlasCache() {
        return carouselMasterAtlasCache;
    }

    /**
     * Shows the cached image when its md5 matches, else loads the url into the view
     * and, with keepInCache, caches it.
     */
    public void checkAndLoadImage(String logicalName, String url, String md5, ImageView imageView,
                                  final LruCache<String, Bitmap> cache, Object unusedPlaceholder, Object unusedListener,
                                  final boolean keepInCache) {
        // The md5 is part of the key, so a new md5 for the same name misses and loads again: name
        // station_logo with md5 abc gives "station_logo/abc". A null md5 gives
        // "station_logo/null".
        final String key = logicalName + "/" + md5;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        Glide.with(imageView).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // super shows the bitmap in the view first.
                super.onResourceReady(resource, transition);
                // Glide reuses its bitmaps: the cache keeps a copy
                if (keepInCache) {
                    // Stores an immutable copy in the bitmap's own config.
                    cache.put(key, resource.copy(resource.getConfig(), false));
                }
            }
        });
    }

    /**
     * Resolves dimension resources through the activity. dimen gives pixels as a float;
     * dimenInPixels gives a whole-pixel size.
     */
    public class Calculations {

        public float dimen(int id) {
            return mainActivity.getResources().getDimension(id);
        }

        public int dimenInPixels(int id) {
            return mainActivity.getResources().getDimensionPixelSize(id);
        }
    }
}
