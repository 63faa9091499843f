package com.valranex.app.widget.control;

import com.valranex.app.control.JoystickDrawable;
import com.valranex.app.k.InputDirection;

public class DirectionControl extends TouchButton {

    private JoystickDrawable pointerHandler;

    protected DirectionControl() {
        input = InputDirection.INPUT_DIRECTION;
        drawable = pointerHandler = new JoystickDrawable();
    }


    public boolean hitTest(int x, int y) {
        return this.pointerHandler.press(x, y);
    }

    public void reset() {
        this.pointerHandler.reset();
    }

    public void moveTo(int x, int y) {
        this.pointerHandler.moveKnob(x, y);
    }

    public boolean onTouchEvent(TouchButton hovered,int x, int y, boolean fingerUp) {
        return this.pointerHandler.handleTouch(equals(hovered), x, y, fingerUp);
    }
}
