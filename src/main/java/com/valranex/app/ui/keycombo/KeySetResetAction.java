/*
 * Reuses the archive notice dialog as the key reset confirmation, replacing only its title after
 * the parent has bound the content, so this text is the last applied.
 */
package com.valranex.app.ui.keycombo;

import android.content.Context;
import android.view.View;

import cc.app.res.R;

import com.valranex.app.ui.ArchiveNoticeDialog;

/**
 * 重置按键前的确认，确认后由调用者清除按键设置
 */
public class KeySetResetAction extends ArchiveNoticeDialog {

    public KeySetResetAction(Context context) {
        super(context);
    }

    @Override
    protected void bindContent(View contentView) {
        super.bindContent(contentView);
        titleView.setText(R.string.dlg_key_set_reset_confirm);
    }
}
