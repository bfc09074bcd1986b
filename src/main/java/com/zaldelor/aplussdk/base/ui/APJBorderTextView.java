/*
 * Builds a rounded-rectangle GradientDrawable from the view's attributes, namely corner radius,
 * border width and color, fill color and a fill-alpha factor, and sets it as the background. The
 * fill always passes through setInnerColor, which rescales its alpha by innerAlpha, so later color
 * changes keep the same factor. The drawable is held in a field, so setInnerColor changes the fill
 * in place without replacing the background.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;

/**
 * A TextView drawn on a rounded rect with a border; inner_alpha scales the fill's alpha.
 */
public class APJBorderTextView extends TextView {

    private final GradientDrawable background = new GradientDrawable();
    /**
     * Multiplies the alpha of each fill color; the default of 1 leaves colors as given.
     */
    private final float innerAlpha;

    public APJBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        int borderColor = a.getColor(R.styleable.BorderTextView_border_color, Color.TRANSPARENT);
        int borderWidth = a.getDimensionPixelSize(R.styleable.BorderTextView_border_width, 0);
        float cornerRadius = a.getDimension(R.styleable.BorderTextView_corner_radius, 0);
        innerAlpha = a.getFloat(R.styleable.BorderTextView_inner_alpha, 1f);
        int innerColor = a.getColor(R.styleable.BorderTextView_inner_color, Color.TRANSPARENT);
        a.recycle();

        background.setCornerRadius(cornerRadius);
        background.setStroke(borderWidth, borderColor);
        // Goes through setInnerColor rather than setColor so that the inner_alpha factor also
        // applies to the initial fill.
        setInnerColor(innerColor);
        setBackground(background);
    }

    public void setInnerColor(int color) {
        // Example: an opaque color with innerAlpha 0.5 gives round(255 * 0.5) = 128 (0x80), so
        // 0xFF336699 becomes 0x80336699.
        int alpha = Math.round(Color.alpha(color) * innerAlpha);
        // The mask keeps the red, green and blue bits, and the shift places the new alpha in the
        // top byte.
        background.setColor((color & 0x00FFFFFF) | (alpha << 24));
    }
}
