/*
 * Converts dp to pixels using the app's display density, rounded to the nearest int: 10 dp at
 * density 2.5 gives 25.
 */
package com.valranex.app.k;

import com.valranex.app.EmuApplication;

public class Dimens {

    public static final Dimens instance = new Dimens();

    public int dp(float dp) {
        return Math.round(dp * EmuApplication.instance.getResources().getDisplayMetrics().density);
    }
}
