/*
 * Click listener that copies its fixed text to the system clipboard through
 * GameResourceActivity.copyToClipboard, which also shows a toast.
 */
package com.valranex.app;

import android.view.View;

import com.valranex.app.click.ClickListener;

final class CopyTextClickListener extends ClickListener {

    final String text;

    CopyTextClickListener(String text) {
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        GameResourceActivity.copyToClipboard(text);
    }
}
