/*
 * Touch view that offers every pointer to the stick first and otherwise to the base class's button
 * hit test, recording which target took it in pointerTargets.
 */
package com.valranex.app.widget.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameControl2View extends TouchControlView {

    public GameControl2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPointerDown(MotionEvent event, int pointerId, boolean fromDown) {
        int i = event.findPointerIndex(pointerId);
        if (hitTestButton((int) event.getX(i), (int) event.getY(i), pointerId, fromDown, true))
            return;
        // A new pointer that hits nothing is still bound to rightPad, so updatePointer does not
        // skip its later moves.
        this.pointerTargets[pointerId] = this.rightPad;
    }

    @Override
    protected void updatePointer(int pointerId, int x, int y, boolean touching) {
        if (this.pointerTargets[pointerId] == null)
            return;
        hitTestButton(x, y, pointerId, false, touching);
    }

    @Override
    protected boolean hitTestButton(int x, int y, int pointerId, boolean fromDown, boolean touching) {
        if (this.stick.onTouchEvent(this.pointerTargets[pointerId], x, y, touching)) {
            // Binding the pointer to the stick lets its later moves reach the stick as the hovered
            // target.
            this.pointerTargets[pointerId] = this.stick;
            return true;
        }
        return super.hitTestButton(x, y, pointerId, fromDown, touching);
    }

}
