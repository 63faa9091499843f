/*
 * A singleton whose post passes a dialog straight to DialogManager.showDialog on the calling
 * thread; it keeps no queue or subscribers.
 */
package com.valranex.app.k;

import com.valranex.app.ui.BaseDialog;
import com.valranex.app.util.DialogManager;

/**
 * 界面事件：目前只有要弹出的对话框，交给 DialogManager 显示
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(BaseDialog dialog) {
        DialogManager.getInstance().showDialog(dialog);
    }
}
