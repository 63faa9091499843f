/*
 * Moves one on-screen control while the layout overlay is active. On touch down it picks the stick
 * if touched, else the topmost button slot under the finger, and remembers the finger and rect
 * start positions. Each move shifts a copy of that rect by the finger's offset, clamps it inside
 * the view, and hands it to ControlLocation as a temporary position together with the stored
 * target rect. Up or cancel ends the drag.
 */
package com.valranex.app.widget.control;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.valranex.app.control2.ControlLocation;
import com.valranex.app.k.InputDirection;
import com.valranex.app.k.Logger;

import java.util.List;

public class TouchDragger {

    /**
     * Checked first on touch down, so it wins over any button overlapping it.
     */
    private TouchButton defaultButton;

    protected List<TouchButton> buttons;

    private TouchButton touchedButton;

    /**
     * Working copy of the dragged control's rect; it is moved in place on every move.
     */
    private Rect touchRect = new Rect();
    private Rect targetRect = new Rect();
    private int width;
    private int height;
    /**
     * Finger position at touch down; moves are measured from here.
     */
    private int downX;
    private int downY;
    /**
     * Rect origin at touch down, so each move is start plus total finger offset rather than an
     * accumulation of steps.
     */
    private int startLeft;
    private int startTop;

    public void onTouch(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            touchedButton = null;
            downX = x;
            downY = y;
            // If the finger misses the default control, buttons are searched instead.
            Rect touchedRect = ControlLocation.instance.getLocatedRect(defaultButton.input.name());
            if (!touchedRect.contains(x, y)) {
                int max = Math.min(ControlLocation.BUTTON_COUNT, buttons.size());
                // Searched from the last slot down, so the button drawn last, on top, wins where
                // rects overlap.
                for (int i = max - 1; i >= 0; i--) {
                    TouchButton button = buttons.get(i);
                    InputDirection input = button.input;
                    touchedRect = ControlLocation.instance.getKeyRect(input, i);
                    if (touchedRect.contains(x, y)) {
                        touchRect.set(touchedRect);
                        touchedButton = button;
                        targetRect = ControlLocation.instance.getRect(touchedButton.input.name(), i);
                        break;
                    }

                }
            } else {
                touchRect.set(touchedRect);
                touchedButton = defaultButton;
                targetRect = ControlLocation.instance.getRect(touchedButton.input.name(), ControlLocation.GLOBAL_INDEX);
            }
            // When nothing was hit these start values are unused, because touchedButton stays null
            // and moves are ignored.
            startLeft = touchedRect.left;
            startTop = touchedRect.top;

        } else if (MotionEvent.ACTION_MOVE == action) {
            if (touchedButton != null) {
                moveTouchRect(touchedButton.input.name(), x, y);
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // Clearing the target ends the drag; a later move without a new down does nothing.
            touchedButton = null;
            targetRect = null;
        }
    }

    private void moveTouchRect(String name, int x, int y) {
        // Example: startLeft 900, downX 100, x 200 gives 1000; with width 1080 and a 200-wide rect
        // it clamps to 880.
        int left = Math.min(Math.max(startLeft + x - downX, 0), width - touchRect.width());
        int top = Math.min(Math.max(startTop + y - downY, 0), height - touchRect.height());
        touchRect.offsetTo(left, top);
        Logger.log(new Object[]{"moveTouchRect", targetRect});
        // Name, moved rect and the target rect from touch down go to ControlLocation for the
        // provisional placement.
        ControlLocation.instance.setTempRect(name, touchRect, targetRect);
    }

    public TouchDragger setDefaultButton(TouchButton defaultButton) {
        this.defaultButton = defaultButton;
        return this;
    }

    public TouchDragger setButtons(List<TouchButton> buttons) {
        this.buttons = buttons;
        return this;
    }

    /**
     * Must be set, as onLayout does, before drags, or the clamp works against a zero-sized view.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
