package com.valranex.app.ui.keycombo;

import cc.emu.app.res.IconResources;

import com.valranex.app.control2.ControlKeyStore;

import java.util.HashMap;

/**
 * 游戏按键 A..F 的名字和图标
 */
public class KeyIcons {
    public static final String[] keyNames = {"A", "B", "C", "D", "E", "F"};
    public static final int[] icons = {
            IconResources.icon_btn_show_a,
            IconResources.icon_btn_show_b,
            IconResources.icon_btn_show_c,
            IconResources.icon_btn_show_d,
            IconResources.icon_btn_show_e,
            IconResources.icon_btn_show_f,
    };
    public static final HashMap<String, Integer> iconByName = ControlKeyStore.iconIdByName;
}
