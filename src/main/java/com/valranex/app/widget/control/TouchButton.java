/*
 * Holds one touch control's picture, its name and the input it sends; the picture is wrapped in a
 * LabelDrawable that draws the name over it, and the no-argument constructor leaves all three
 * null.
 */
package com.valranex.app.widget.control;

import android.graphics.drawable.Drawable;

import com.valranex.app.k.InputDirection;
import com.valranex.app.widget.icon.LabelDrawable;

/**
 * 触控界面上的一个元素：它的图形（写着它的名字）和它送出的输入
 */
public class TouchButton {

    public Drawable drawable;
    public String name;
    public InputDirection input;

    public TouchButton() {
    }

    public TouchButton(Drawable drawable, String name, InputDirection input) {
        this.drawable = new LabelDrawable(drawable, name);
        this.name = name;
        this.input = input;
    }
}
