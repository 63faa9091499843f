package cc.emu.app.res;

import cc.emu.app.R;

public class StringResources {
    public static final int text_emu_adjust_notice = R.string.text_emu_adjust_notice;
}
