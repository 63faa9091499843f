/*
 * Builds a row of toggle buttons that switch control inputs on or off through EmuApplication.
 * Buttons come from three sources in this order: up to six base buttons, the config's keyBindings,
 * and every key stored in ControlKeyStore. Each is added only if its name maps to an input and an
 * icon. Duplicate names are not filtered, so one name can appear more than once.
 */
package com.valranex.app.ui.keycombo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.app.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.config.KeyBinding;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.k.Dimens;
import com.valranex.app.k.InputDirection;
import com.valranex.app.ui.ContentDialog;
import com.valranex.app.widget.icon.LabelDrawable;

import java.util.List;

public class KeyMulHintDialog extends ContentDialog {

    private ViewGroup container;

    public KeyMulHintDialog(Context context){
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_key_mul_hint;
    }

    @Override
    protected void bindContent(View contentView) {
        container = findViewById(R.id.dlg_key_mul_hint_content);
        int count = Math.min(EmuApplication.instance.getButtonCount(), 6);
        for (int i = 0; i < count; i++){
            // 32 >> i steps down through the bits, so i = 0 to 5 gives 32, 16, 8, 4, 2 and 1
            // before mapLegacyCode translates each value.
            addHintButton(KeyIcons.keyNames[i], EmuApplication.instance.mapLegacyCode(32 >> i));
        }
        List<KeyBinding> list = EmuApplication.instance.config.keyBindings;
        for (int i = 0, s = list.size(); i < s; i++){
            KeyBinding binding = list.get(i);
            addHintButton(binding.key, binding.mask);
        }
        for (String key : ControlKeyStore.instance.getKeys()) {
            addHintButton(ControlKeyStore.nameByKey.get(key),
                    ControlKeyStore.instance.getCount(key));
        }
    }

    private void addHintButton(String name, final int key) {
        // Names that are empty, unknown to keyByName, or without a nonzero icon id are skipped
        // without notice.
        if (TextUtils.isEmpty(name))
            return;
        final InputDirection input = ControlKeyStore.keyByName.get(name);
        if (input == null) return;
        Integer id = KeyIcons.iconByName.get(name);
        if(id == null || id == 0)
            return;
        // The view is inflated with no parent, so its layout params are built below and passed to
        // addView.
        ImageView view = (ImageView) inflater.inflate(R.layout.dlg_key_btn, null);
        view.setImageDrawable(new LabelDrawable(getContext().getResources().getDrawable(id), name));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                // A selected button stores its value for this input and a deselected one stores 0;
                // the starting state comes from isControlActive.
                EmuApplication.instance.setControlCount(input.name(), view.isSelected() ? key : 0);
            }
        });
        view.setSelected(EmuApplication.instance.isControlActive(input.name()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = Dimens.instance.dp(7.5f);
        params.topMargin = Dimens.instance.dp(13.5f);
        params.rightMargin = Dimens.instance.dp(7.5f);
        params.bottomMargin = Dimens.instance.dp(13.5f);
        container.addView(view, params);
    }

}
