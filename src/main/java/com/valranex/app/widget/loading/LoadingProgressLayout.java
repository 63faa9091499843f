/*
 * Adds a single text view in the constructor, before any children inflated from XML, and setPoint
 * replaces its text with the given string.
 */
package com.valranex.app.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 拷贝进度的百分比
 */
public class LoadingProgressLayout extends LinearLayout {

    private final TextView pointView;

    public LoadingProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointView = new TextView(context);
        addView(pointView);
    }

    public void setPoint(String point) {
        pointView.setText(point);
    }
}
