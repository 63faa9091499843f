/*
 * Links a key name to its resolved input and a mask of game buttons.
 */
package com.valranex.app.config;

import com.valranex.app.k.InputDirection;

/**
 * 游戏配置里的自定义按键，mask 是它按下的游戏按键
 */
public class KeyBinding {
    public String key;
    public int mask;
    public InputDirection input;
}
