/*
 * Receives a selected net-play menu item along with a context.
 */
package com.valranex.app.listener;

import android.content.Context;

import com.valranex.app.config.MenuItem;

public interface NetMenuListener {
    void onNetItemSelected(Context context, MenuItem menuItem);
}
