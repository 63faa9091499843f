/*
 * Holds integer constants, each equal to the R.drawable id of the same name, so that code can
 * refer to these drawables through this class. There are 26 letter icons from a to z, 12
 * function-key icons from f1 to f12, and four single icons for coin, start, reset and save. It
 * also holds three adjust icons and one dialog close icon.
 */
package cc.emu.app.res;

import cc.emu.app.R;

/**
 * 按键和布局编辑界面用到的图标
 */
public class IconResources {
    /**
     * The letter icons run a through z in order, one constant per letter, with no gaps.
     */
    public static final int icon_btn_show_a = R.drawable.icon_btn_show_a;
    public static final int icon_btn_show_b = R.drawable.icon_btn_show_b;
    public static final int icon_btn_show_c = R.drawable.icon_btn_show_c;
    public static final int icon_btn_show_d = R.drawable.icon_btn_show_d;
    public static final int icon_btn_show_e = R.drawable.icon_btn_show_e;
    public static final int icon_btn_show_f = R.drawable.icon_btn_show_f;
    public static final int icon_btn_show_g = R.drawable.icon_btn_show_g;
    public static final int icon_btn_show_h = R.drawable.icon_btn_show_h;
    public static final int icon_btn_show_i = R.drawable.icon_btn_show_i;
    public static final int icon_btn_show_j = R.drawable.icon_btn_show_j;
    public static final int icon_btn_show_k = R.drawable.icon_btn_show_k;
    public static final int icon_btn_show_l = R.drawable.icon_btn_show_l;
    public static final int icon_btn_show_m = R.drawable.icon_btn_show_m;
    public static final int icon_btn_show_n = R.drawable.icon_btn_show_n;
    public static final int icon_btn_show_o = R.drawable.icon_btn_show_o;
    public static final int icon_btn_show_p = R.drawable.icon_btn_show_p;
    public static final int icon_btn_show_q = R.drawable.icon_btn_show_q;
    public static final int icon_btn_show_r = R.drawable.icon_btn_show_r;
    public static final int icon_btn_show_s = R.drawable.icon_btn_show_s;
    public static final int icon_btn_show_t = R.drawable.icon_btn_show_t;
    public static final int icon_btn_show_u = R.drawable.icon_btn_show_u;
    public static final int icon_btn_show_v = R.drawable.icon_btn_show_v;
    public static final int icon_btn_show_w = R.drawable.icon_btn_show_w;
    public static final int icon_btn_show_x = R.drawable.icon_btn_show_x;
    public static final int icon_btn_show_y = R.drawable.icon_btn_show_y;
    public static final int icon_btn_show_z = R.drawable.icon_btn_show_z;
    /**
     * The function-key icons run f1 through f12; like the letters, each is only the drawable id
     * under the same name.
     */
    public static final int icon_btn_show_f1 = R.drawable.icon_btn_show_f1;
    public static final int icon_btn_show_f2 = R.drawable.icon_btn_show_f2;
    public static final int icon_btn_show_f3 = R.drawable.icon_btn_show_f3;
    public static final int icon_btn_show_f4 = R.drawable.icon_btn_show_f4;
    public static final int icon_btn_show_f5 = R.drawable.icon_btn_show_f5;
    public static final int icon_btn_show_f6 = R.drawable.icon_btn_show_f6;
    public static final int icon_btn_show_f7 = R.drawable.icon_btn_show_f7;
    public static final int icon_btn_show_f8 = R.drawable.icon_btn_show_f8;
    public static final int icon_btn_show_f9 = R.drawable.icon_btn_show_f9;
    public static final int icon_btn_show_f10 = R.drawable.icon_btn_show_f10;
    public static final int icon_btn_show_f11 = R.drawable.icon_btn_show_f11;
    public static final int icon_btn_show_f12 = R.drawable.icon_btn_show_f12;
    /**
     * The coin, start, reset and save icons follow; each again mirrors the R.drawable field with
     * the same name.
     */
    public static final int icon_coin = R.drawable.icon_coin;
    public static final int icon_start = R.drawable.icon_start;
    public static final int icon_reset = R.drawable.icon_reset;
    public static final int icon_save = R.drawable.icon_save;
    /**
     * The three adjust icons are the progress one, the indicator one and the indicator notice
     * variant, in that order.
     */
    public static final int icon_adjust_progress = R.drawable.icon_adjust_progress;
    public static final int icon_adjust_indicator = R.drawable.icon_adjust_indicator;
    public static final int icon_adjust_indicator_notice = R.drawable.icon_adjust_indicator_notice;
    /**
     * The dialog close drawable is kept here next to the button icons, although its name has no
     * icon prefix.
     */
    public static final int dlg_close = R.drawable.dlg_close;
}
