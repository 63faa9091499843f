/*
 * Holds integer constants, each equal to the R.string id of the same name, for four adjust-screen
 * texts: notice, reset, save and close.
 */
package cc.emu.app.res;

import cc.emu.app.R;

public class StringResources {
    public static final int text_emu_adjust_notice = R.string.text_emu_adjust_notice;
    public static final int text_emu_adjust_reset = R.string.text_emu_adjust_reset;
    public static final int text_emu_adjust_save = R.string.text_emu_adjust_save;
    public static final int text_emu_adjust_close = R.string.text_emu_adjust_close;
}
