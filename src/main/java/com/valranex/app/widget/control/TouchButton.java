package com.valranex.app.widget.control;

import android.graphics.drawable.Drawable;

import com.valranex.app.k.InputDirection;

/**
 * 触控界面上的一个元素：它的图形和它送出的输入
 */
public class TouchButton {

    public Drawable drawable;
    public String name;
    public InputDirection input;

    public TouchButton() {
    }

    public TouchButton(Drawable drawable, String name, InputDirection input) {
        this.drawable = drawable;
        this.name = name;
        this.input = input;
    }
}
