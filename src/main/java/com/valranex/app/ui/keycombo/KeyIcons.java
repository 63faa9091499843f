/*
 * Slices the six consecutive entries starting at "A" out of ControlKeyStore's name and icon
 * arrays, and shares its name-to-icon map by reference; if "A" were absent, FIRST would be -1 and
 * class initialization would throw.
 */
package com.valranex.app.ui.keycombo;

import com.valranex.app.control2.ControlKeyStore;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 游戏按键 A..F 的名字和图标
 */
public class KeyIcons {
    private static final int FIRST = Arrays.asList(ControlKeyStore.keyNames).indexOf("A");
    public static final String[] keyNames = Arrays.copyOfRange(ControlKeyStore.keyNames, FIRST, FIRST + 6);
    public static final int[] icons = Arrays.copyOfRange(ControlKeyStore.iconIds, FIRST, FIRST + 6);
    public static final HashMap<String, Integer> iconByName = ControlKeyStore.iconIdByName;
}
