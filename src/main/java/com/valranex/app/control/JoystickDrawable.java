/*
 * Renders a virtual joystick as a base ring and a knob, and turns touch positions into one of
 * eight directions passed to EmuApplication.onInputDirection. onBoundsChange sets the resting
 * layout and the radius. press recentres the whole joystick on the finger and builds a circular
 * touch region. moveKnob and handleTouch measure the angle from the centre, move the knob (clamped
 * to the circle edge outside the region) and pick a 45° sector. reset clears the active flag and
 * restores the resting layout. The methods share baseBounds, knobBounds, the centre, r,
 * touchRegion and active.
 */
package com.valranex.app.control;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cc.emu.app.R;
import com.valranex.app.EmuApplication;
import com.valranex.app.k.InputDirection;

public class JoystickDrawable extends ColorDrawable {
	public JoystickDrawable() {
		baseDrawable = EmuApplication.instance.getResources()
							.getDrawable(R.drawable.icon_control_bg).mutate();
		knobDrawable = EmuApplication.instance.getResources()
							.getDrawable(R.drawable.icon_control).mutate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// press, moveKnob and handleTouch only change the Rect fields, so the bounds are pushed to
		// the child drawables on every draw.
		baseDrawable.setBounds(baseBounds);
		baseDrawable.draw(canvas);
		knobDrawable.setBounds(knobBounds);
		knobDrawable.draw(canvas);
	}
	
    @Override
	protected void onBoundsChange(Rect bounds) {
		// The rest bounds are kept so that reset can replay this layout after a drag.
		this.bounds = bounds;
		baseBounds.set(bounds);
		int w = bounds.width();
		int h = bounds.height();
		// The knob is scaled and centred the same way ButtonDrawable scales its icon.
		int kw = knobDrawable.getIntrinsicWidth() * w / getIntrinsicWidth();
		int kh = knobDrawable.getIntrinsicHeight() * h / getIntrinsicHeight();
		int kx = bounds.left + w/2 - kw/2;
		int ky = bounds.top + h/2 - kh/2;
		knobBounds.set(kx, ky, kx + kw, ky + kh);
		// r is half the width only; it is both the touch circle radius and the distance the knob
		// is clamped to.
		r = w / 2.0f;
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
		knobDrawable.setColorFilter(color, mode);
	}
	
    @Override
	public void clearColorFilter() {
		baseDrawable.clearColorFilter();
		knobDrawable.clearColorFilter();
	}

	/**
	 * A press is ignored and returns false while the joystick is already active, until reset.
	 * Otherwise the base and knob are centred on (x, y), and that point becomes the centre for
	 * later angle calculations.
	 */
	public boolean press(int x, int y) {
		if (active)
			return false;
		centerX = x;
		centerY = y;
		int bxd = x - baseBounds.width()/2;
		int byd = y - baseBounds.height()/2;
		baseBounds.offsetTo(bxd, byd);
		int kxd = x - knobBounds.width()/2;
		int kyd = y - knobBounds.height()/2;
		knobBounds.offsetTo(kxd, kyd);
		touchPath.reset();
		touchPath.addCircle(centerX, centerY, r, Path.Direction.CCW);
		// The circle is turned into a Region clipped to baseBounds, so touchRegion.contains tests
		// whether a point lies inside the ring.
		touchRegion.setPath(touchPath, new Region(baseBounds));
		active = true;
		return true;
	}
	
	/**
	 * Recomputes the layout from the stored rest bounds, which moves the base and knob back from
	 * wherever press left them.
	 */
	public void reset() {
		active = false;
		onBoundsChange(bounds);
	}
	
