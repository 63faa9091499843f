/*
 * Receives a selected main-menu item along with a context.
 */
package com.valranex.app.listener;

import android.content.Context;

import com.valranex.app.config.MenuItem;

public interface MenuListener {
    void onMenuItemSelected(Context context, MenuItem menuItem);
}
