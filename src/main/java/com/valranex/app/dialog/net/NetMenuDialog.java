/*
 * Shows a menu of three fixed net-play choices and forwards the chosen MenuItem to a
 * NetMenuListener. The MenuDialog base builds the list from getItems and calls onItemSelected.
 */
package com.valranex.app.dialog.net;

import android.content.Context;

import cc.emu.app.R;

import com.valranex.app.config.MenuItem;
import com.valranex.app.listener.NetMenuListener;
import com.valranex.app.ui.MenuDialog;

import java.util.Arrays;
import java.util.List;

public class NetMenuDialog extends MenuDialog {

    private NetMenuListener listener;

    public NetMenuDialog(Context context) {
        super(context);
    }

    /**
     * Returns this, so creation and listener setup can be chained in one expression.
     */
    public NetMenuDialog setListener(NetMenuListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected List<MenuItem> getItems() {
        // Positions are fixed: 0 is create, 1 is join and 2 is disconnect; each item's title comes
        // from a string resource.
        return Arrays.asList(
                new MenuItem(getString(R.string.dlg_net_play_create), MenuItem.MenuAction.NET_CREATE),
                new MenuItem(getString(R.string.dlg_net_play_join), MenuItem.MenuAction.NET_JOIN),
                new MenuItem(getString(R.string.dlg_net_play_disconnect), MenuItem.MenuAction.NET_DISCONNECT));
    }

    @Override
    protected void onItemSelected(int position, MenuItem item) {
        // With no listener set, a selection is ignored; otherwise the listener gets the dialog's
        // context and the chosen item.
        if (listener != null) {
            listener.onNetItemSelected(mContext, item);
        }
    }
}
