/*
 * Draws the image clipped to a rounded rectangle the full size of the view, and each corner can be
 * rounded or left square. The setters store the radius and the corner flags, then invalidate.
 * onDraw rebuilds the clip path from them on every draw.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirabex.tunekast3.activities.utils.ColorChanger;

/**
 * ImageView drawn clipped to its rounded corners.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    /**
     * With the default of 0 nothing is rounded until setRadius is called.
     */
    private float radius = 0;
    private boolean topLeft = true;
    private boolean topRight = true;
    private boolean bottomLeft = true;
    private boolean bottomRight = true;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setCornersEnabled(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The path is rebuilt on every draw, so size changes and setter changes both take effect.
        // With a radii array, addRoundRect reads an x and a y radius for each corner, starting at
        // top-left and going clockwise.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                ColorChanger.cornerRadii(radius, topLeft, topRight, bottomLeft, bottomRight), Path.Direction.CW);
        // The clip has to come before super.onDraw because a clip affects only later drawing.
        // Padding is not subtracted, so the rounding follows the view bounds.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
