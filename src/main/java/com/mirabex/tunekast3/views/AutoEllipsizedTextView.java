/*
 * Limits the line count to the number of whole lines that fit inside the padding, so the end
 * ellipsis set in the constructor cuts the text at the last visible line.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ellipsizes at the end to the lines that fit its height.
 */
public class AutoEllipsizedTextView extends TextView {

    public AutoEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division drops a partial line: height 100, padding 10 and 10, line height 24
        // gives 80 / 24 = 3 lines. The floor of 1 covers views shorter than one line.
        int lines = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / getLineHeight());
        if (lines != getMaxLines()) {
            setMaxLines(lines);
        }
    }
}
