/*
 * Builds solid-colour GradientDrawables whose corners are rounded or square one by one.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorChanger {

    /**
     * @return a drawable of the colour with the radius on the enabled corners
     */
    public static Drawable buildRoundedDrawable(Context context, float radius, int color,
                                                boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes eight radii, an x and a y value for each corner.
        drawable.setCornerRadii(cornerRadii(radius, topLeft, topRight, bottomLeft, bottomRight));
        return drawable;
    }

    /**
     * @return x and y radii of the top left, top right, bottom right and bottom left corners
     */
    public static float[] cornerRadii(float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        float tl = topLeft ? radius : 0;
        float tr = topRight ? radius : 0;
        float br = bottomRight ? radius : 0;
        float bl = bottomLeft ? radius : 0;
        // The order runs clockwise from top left, so it differs from the argument order, which
        // puts bottomLeft before bottomRight. Example: radius 8 with only topLeft and bottomRight
        // gives {8,8,0,0,8,8,0,0}.
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
}
