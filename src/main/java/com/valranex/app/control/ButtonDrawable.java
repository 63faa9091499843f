/*
 * Draws a button as two layers, a background loaded from resources and a caller-supplied icon on
 * top of it. The reported size is the background's intrinsic size. When the bounds change, the
 * icon is scaled by the same ratio the background is stretched and centred in the bounds. Colour
 * filters are applied to both layers together.
 */
package com.valranex.app.control;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cc.emu.app.R;
import com.valranex.app.EmuApplication;

public class ButtonDrawable extends ColorDrawable {
	public ButtonDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
		// mutate() gives this instance its own drawable state, so colour filters set here do not
		// change other drawables loaded from the same resource.
		baseDrawable = EmuApplication.instance.getResources()
							.getDrawable(R.drawable.icon_btn_bg).mutate();
	}
	
    @Override
	public void draw(Canvas canvas) {
		baseDrawable.draw(canvas);
		iconDrawable.draw(canvas);
	}
	
    @Override
	protected void onBoundsChange(Rect bounds) {
		baseDrawable.setBounds(bounds);
		int w = bounds.width();
		int h = bounds.height();
		// The icon keeps its size relative to the background. For example, with a background 100
		// wide, an icon 40 wide and bounds 200 wide, the icon becomes 80 wide and its left edge
		// sits at left + 100 - 40 = left + 60. The multiply comes before the divide so integer
		// division loses less precision.
		int iw = iconDrawable.getIntrinsicWidth() * w / getIntrinsicWidth();
		int ih = iconDrawable.getIntrinsicHeight() * h / getIntrinsicHeight();
		int ix = bounds.left + w/2 - iw/2;
		int iy = bounds.top + h/2 - ih/2;
		iconDrawable.setBounds(ix, iy, ix + iw, iy + ih);
	}
	
    @Override
	public int getIntrinsicWidth() {
		return baseDrawable.getIntrinsicWidth();
	}
	
    @Override
	public int getIntrinsicHeight() {
		return baseDrawable.getIntrinsicHeight();
	}
	
    @Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		baseDrawable.setColorFilter(color, mode);
		iconDrawable.setColorFilter(color, mode);
	}
	
    @Override
	public void clearColorFilter() {
		baseDrawable.clearColorFilter();
		iconDrawable.clearColorFilter();
	}
    
	private Drawable baseDrawable;
	private Drawable iconDrawable;
}
