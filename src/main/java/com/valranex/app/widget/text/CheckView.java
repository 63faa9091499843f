/*
 * A View that hosts a CheckDrawer. It forwards layout, drawing and touch to the drawer and acts as
 * the drawer's OnCheckListener, so each state change lands in the checked field and is then passed
 * to an outside listener.
 */
package com.valranex.app.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CheckView extends View implements CheckDrawer.OnCheckListener {

    protected CheckDrawer drawer;
    protected CheckDrawer.OnCheckListener checkListener;

    protected boolean checked;

    public CheckView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        drawer = new CheckDrawer().init(context);
        setClickable(true);
    }

    /**
     * Before the first layout the drawer has no bounds and does not animate, but checked still
     * updates through onCheckChanged, and onLayout then places the thumb at the matching end.
     */
    public void setCheck(boolean checked) {
        if (drawer != null) {
            drawer.setChecked(this, checked);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.onDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawer != null) {
            drawer.onDestroy();
        }
        checkListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (drawer != null) {
            // Bounds are inset 1px on each side and rebuilt on every layout, which also resets the
            // thumb to the end that matches checked.
            drawer.setBounds(1, 1,
                    getWidth() - 1, getHeight() - 1, checked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so press and click handling has updated isPressed before the drawer
        // reads it on release.
        boolean touchResult = super.onTouchEvent(event);
        if (drawer != null) {
            drawer.onTouch(event, this, checked);
        }
        return touchResult;
    }

    public void setOnCheckListener(CheckDrawer.OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onCheckChanged(View checkView, boolean checked) {
        // Fires for every setChecked call, including repeats of the current state.
        this.checked = checked;
        if (checkListener != null) {
            checkListener.onCheckChanged(checkView, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

}
