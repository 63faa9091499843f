/*
 * A callback reporting whether hosting a net-play session succeeded.
 */
package com.valranex.app.callback;

public interface HostCallback {
    void onHostResult(boolean success);
}
