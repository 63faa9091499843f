/*
 * A single-method callback that hands back a result as a plain Object.
 */
package com.valranex.app.core.callback;

public interface ResultCallback {
    void onResult(Object obj);
}
