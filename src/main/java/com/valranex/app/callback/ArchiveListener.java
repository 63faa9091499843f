/*
 * Reports the outcome of an ArchiveAction as a success flag.
 */
package com.valranex.app.callback;

import com.valranex.app.config.ArchiveAction;

public interface ArchiveListener {
    void onArchiveAction(ArchiveAction action, boolean success);
}
