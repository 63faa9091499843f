/*
 * An ImageView that can force its height or width to follow a ratio_x:ratio_y aspect ratio during
 * measurement. The ratio comes from a constructor, the styleable X and Y attributes, or the
 * setters; if either part is not above zero, measuring is left to ImageView. The image setters and
 * onDraw catch and drop exceptions thrown by ImageView, so callers never see them.
 */
package com.valranex.app.widget.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cc.emu.res.R;

public class RatioImageView extends ImageView {
	/**
	 * -1 marks the ratio as unset; onMeasure applies a ratio only when both parts are above zero.
	 */
	protected int ratio_x = -1;
	protected int ratio_y = -1;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, int ratio_x, int ratio_y) {
		super(context);
		this.ratio_x = ratio_x;
		this.ratio_y = ratio_y;
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		ratio_x = a.getInt(R.styleable.RatioImageView_RatioImageView_X, -1);
		ratio_y = a.getInt(R.styleable.RatioImageView_RatioImageView_Y, -1);
		a.recycle();
	}

	/**
	 * Only stores the values; they take effect on the next measure pass, which this method does
	 * not request.
	 */
	public void setRatio(int ratio_x, int ratio_y) {
		this.ratio_x = ratio_x;
		this.ratio_y = ratio_y;
	}

	public void setImageBitmap(Bitmap bmp, String tag) {
		try {
			super.setImageBitmap(bmp);
		} catch (Exception e) {
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		try {
			super.setImageDrawable(drawable);
		} catch (Exception e) {
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		try {
			super.setImageURI(uri);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		if (ratio_y > 0 && ratio_x > 0) {
			// Width wins when both specs are EXACTLY. With 16:9 and an exact width of 320,
			// computeHeight gives 320 * 9 / 16 = 180, passed on as an exact height.
			if (widthMode == View.MeasureSpec.EXACTLY) {
                int tHeight = computeHeight(width);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(tHeight, View.MeasureSpec.EXACTLY);
			} else if (heightMode == View.MeasureSpec.EXACTLY) {
                int tWidth = computeWidth(height);
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(tWidth, View.MeasureSpec.EXACTLY);
			} else {
                int tHeight = computeHeight(width);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(tHeight, View.MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected int computeWidth(int height) {
		return height * ratio_x / ratio_y;
	}

	protected int computeHeight(int width) {
		// Integer math truncates: a width of 100 at 16:9 gives 900 / 16 = 56.
		return width * ratio_y / ratio_x;
	}

	public int getRatio_x() {
		return ratio_x;
	}

	public int getRatio_y() {
		return ratio_y;
	}

	public void setRatio_x(int ratio_x) {
		this.ratio_x = ratio_x;
	}

	public void setRatio_y(int ratio_y) {
		this.ratio_y = ratio_y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}
	}
}
