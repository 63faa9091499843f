/*
 * Receives the four button actions of an archive row, each with that row's entry.
 */
package com.valranex.app.listener;

import com.valranex.app.config.ArchiveEntry;

public interface ArchiveItemListener {
    void onLoad(ArchiveEntry entry);

    void onSave(ArchiveEntry entry);

    void onDelete(ArchiveEntry entry);

    void onCreateArchive(ArchiveEntry entry);
}