	public void moveKnob(int x, int y) {	
		
		int transformX = x - knobBounds.width()/2;
		int transformY = y - knobBounds.height()/2;
		float h = y - centerY;
		float w = x - centerX;	
		// A touch exactly on the centre has no direction. Returning here also avoids atan(0/0).
		if (w == 0 && h == 0) return;
		// atan gives -90..90°, and the quadrant branches below turn it into 0..360° measured
		// clockwise from the right, because screen y grows downward. Example: a finger 10 left of
		// and 10 above the centre gives w=-10, h=-10, atan(1)=45°, plus 180 in the third branch =
		// 225°, which is LEFT_TOP. When w is 0, h/w is ±infinity, so straight down gives 90° and
		// straight up gives -90+360 = 270°.
		double tan = Math.atan(h*1.0/w);
		double angle = 0;
		if (centerX <= x && centerY <= y) {
			angle = Math.toDegrees(tan);
		}
		else if (centerX > x && centerY <= y) {
			angle = Math.toDegrees(tan)+180;			
		}
		else if (centerX > x && centerY > y) {
			angle = Math.toDegrees(tan)+180;			
		}
		else {
			angle = Math.toDegrees(tan)+360;
		}

		double radians = Math.toRadians(angle);
		// Outside the ring the knob is placed on the circle edge at the same angle. For example,
		// with r=100 and angle 0 its centre lands at centerX+100, centerY.
		if (touchRegion.contains(x, y)) {
			knobBounds.offsetTo(transformX, transformY);
		}
		else {
			// outside the ring: clamp the knob to the circle edge
			int tx = (int) (centerX + r * Math.cos(radians));
			transformX = tx - knobBounds.width()/2;
			int ty = (int) (centerY + r * Math.sin(radians));
			transformY = ty - knobBounds.height()/2;
			knobBounds.offsetTo(transformX, transformY);
		}

		// Each direction covers a 45° sector centred on it, with edges at odd multiples of 22.5°.
		// Angles up to 22.5° or above 337.5°, including exactly 0, fall through to RIGHT.
		double degrees = angle % 360.0;
		if (degrees > SECTOR_HALF_ANGLE * 1 		// RIGHT_BOTTOM
			&& degrees <= SECTOR_HALF_ANGLE * 3) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT_BOTTOM, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 3	// BOTTOM
			&& degrees <= SECTOR_HALF_ANGLE * 5) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_BOTTOM, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 5	// LEFT_BOTTOM
			&& degrees <= SECTOR_HALF_ANGLE * 7) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT_BOTTOM, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 7	// LEFT
			&& degrees <= SECTOR_HALF_ANGLE * 9) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 9	// LEFT_TOP
			&& degrees <= SECTOR_HALF_ANGLE * 11) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT_TOP, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 11	// TOP
			&& degrees <= SECTOR_HALF_ANGLE * 13) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_TOP, false);
		}
		else if (degrees > SECTOR_HALF_ANGLE * 13	// RIGHT_TOP
			&& degrees <= SECTOR_HALF_ANGLE * 15) {
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT_TOP, false);
		}
		else if (degrees != Double.NaN) {			// RIGHT
			EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT, false);
		}
	}
	
	/**
	 * Acts when a drag continues on an active joystick or when the touch is inside the base.
	 * Unlike press, it keeps the base where it is and takes the centre from baseBounds. rePress
	 * rebuilds the touch circle and marks the joystick active. It returns true whenever the touch
	 * was handled, including a touch on the dead centre, and false otherwise.
	 */
	public boolean handleTouch(boolean move, int x, int y, boolean rePress) {
		if ((active && move) || baseBounds.contains(x, y)) {
			centerX = baseBounds.left + baseBounds.width()/2;
			centerY = baseBounds.top +  baseBounds.height()/2;
			if (rePress) {
				touchPath.reset();
				touchPath.addCircle(centerX, centerY, r, Path.Direction.CCW);
				touchRegion.setPath(touchPath, new Region(baseBounds));
				active = true;
			}
			float h = y - centerY;
			float w = x - centerX;	
			if (w == 0 && h == 0) return true;
			double tan = Math.atan(h*1.0/w);
			double angle = 0;
			if (centerX <= x && centerY <= y) {
				angle = Math.toDegrees(tan);
			}
			else if (centerX > x && centerY <= y) {
				angle = Math.toDegrees(tan)+180;			
			}
			else if (centerX > x && centerY > y) {
				angle = Math.toDegrees(tan)+180;			
			}
			else {
				angle = Math.toDegrees(tan)+360;
			}
			double radians = Math.toRadians(angle);
			
			// An inside touch keeps (x, y) as it is. An outside touch is replaced by the point on
			// the circle edge, so the single offset below covers both cases.
			if (touchRegion.contains(x, y)) {
				// inside the ring: the knob follows the finger
			}
			else {
				int tx = (int) (centerX + r * Math.cos(radians));
				int ty = (int) (centerY + r * Math.sin(radians));
				x = tx;
				y = ty;
			}
			int transformX = x - knobBounds.width()/2;
			int transformY = y - knobBounds.height()/2;
			knobBounds.offsetTo(transformX, transformY);
			// Same sector-to-direction mapping as moveKnob. The final else sends RIGHT for angles
			// up to 22.5° and above 337.5°.
			double degrees = angle % 360.0;
			
			
			
			if (degrees > SECTOR_HALF_ANGLE * 1 		// RIGHT_BOTTOM
				&& degrees <= SECTOR_HALF_ANGLE * 3) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT_BOTTOM, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 3	// BOTTOM
				&& degrees <= SECTOR_HALF_ANGLE * 5) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_BOTTOM, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 5	// LEFT_BOTTOM
				&& degrees <= SECTOR_HALF_ANGLE * 7) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT_BOTTOM, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 7	// LEFT
				&& degrees <= SECTOR_HALF_ANGLE * 9) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 9	// LEFT_TOP
				&& degrees <= SECTOR_HALF_ANGLE * 11) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_LEFT_TOP, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 11	// TOP
				&& degrees <= SECTOR_HALF_ANGLE * 13) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_TOP, false);
			}
			else if (degrees > SECTOR_HALF_ANGLE * 13	// RIGHT_TOP
				&& degrees <= SECTOR_HALF_ANGLE * 15) {
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT_TOP, false);
			}
			else {										// RIGHT
				EmuApplication.instance.onInputDirection(InputDirection.INPUT_RIGHT, false);
			}
						
			return true;
		}
		return false;
	}
	/**
	 * Eight sectors of 45° each, so the sector edges are at odd multiples of this value.
	 */
	protected static final float SECTOR_HALF_ANGLE = 22.5f;
	private Drawable baseDrawable;
	private Drawable knobDrawable;
	private Rect baseBounds = new Rect();
	private Rect knobBounds = new Rect();
	private Rect bounds = new Rect();
	/**
	 * Set by press or a handleTouch rePress, and cleared only by reset.
	 */
	protected boolean active;
	private float r;
	protected int centerX, centerY;
	/**
	 * The circle of radius r around the current centre, rebuilt on every press or rePress.
	 */
	protected Region touchRegion = new Region();
	protected Path touchPath = new Path();
}
