/*
 * Receives a selected key-settings menu item along with a context.
 */
package com.valranex.app.listener;

import android.content.Context;

import com.valranex.app.config.MenuItem;

public interface KeySetListener {
    void onKeySetItemSelected(Context context, MenuItem menuItem);
}
