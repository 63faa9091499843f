/*
 * Routes the dialog's cancel event, registered in the constructor and also raised by cancelDialog,
 * to the overridable onCancel hook, which does nothing here.
 */
package com.valranex.app.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 游戏内对话框的基类：取消时回调 onCancel
 */
public abstract class ContentDialog extends BaseDialog {

    public ContentDialog(Context context) {
        super(context);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ContentDialog.this.onCancel();
            }
        });
    }

    public void cancelDialog() {
        cancel();
    }

    protected void onCancel() {
    }
}
