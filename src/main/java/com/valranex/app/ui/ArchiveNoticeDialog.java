/*
 * A confirm/cancel dialog built on ContentDialog: it inflates its notice layout, wires the two
 * buttons and sends taps to overridable hooks, so subclasses can change the title and what
 * confirming does.
 */
package com.valranex.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.app.res.R;

public class ArchiveNoticeDialog extends ContentDialog {

    /**
     * These fields are protected so subclasses can set the title text once bindContent has run.
     */
    protected TextView titleView;
    protected TextView sureButton, cancelButton;

    public ArchiveNoticeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_archive_notice;
    }

    @Override
    protected void bindContent(View contentView) {
        titleView = findViewById(R.id.dlg_archive_notice_title);
        cancelButton = findViewById(R.id.dlg_archive_notice_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });
        sureButton = findViewById(R.id.dlg_archive_notice_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSureClicked();
            }
        });
    }

    protected void onCancelClicked() {
        cancelDialog();
    }

    /**
     * Confirming only dismisses here; subclasses call this and then act.
     */
    protected void onSureClicked() {
        dismiss();
    }
}
