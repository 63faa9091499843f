/*
 * Darkens a drawable to show a pressed state, or clears the tint again.
 */
package com.valranex.app.k;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ShapeUtil {

    /**
     * Black at alpha 0x60, which is 96 out of 255, so it darkens without hiding the icon.
     */
    private static final int PRESSED_COLOR = 0x60000000;

    /**
     * clear 为 false 时给按下的按键加上暗色
     */
    public static void setPressed(Drawable drawable, boolean clear) {
        if (clear) {
            drawable.clearColorFilter();
        } else {
            // SRC_ATOP paints only where the drawable is already opaque, so transparent areas stay
            // transparent.
            drawable.setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
