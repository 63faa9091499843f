/*
 * Edits key combos. The top row lists control keys from ControlKeyStore, and the bottom row shows
 * one toggle per emulator button. Toggling a button sets or clears its bit in the selected key's
 * stored value. selectKey tracks a single selected key and updates the bottom row's selection from
 * that key's stored value, and each click writes through to ControlKeyStore at once.
 */
package com.valranex.app.ui.keycombo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.app.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.config.KeyBinding;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.k.InputDirection;
import com.valranex.app.ui.ContentDialog;
import com.valranex.app.widget.icon.LabelDrawable;

public class KeyComboDialog extends ContentDialog {

    private ViewGroup keyContainer;
    KeyBinding[] bindings;
    private ViewGroup valueContainer;
    private int selectedIndex = -1;
    /**
     * One bit mask per button, indexed like valueContainer's children; selectKey reads masks[i]
     * for every child, so the array needs at least that many entries.
     */
    final int[] masks = EmuApplication.instance.getButtonCodes();
    InputDirection selectedKey;

    public KeyComboDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_key_combo;
    }

    @Override
    protected void bindContent(View contentView) {
        TextView notice = contentView.findViewById(R.id.dlg_key_combo_notice);
        String noticeStr = EmuApplication.instance.getComboNotice();
        if(TextUtils.isEmpty(noticeStr)){
            notice.setVisibility(View.GONE);
        } else
            notice.setText(noticeStr);
        keyContainer = findViewById(R.id.dlg_key_combo_key_content);
        valueContainer = findViewById(R.id.dlg_key_combo_value_content);
        // The number of key views in the layout sets how many entries are read from
        // ControlKeyStore.keyNames and inputKeys, so both must be at least that long.
        int count = keyContainer.getChildCount();
        bindings = new KeyBinding[count];
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) keyContainer.getChildAt(i);
            view.setText(ControlKeyStore.keyNames[i]);
            KeyBinding binding = new KeyBinding();
            binding.input = ControlKeyStore.inputKeys[i];
            binding.mask =  ControlKeyStore.instance.getCount(binding.input.name());
            bindings[i] = binding;
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectKey(index);
                }
            });
        }
        // Selects the first key before the button row is set up; selectedIndex starts at -1, so
        // this call is never skipped.
        selectKey(0);
        // Only buttons the emulator has get icons and listeners. For example, with 8 views and 6
        // buttons, views 0 to 5 are set up and views 6 and 7 are hidden below.
        count = Math.min(valueContainer.getChildCount(), EmuApplication.instance.getButtonCount());
        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) valueContainer.getChildAt(i);
            view.setImageDrawable(new LabelDrawable(getContext().getResources().getDrawable(KeyIcons.icons[i]), KeyIcons.keyNames[i]));
            view.setVisibility(View.VISIBLE);
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    // toggle this button's bit in the selected key's combo mask
                    int key = ControlKeyStore.instance.getCount(selectedKey.name());
                    // For example, a stored value of 5 with masks[index] of 2 becomes 7 when the
                    // button is selected, and 7 becomes 5 when it is cleared.
                    if (view.isSelected())
                        key |= masks[index];
                    else
                        key &= ~masks[index];
                    ControlKeyStore.instance.setCount(selectedKey.name(), key);
                }
            });
        }
        // Leftover views are set to INVISIBLE rather than GONE, so they keep their space, and they
        // stop taking clicks.
        for (int i = count; i < valueContainer.getChildCount(); i++) {
            ImageView view = ((ImageView) valueContainer.getChildAt(i));
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }
    }

    protected void selectKey(int index) {
        // Selecting the key that is already selected does nothing and leaves the button row as it
        // is.
        if(selectedIndex == index)
            return;
        if(selectedIndex >-1 && selectedIndex < keyContainer.getChildCount())
            keyContainer.getChildAt(selectedIndex).setSelected(false);
        selectedIndex = index;
        keyContainer.getChildAt(selectedIndex).setSelected(true);
        selectedKey = ControlKeyStore.inputKeys[index];
        int key = ControlKeyStore.instance.getCount(selectedKey.name());
        for (int i = 0; i < valueContainer.getChildCount(); i++)
            ((ImageView) valueContainer.getChildAt(i)).setSelected((masks[i] & key) != 0);
    }

}
