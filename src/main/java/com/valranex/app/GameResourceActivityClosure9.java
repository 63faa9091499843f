package com.valranex.app;

import android.view.View;

import com.valranex.app.click.ClickListener;

final class GameResourceActivityClosure9 extends ClickListener {

    final String text;

    GameResourceActivityClosure9(String text) {
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        GameResourceActivity.copyToClipboard(text);
    }
}
