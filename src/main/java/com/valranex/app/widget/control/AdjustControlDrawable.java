/*
 * Draws the panel for resizing controls: reset and save buttons side by side, a slider bar whose
 * indicator shows ControlLocation's scale, an icon below it and an AdjustNoticeDrawable beneath
 * that. onBoundsChange stacks these top to bottom, and draw places the indicator from the current
 * scale on every pass. onTouch turns touches into presses or drags: reset calls
 * ControlLocation.reset, save shows the notice and ends editing, and dragging sets the scale
 * through updateAdjustFromX, which redraws.
 */
package com.valranex.app.widget.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import cc.emu.app.res.IconResources;
import cc.emu.app.res.StringResources;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.k.Dimens;
import com.valranex.app.k.ShapeUtil;
import com.valranex.app.widget.icon.LabelDrawable;

public class AdjustControlDrawable extends ColorDrawable {

    private int gap = 0;
    private int topMargin = 0;
    private int noticeOffset = 0;
    private int progressWidth;
    private int indicatorWidth = 0;
    /**
     * Distance the indicator's left edge can travel across the bar; half of it lies on each side
     * of the center.
     */
    private int slideRange;

    /**
     * The WasPressed flags record what the last DOWN hit and decide onTouch's return value, while
     * the Pressed flags track whether that press still counts as the finger moves.
     */
    private boolean resetWasPressed;
    private boolean saveWasPressed;
    private boolean adjustWasPressed;
    private boolean resetPressed;
    private boolean savePressed;
    private boolean adjustPressed;

    private Drawable resetIcon;
    private Drawable saveIcon;
    private Drawable progressIcon;
    private Drawable indicatorIcon;
    private Drawable noticeIcon;

    private Rect progressRect = new Rect();
    private Rect indicatorRect = new Rect();

    private int centerX;
    private int centerY;
    private int progressBottom;

    private Rect touchRect = new Rect();
    private int noticeBottom;
    private AdjustNoticeDrawable noticeDrawable;


    public AdjustControlDrawable(Context context) {

        resetIcon = new LabelDrawable(context.getResources().getDrawable(IconResources.icon_reset), context.getString(StringResources.text_emu_adjust_reset));
        saveIcon = new LabelDrawable(context.getResources().getDrawable(IconResources.icon_save), context.getString(StringResources.text_emu_adjust_save));
        progressIcon = context.getResources().getDrawable(IconResources.icon_adjust_progress);
        indicatorIcon = context.getResources().getDrawable(IconResources.icon_adjust_indicator);
        noticeIcon = context.getResources().getDrawable(IconResources.icon_adjust_indicator_notice);

        gap = Dimens.instance.dp(20);
        topMargin = Dimens.instance.dp(15);
        noticeOffset = Dimens.instance.dp(27);
        progressWidth = progressIcon.getIntrinsicWidth();
        indicatorWidth = indicatorIcon.getIntrinsicWidth();
        slideRange = progressWidth - indicatorWidth;

        noticeDrawable = new AdjustNoticeDrawable(context);
        noticeDrawable.setCallback(getCallback());
    }


    @Override
    protected void onBoundsChange(Rect bounds) {

        // Centers both buttons plus the gap between them: with a width of 500, icons 100 wide and
        // a gap of 40, reset spans 130 to 230 and save 270 to 370.
        int l = (bounds.width() - resetIcon.getIntrinsicWidth() - saveIcon.getIntrinsicWidth() - gap) / 2;
        int t = topMargin;
        int r = l + resetIcon.getIntrinsicWidth();
        int b = t + resetIcon.getIntrinsicHeight();
        resetIcon.setBounds(l, t, r, b);

        l = r + gap;
        t = topMargin;
        r = l + saveIcon.getIntrinsicWidth();
        b = t + saveIcon.getIntrinsicHeight();
        saveIcon.setBounds(l, t, r, b);

        l = (getBounds().width() - progressIcon.getIntrinsicWidth()) / 2;
        // b still holds the save button's bottom here, so the bar sits noticeOffset below the
        // buttons.
        t = b + noticeOffset;
        r = l + progressIcon.getIntrinsicWidth();
        b = t + progressIcon.getIntrinsicHeight();
        progressBottom = b;

        centerX = l + (r - l) / 2;
        centerY = t + (b - t) / 2;

        progressRect.set(l, t, r, b);

        // only the indicator's width and vertical place count here, draw() moves it horizontally
        int iT = centerY - indicatorIcon.getIntrinsicHeight() / 2;
        int iL = saveIcon.getBounds().left;
        int iR = iL + indicatorWidth;
        int iB = iT + indicatorIcon.getIntrinsicHeight();

        indicatorRect.set(iL, iT, iR, iB);

        // The drag area spans the bar's full width but only the indicator's height.
        touchRect.left = progressRect.left;
        touchRect.top = indicatorRect.top;
        touchRect.right = progressRect.right;
        touchRect.bottom = indicatorRect.bottom;

        int iw = noticeIcon.getIntrinsicWidth();

        l = bounds.left + (bounds.width() - iw) / 2;
        t = progressBottom + Dimens.instance.dp(14);
        r = l + noticeIcon.getIntrinsicWidth();
        b = noticeBottom = t + noticeIcon.getIntrinsicHeight();

        noticeIcon.setBounds(l, t, r, b);

        l = bounds.left + (bounds.width() - noticeDrawable.getIntrinsicWidth()) / 2;
        t = noticeBottom + Dimens.instance.dp(22);
        r = l + noticeDrawable.getIntrinsicWidth();
        b = t + noticeDrawable.getIntrinsicHeight();

        noticeDrawable.setBounds(l, t, r, b);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        ShapeUtil.setPressed(resetIcon, !resetPressed);
        ShapeUtil.setPressed(saveIcon, !savePressed);

        resetIcon.draw(canvas);
        saveIcon.draw(canvas);

        progressIcon.setBounds(progressRect);
        progressIcon.draw(canvas);
        noticeIcon.draw(canvas);

        noticeDrawable.draw(canvas);

        int currentScale = ControlLocation.instance.getScale();

        int l = 0;

        if (currentScale > ControlLocation.DEFAULT_SCALE) {
            // The indicator's center moves slideRange / 2 per 25 scale steps away from centerX;
            // with slideRange 200 and a scale of DEFAULT_SCALE + 25 it shifts 100 to the right, so
            // its right edge meets the bar's right end.
            l = centerX - indicatorWidth / 2 + slideRange / 2 * (currentScale - ControlLocation.DEFAULT_SCALE) / 25;
        } else {
            l = centerX - indicatorWidth / 2 + slideRange / 2 * (currentScale - ControlLocation.DEFAULT_SCALE) / 25;
        }


        indicatorRect.offsetTo(l, indicatorRect.top);
        indicatorIcon.setBounds(indicatorRect);
        indicatorIcon.draw(canvas);

        canvas.restore();
    }


