/*
 * An abstract View.OnClickListener with no members of its own; subclasses supply onClick.
 */
package com.valranex.app.click;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {
}
