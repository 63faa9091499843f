/*
 * A LinearLayout that, once inflated, finds its group text view and fills it from the application
 * config through GameResourceActivity.bindQqGroup.
 */
package com.valranex.app.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.emu.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.GameResourceActivity;

public class LoadingFailNoticeLayout extends LinearLayout {

    private TextView qqGroupText;

    public LoadingFailNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child exists only after inflation, so the lookup and binding happen here and not in
        // the constructor; calling setQQGroup earlier would hand a null TextView to bindQqGroup.
        qqGroupText = findViewById(R.id.activity_loading_qq_group);
        setQQGroup(EmuApplication.instance.config.qqGroup);
    }

    public void setQQGroup(String qqGroup) {
        GameResourceActivity.bindQqGroup(qqGroupText, qqGroup);
    }

    @Override
    public boolean performLongClick(float x, float y) {
        return super.performLongClick(x, y);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
