/*
 * A set of small static view and animation helpers.
 */
package com.valranex.app.k;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

public class AnimatorUtil {

    /**
     * Returns the given context unchanged.
     */
    public static Context resolveContext(Context context) {
        return context;
    }

    public static View inflate(Context context, int layoutId) {
        // Inflating with a null parent means the layout's root layout_ attributes are not applied
        // until the view is added to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static boolean isFinishing(Context context) {
        // Only an Activity can be finishing; any other context gives false.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public static void setSpan(SpannableStringBuilder builder, Object span, int start, int end) {
        // Exclusive on both ends, so text inserted exactly at the start or end does not extend the
        // span.
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A null animator is ignored.
     */
    public static void cancel(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }
}
