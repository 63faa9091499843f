/*
 * Wraps one drawable as the only layer and paints its label over it in bold, centred white text.
 * Text size is recomputed whenever the bounds change. Colour filters go to the image layer alone,
 * so a tint leaves the label white.
 */
package com.valranex.app.widget.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * 只有图形的按键：在图形上写上它的名字
 */
public class LabelDrawable extends LayerDrawable {

	private final String label;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelDrawable(Drawable drawable, String label) {
		super(new Drawable[]{drawable});
		this.label = label;
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// half the height, narrower where the word is long
		paint.setTextSize(bounds.height() / 2f);
		// Example: bounds 100 wide and 60 high give size 30; if the label measures 150 at that
		// size, 30 × 100 × 0.9 / 150 = 18 is smaller and wins, so the text spans 90% of the width.
		paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * bounds.width() * 0.9f / paint.measureText(label)));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		// Ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline below centre; ascent -24 and descent 6 put it 9 px down, which centres the
		// glyphs.
		canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
	}

	// ButtonDrawable tints its parts in this form: the pressed look goes on to the image
	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		getDrawable(0).setColorFilter(color, mode);
	}

	@Override
	public void clearColorFilter() {
		getDrawable(0).clearColorFilter();
	}
}
