/*
 * Shows one tappable text row for each entry from getItems, which by default is the application's
 * shared menu list, in list order. Tapping a row dismisses the dialog and then hands the position
 * and entry to onItemSelected. By default onItemSelected passes the entry to the MenuListener, if
 * one is set. Subclasses change the entries and the handling by overriding those two methods.
 */
package com.valranex.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.emu.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.config.MenuItem;
import com.valranex.app.listener.MenuListener;

import java.util.List;

/**
 * 主菜单：列出 EmuApplication.menuItems，选中后关闭并回调
 */
public class MenuDialog extends ContentDialog {

    private MenuListener listener;

    public MenuDialog(Context context) {
        super(context);
    }

    public MenuDialog setListener(MenuListener listener) {
        this.listener = listener;
        return this;
    }

    protected List<MenuItem> getItems() {
        return EmuApplication.instance.menuItems;
    }

    protected void onItemSelected(int position, MenuItem item) {
        if (listener != null) {
            listener.onMenuItemSelected(mContext, item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_menu;
    }

    @Override
    protected void bindContent(View contentView) {
        ViewGroup content = contentView.findViewById(R.id.dlg_menu_content);
        List<MenuItem> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            // Final copies let each row's click listener keep its own index and entry.
            final int position = i;
            final MenuItem item = items.get(i);
            TextView view = (TextView) inflater.inflate(R.layout.dlg_menu_item, content, false);
            view.setText(item.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the menu is already closing when the selection is
                    // handled, even if the handler opens another dialog.
                    dismiss();
                    onItemSelected(position, item);
                }
            });
            content.addView(view);
        }
    }
}
