/*
 * Draws and drives a sliding toggle switch for an owning View, which forwards layout, drawing and
 * touch events to it. setBounds places a rounded track and a square thumb. onTouch drags the
 * thumb, then on release picks the new state from fling speed, drop position or a tap. setChecked
 * reports the state to an owner that implements OnCheckListener and animates the thumb to the
 * matching end. onDraw blends the track color between the unchecked and checked colors by thumb
 * position. init must run first.
 */
package com.valranex.app.widget.text;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import cc.emu.res.R;

import com.valranex.app.k.Dimens;
import com.valranex.app.k.AnimatorUtil;

public class CheckDrawer {

    Paint paint;
    RectF trackRect;
    RectF thumbRect;
    /**
     * onDraw recomputes this from the thumb position, so values set elsewhere last only until the
     * next draw.
     */
    int currentColor;

    int checkedColor;
    int uncheckedColor;
    int thumbColor;
    /**
     * Equals the thumb's height from setBounds; the square thumb is drawn with half-height
     * corners, which makes it a circle.
     */
    float thumbSize;
    /**
     * Extra width added to the thumb on ACTION_DOWN; it is also the distance from the end at which
     * the animation pins the thumb's edge.
     */
    float thumbMargin;
    /**
     * Distance the thumb's left edge can travel, maxX - thumbSize - minX; used as the divisor for
     * color blending.
     */
    float travelRange;


    float minX;
    float maxX;

    private static final int PADDING = 4;

    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * x of the previous touch event; ACTION_MOVE drags by the difference from it.
     */
    private int lastX;

    protected boolean hasBounds;
    protected ValueAnimator animator;

    /**
     * Returns this so construction can be chained; checkedColor reuses the red resource that
     * currentColor starts with.
     */
    public CheckDrawer init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
        thumbRect = new RectF();
        currentColor = context.getResources().getColor(R.color.color_red);
        uncheckedColor = context.getResources().getColor(R.color.color_dlg_check_normal);
        checkedColor = currentColor;
        thumbColor = context.getResources().getColor(R.color.color_common_white);

