/*
 * Lists the current game's cheats by name and applies the tapped one through
 * EmuApplication.applyCheat.
 */
package com.valranex.app.ui;

import android.content.Context;

import com.valranex.app.EmuApplication;
import com.valranex.app.config.CheatItem;
import com.valranex.app.config.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 金手指列表，选中一项就应用它
 */
public class CheatAction extends MenuDialog {

    /**
     * This is the cheats list from the config at the time the dialog is built, read by both
     * getItems and onItemSelected.
     */
    private final List<CheatItem> cheats = EmuApplication.instance.config.cheats;

    public CheatAction(Context context) {
        super(context);
    }

    @Override
    protected List<MenuItem> getItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (CheatItem cheat : cheats) {
            // Items carry no action; the tapped position alone picks the cheat, which works
            // because items are built in list order.
            items.add(new MenuItem(cheat.name, null));
        }
        return items;
    }

    @Override
    protected void onItemSelected(int position, MenuItem item) {
        // The position indexes straight into the same list, so the nth item applies the nth cheat.
        EmuApplication.instance.applyCheat(cheats.get(position));
    }
}
