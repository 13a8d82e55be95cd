/*
 * Theme values for the cells: the system's default typeface for a style, and one fixed theme
 * colour.
 */
package com.mirabex.tunekast3.ui;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Fonts and colours of the app's theme.
 */
public class UiManager {

    private static final int THEME_COLOR = 0xFF1565C0;

    public Typeface getCustomFont(int style) {
        return Typeface.defaultFromStyle(style);
    }

    /**
     * @param percent opacity, 0 to 100
     * @return the theme colour at that opacity
     */
    public int asColor(int percent) {
        // Keeps the colour's RGB bits and puts percent times 2.55, rounded, into the alpha byte.
        // 50 gives 128 (0x80) and 100 gives 255; percent must stay within 0 to 100 for the alpha
        // to fit in a byte.
        return (THEME_COLOR & 0x00FFFFFF) | (Math.round(percent * 2.55f) << 24);
    }

    public int getThemeColor() {
        return THEME_COLOR;
    }
}
