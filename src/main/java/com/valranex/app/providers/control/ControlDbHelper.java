/*
 * Opens "emu_control.db" with the table list from ControlProvider.tables instead of the
 * application's list.
 */
package com.valranex.app.providers.control;

import android.content.Context;

import com.valranex.app.providers.ArchiveDatabaseHelper;

public class ControlDbHelper extends ArchiveDatabaseHelper {

    public ControlDbHelper(Context context) {
        super(context, "emu_control.db", ControlProvider.tables);
    }
}
