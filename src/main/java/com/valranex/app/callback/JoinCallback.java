/*
 * A callback reporting whether joining a net-play session succeeded.
 */
package com.valranex.app.callback;

public interface JoinCallback {
    void onJoinResult(boolean success);
}