    public boolean onTouch(int action, int x, int y) {
        // While the notice is visible its onTouch returns true for every event, so the buttons and
        // the slider get no input until it is closed.
        if (isAdjustVisible()) {
            if (noticeDrawable.onTouch(action, x, y)) {
                return true;
            }
        }
        boolean isResetHit = resetIcon.getBounds().contains(x,y);
        boolean isSaveHit = saveIcon.getBounds().contains(x,y);
        boolean isAdjustHit = touchRect.contains(x,y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A DOWN starts a press on whatever it hits; if areas overlap, MOVE and UP handle
                // them in the order reset, save, adjust.
                resetPressed = isResetHit;
                resetWasPressed = resetPressed;

                savePressed = isSaveHit;
                saveWasPressed = savePressed;

                adjustPressed = isAdjustHit;
                adjustWasPressed = adjustPressed;

                if (adjustPressed) {
                    updateAdjustFromX(x, y);
                }
                // a press goes on with the move handling
            case MotionEvent.ACTION_MOVE:
                // Sliding off a button drops its press for good; moving back over it does not
                // restore it.
                if (resetPressed) {
                    if (!isResetHit) {
                        resetPressed = false;
                    }
                }
                else if (savePressed) {
                    if (!isSaveHit) {
                        savePressed = false;
                    }
                }
                else if (adjustPressed) {
                     updateAdjustFromX(x, y);
                }



                break;
            case MotionEvent.ACTION_UP:
                if (resetPressed) {
                    ControlLocation.instance.reset();
                } else if (savePressed) {
                    noticeDrawable.setVisible(true, false);
                    ControlLocation.instance.setEditing(false);
                } else if (adjustPressed) {
                    updateAdjustFromX(x, y);
                }
            // UP falls through here, so all press states clear after its action runs;
            // resetWasPressed and saveWasPressed stay set until the next DOWN.
            case MotionEvent.ACTION_CANCEL:
                resetPressed = false;
                savePressed = false;
                adjustPressed = false;
                adjustWasPressed = false;
                break;
        }
        // Reports whether the last DOWN hit a control; for a slider gesture this turns false once
        // UP or CANCEL clears adjustWasPressed.
        return resetWasPressed || saveWasPressed || adjustWasPressed;
    }

    // maps the horizontal offset from the center to a scale between 75 and 125
    private void updateAdjustFromX(int x, int y) {

        int currentScale;

        if (x > centerX) {
            // The offset is clamped to half the range and scaled to 25 steps: with centerX 300 and
            // slideRange 200, x = 350 gives 50 * 50 / 200 = 12, so DEFAULT_SCALE + 12, and any x
            // past 400 gives DEFAULT_SCALE + 25.
            currentScale = Math.min(x - centerX,slideRange / 2) * 25 * 2 / slideRange + ControlLocation.DEFAULT_SCALE;
            ControlLocation.instance.setScale(currentScale);
        } else {
            // At or left of the center the step is negative; x = 250 gives -2500 / 200, which Java
            // truncates to -12, and x equal to centerX gives the default scale.
            currentScale = Math.min(centerX - x,slideRange / 2) * -25 * 2 / slideRange + ControlLocation.DEFAULT_SCALE;
        }


        ControlLocation.instance.setScale(currentScale);

        // Redraws so that draw moves the indicator to the new scale.
        invalidateSelf();
    }

    public boolean isAdjustVisible() {
        return noticeDrawable.isVisible();
    }
}
