/*
 * Reads the saved net-play preference from FBAApp's prefs and pushes it to Emulator, both as a
 * static field and through openNetPlayEnable.
 */
package com.lanraren.emu.helpers;

import com.lanraren.emu.Emulator;
import com.lanraren.emu.FBAApp;

/**
 * 模拟器启动时把保存的设置交给它
 */
public class SettingsLifecycle {

    public static final String KEY_NET_PLAY = "net_play_enabled";

    public static void applySettings() {
        // A missing key reads as true, so net play is on until the preference is saved as false.
        Emulator.netPlayEnabled = FBAApp.instance.prefs.getBoolean(KEY_NET_PLAY, true);
        // The native side takes the flag as an int: 1 for on, 0 for off.
        Emulator.openNetPlayEnable(Emulator.netPlayEnabled ? 1 : 0);
    }
}
