/*
 * Reuses the menu dialog for key settings with four fixed entries (size, combo, multi-hit and
 * reset), built from string resources on each getItems call. A selection goes to the
 * KeySetListener passed to this class's own setListener overload. Because onItemSelected is
 * overridden, a MenuListener set through the base method is never called.
 */
package com.valranex.app.ui.keycombo;

import android.content.Context;

import cc.app.res.R;

import com.valranex.app.config.MenuItem;
import com.valranex.app.listener.KeySetListener;
import com.valranex.app.ui.MenuDialog;

import java.util.Arrays;
import java.util.List;

public class KeySetMenu extends MenuDialog {

    private KeySetListener listener;

    public KeySetMenu(Context context) {
        super(context);
    }

    public KeySetMenu setListener(KeySetListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected List<MenuItem> getItems() {
        // KeyComboTest opens these entries by position 1 to 3, so this order decides which dialog
        // each index shows.
        return Arrays.asList(
                new MenuItem(getString(R.string.dlg_key_set_size), MenuItem.MenuAction.KEY_SET_SIZE),
                new MenuItem(getString(R.string.dlg_key_set_combo), MenuItem.MenuAction.KEY_SET_COMBO),
                new MenuItem(getString(R.string.dlg_key_set_mul_hit), MenuItem.MenuAction.KEY_SET_MUL_HIT),
                new MenuItem(getString(R.string.dlg_key_set_reset), MenuItem.MenuAction.KEY_SET_RESET));
    }

    @Override
    protected void onItemSelected(int position, MenuItem item) {
        if (listener != null) {
            listener.onKeySetItemSelected(mContext, item);
        }
    }
}
