/*
 * An exit confirmation: it reuses ArchiveNoticeDialog's layout with its own title, and on confirm
 * runs the parent's handling before exiting the app.
 */
package com.valranex.app.ui;

import android.content.Context;
import android.view.View;

import cc.app.res.R;

import com.valranex.app.EmuApplication;

/**
 * 退出游戏前的确认
 */
public class BackAction extends ArchiveNoticeDialog {

    public BackAction(Context context) {
        super(context);
    }

    @Override
    protected void bindContent(View contentView) {
        super.bindContent(contentView);
        // This is set after the parent's bindContent, so it overrides any title the parent set.
        titleView.setText(R.string.dlg_main_exit_confirm);
    }

    @Override
    protected void onSureClicked() {
        // The parent's confirm handling runs first; only then is the app told to exit.
        super.onSureClicked();
        EmuApplication.instance.exit();
    }
}
