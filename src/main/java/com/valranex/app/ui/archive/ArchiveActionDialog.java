/*
 * Confirmation step for one archive operation. Callers set the entry and the action, the title is
 * picked from the action, and confirming dismisses the dialog and passes both to the application.
 */
package com.valranex.app.ui.archive;

import android.content.Context;
import android.view.View;

import cc.app.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.config.ArchiveAction;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.ui.ArchiveNoticeDialog;

public class ArchiveActionDialog extends ArchiveNoticeDialog {

    private ArchiveAction action;
    private ArchiveEntry archive;

    public ArchiveActionDialog(Context context) {
        super(context);
    }

    /**
     * Set the entry and action before the dialog is first shown, because bindContent reads action
     * during onCreate.
     */
    public ArchiveActionDialog setArchive(ArchiveEntry entry) {
        archive = entry;
        return this;
    }

    public ArchiveActionDialog setAction(ArchiveAction action) {
        this.action = action;
        return this;
    }

    @Override
    protected void bindContent(View contentView) {
        super.bindContent(contentView);
        // LOAD and DEL each get their own title. Any other action, including SAVE or a null
        // action, gets the save title, and calling equals on the constant keeps a null action from
        // throwing.
        titleView.setText(ArchiveAction.LOAD.equals(action) ? R.string.dlg_archive_action_load :
                ArchiveAction.DEL.equals(action) ? R.string.dlg_archive_action_del : R.string.dlg_archive_action_save);
    }

    @Override
    protected void onSureClicked() {
        super.onSureClicked();
        EmuApplication.instance.performArchiveAction(archive, action, null);
    }
}
