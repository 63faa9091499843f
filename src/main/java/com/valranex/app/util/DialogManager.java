/*
 * Keeps one process-wide list of the dialogs it has shown. showDialog adds and then shows, and
 * onDialogDismissed removes; each change asks the application to refresh emulator state. A dismiss
 * for a dialog that is not in the list triggers no refresh.
 */
package com.valranex.app.util;

import com.valranex.app.EmuApplication;
import com.valranex.app.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录正在显示的对话框；有对话框时游戏暂停
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private final List<BaseDialog> dialogs = new ArrayList<BaseDialog>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void showDialog(BaseDialog dialog) {
        dialogs.add(dialog);
        dialog.show();
        EmuApplication.instance.refreshEmulatorState();
    }

    public void onDialogDismissed(BaseDialog dialog) {
        if (dialogs.remove(dialog)) {
            EmuApplication.instance.refreshEmulatorState();
        }
    }

    public boolean hasDialog() {
        return !dialogs.isEmpty();
    }
}
