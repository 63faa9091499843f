/*
 * Keeps one shared cheat handler; applying a cheat hands its index and value to Emulator.runCheat.
 */
package com.lanraren.emu.helpers;

import com.valranex.app.config.AppConfig;
import com.valranex.app.config.CheatItem;
import com.lanraren.emu.Emulator;

import java.util.ArrayList;
import java.util.List;

public class CheatManager {
    public final static CheatManager INSTANCE = new CheatManager();

    public boolean cheatsEnabled;
    public boolean cheatsActive;

    private List<CheatItem> cheats = new ArrayList<>();

    public CheatManager() {
    }

    public void reset() {
    }

    /**
     * A null cheat throws NullPointerException when its fields are read, before the emulator is
     * reached.
     */
    public void applyCheat(CheatItem cheat) {
        Emulator.runCheat(cheat.index, cheat.value);
    }

    public void handleEvent(AppConfig event) {
    }

    public void release() {

    }
}
