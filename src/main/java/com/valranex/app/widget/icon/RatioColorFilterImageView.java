/*
 * Extends the ratio-sized image view so its drawable is tinted while the view is pressed and
 * untinted otherwise. Each drawable-state refresh re-checks the pressed flag, then sets or clears
 * a SRC_ATOP color filter on the current drawable.
 */
package com.valranex.app.widget.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import cc.emu.res.R;

public class RatioColorFilterImageView extends RatioImageView {

	protected boolean colorFilterEnabled = true;
	/**
	 * 48 * 0x1000000 is 0x30000000, which is alpha 48 out of 255 with zero RGB, a translucent
	 * black; the XML constructor can override it through the styleable color attribute.
	 */
	protected int pressedColor = 48 * 0x1000000;

	public RatioColorFilterImageView(Context context) {
		super(context);
	}

	public RatioColorFilterImageView(Context context, int ratio_x, int ratio_y) {
		super(context, ratio_x, ratio_y);
	}

	public RatioColorFilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioColorFilterImageView);
		pressedColor = a.getInt(R.styleable.RatioColorFilterImageView_RatioColorFilterImageView_color, pressedColor);
		a.recycle();
	}

	public boolean isColorFilterEnabled() {
		return colorFilterEnabled;
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		if (isColorFilterEnabled()) {
			applyPressedFilter();
		}
	}

	protected void applyPressedFilter() {

		if (getDrawable() == null)
			return;

		if (isPressed()) {
			// SRC_ATOP paints the color only over the drawable's opaque pixels, so transparent
			// areas stay clear.
			getDrawable().setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			getDrawable().clearColorFilter();
		}
	}
}
