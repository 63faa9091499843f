/*
 * Pairs a display title with a MenuAction. The enum lists top-level entries and the sub-entries
 * for net play and key settings.
 */
package com.valranex.app.config;

public class MenuItem {

    public enum MenuAction {
        ARCHIVE, NET, KEY_SET, HELP, LOGOUT,
        NET_CREATE, NET_JOIN, NET_DISCONNECT,
        KEY_SET_SIZE, KEY_SET_COMBO, KEY_SET_MUL_HIT, KEY_SET_RESET
    }

    public String title;
    public MenuAction action;

    public MenuItem(String title, MenuAction action) {
        this.title = title;
        this.action = action;
    }
}