        thumbMargin = Dimens.instance.dp(7.5f);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        return this;
    }

    /**
     * The owner is notified before the animation, even when animateThumb returns early because no
     * bounds exist yet. Checked animates the left edge toward maxX - thumbSize; unchecked animates
     * the right edge toward minX + thumbSize.
     */
    public void setChecked(View owner, boolean checked) {
        float start;
        float end;
        if (checked) {
            start = thumbRect.left;
            end = maxX - thumbSize;
        } else {
            start = thumbRect.right;
            end = minX + thumbSize;
        }
        if (owner instanceof OnCheckListener) {
            ((OnCheckListener) owner).onCheckChanged(owner, checked);
        }
        animateThumb(owner, start, end, checked);
    }

    private void animateThumb(final View owner, float start, float end, final boolean checked) {
        if (!hasBounds) {
            return;
        }
        // Cancelling first stops two animators from moving the thumb at once when the state flips
        // quickly.
        cancelAnimation();
        animator = new ValueAnimator();
        animator.setFloatValues(start, end);
        animator.setDuration(100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = Float.parseFloat(animator.getAnimatedValue().toString());
                if (checked) {
                    thumbRect.offsetTo(value, thumbRect.top);
                    // Near the end, the right edge is pinned to maxX. This trims any width added
                    // on ACTION_DOWN: at the final left of maxX - thumbSize, the thumb is exactly
                    // thumbSize wide again.
                    if (thumbRect.left >= maxX - thumbSize - thumbMargin) {
                        thumbRect.right = maxX;
                    }
                } else {
                    float size = thumbRect.width();
                    // Offsetting by value minus the width keeps the right edge on the animated
                    // value.
                    thumbRect.offsetTo(value - size, thumbRect.top);
                    if (thumbRect.right <= minX + thumbSize + thumbMargin) {
                        thumbRect.left = minX;
                    }
                }
                owner.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (checked) {
                    currentColor = checkedColor;
                } else {
                    currentColor = uncheckedColor;
                }
                owner.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    protected void cancelAnimation() {
        AnimatorUtil.cancel(animator);
        animator = null;
    }

    /**
     * Example from CheckView at 100x50: bounds (1, 1, 99, 49) give a thumb top of 5 and bottom of
     * 45, thumbSize 40, minX 5, maxX 95, the thumb at 5..45, and travelRange 50. With initChecked
     * it shifts by 95 - 45 = 50, to 55..95.
     */
    public void setBounds(int left, int top, int right, int bottom, boolean initChecked) {
        hasBounds = true;
        trackRect.left = left;
        trackRect.top = top;
        trackRect.right = right;
        trackRect.bottom = bottom;

        thumbRect.top = top + PADDING;
        thumbRect.bottom = bottom - PADDING;

        minX = left + PADDING;
        maxX = right - PADDING;
        thumbSize = thumbRect.height();
        thumbRect.left = minX;
        thumbRect.right = thumbRect.left + thumbRect.height();
        currentColor = uncheckedColor;
        if (initChecked) {
            currentColor = checkedColor;
            thumbRect.offset(maxX - thumbRect.right, 0);
        }
        travelRange = maxX - thumbSize - minX;
    }

    public void onDraw(Canvas canvas) {
        try {
            // offset / travelRange runs from 0 at minX to 1 at the far end; with travelRange 50
            // and the thumb's left edge at 30, each channel lies halfway between the two colors.
            float offset = thumbRect.left - minX;
            int r = (int) (Color.red(uncheckedColor) + (Color.red(checkedColor)
                    - Color.red(uncheckedColor)) * offset / travelRange);
            int g = (int) (Color.green(uncheckedColor) + (Color.green(checkedColor)
                    - Color.green(uncheckedColor)) * offset / travelRange);
            int b = (int) (Color.blue(uncheckedColor) + (Color.blue(checkedColor)
                    - Color.blue(uncheckedColor)) * offset / travelRange);
            currentColor = Color.argb(255, r, g, b);
            paint.setColor(currentColor);
            canvas.drawRoundRect(trackRect, trackRect.height() / 2, trackRect.height() / 2, paint);
            paint.setColor(thumbColor);
            canvas.drawRoundRect(thumbRect, thumbRect.height() / 2, thumbRect.height() / 2, paint);
        } catch (Exception ignored) {

        }
    }

    /**
     * The velocity tracker is created on ACTION_DOWN, so each gesture must start with one before
     * later events reach addMovement.
     */
    public void onTouch(MotionEvent event, View view, boolean checked) {
        int action = event.getAction();
        int x = (int) event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pressing stretches the thumb by thumbMargin toward the side it would move to;
                // the release animation shrinks it back.
                if (checked) {
                    thumbRect.left -= thumbMargin;
                } else {
                    thumbRect.right += thumbMargin;
                }
                initVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                thumbRect.offset(x - lastX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean check = checked;
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity. A fling faster
                // than minFlingVelocity sets the state by direction: rightward checks, leftward
                // unchecks.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    check = xVelocity > 0;
                } else {
                    // Otherwise, if the view no longer reports pressed, the thumb's center
                    // compared with half the track width decides; if it is still pressed, the
                    // touch counts as a tap and toggles.
                    if (!view.isPressed()) {
                        if (checked && thumbRect.centerX() < trackRect.width() / 2) {
                            check = false;
                        } else if (!checked && thumbRect.centerX() > trackRect.width() / 2) {
                            check = true;
                        }
                    } else {
                        check = !checked;
                    }
                }
                setChecked(view, check);
                break;
        }
        velocityTracker.addMovement(event);
        // Clamping after every event keeps drags and the press stretch inside minX..maxX.
        if (thumbRect.left < minX) {
            thumbRect.offset(minX - thumbRect.left, 0);
        } else if (thumbRect.right > maxX) {
            thumbRect.offset(maxX - thumbRect.right, 0);
        }
        lastX = x;
        view.invalidate();
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Cancels any running animation and returns the tracker to its pool; the next ACTION_DOWN
     * obtains a new one.
     */
    public void onDestroy() {
        cancelAnimation();
        recycleVelocityTracker();
    }

    public interface OnCheckListener {
        void onCheckChanged(View owner, boolean checked);
    }
}
