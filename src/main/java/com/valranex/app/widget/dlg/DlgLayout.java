/*
 * Creates a cancel text view in the constructor and appends it in onFinishInflate, after the
 * children inflated from XML, so it ends up last. setCancelClickListener wires its clicks.
 */
package com.valranex.app.widget.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.emu.res.R;

/**
 * 对话框的外框，末尾带一个取消按钮
 */
public class DlgLayout extends LinearLayout {

    private final TextView cancelView;

    public DlgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelView = new TextView(context);
        cancelView.setText(R.string.dlg_cancel);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(cancelView);
    }

    public void setCancelClickListener(OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
