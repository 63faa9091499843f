/*
 * Adapts a JoystickDrawable to the TouchButton interface for the direction input, passing hit
 * tests, knob moves, resets and touch events straight to it.
 */
package com.valranex.app.widget.control;

import com.valranex.app.control.JoystickDrawable;
import com.valranex.app.k.InputDirection;

public class DirectionControl extends TouchButton {

    private JoystickDrawable joystick;

    protected DirectionControl() {
        input = InputDirection.INPUT_DIRECTION;
        drawable = joystick = new JoystickDrawable();
    }


    public boolean hitTest(int x, int y) {
        return this.joystick.press(x, y);
    }

    public void reset() {
        this.joystick.reset();
    }

    public void moveTo(int x, int y) {
        this.joystick.moveKnob(x, y);
    }

    public boolean onTouchEvent(TouchButton hovered,int x, int y, boolean fingerUp) {
        // equals(hovered) tells the joystick whether the pointer is already bound to this control.
        return this.joystick.handleTouch(equals(hovered), x, y, fingerUp);
    }
}
