/*
 * A SocketServer subclass whose getDefaultPort hook returns 0.
 */
package com.lanraren.emu.helpers.socket;

public class PrimarySocketServer extends SocketServer {

    @Override
    protected int getDefaultPort() {
        return 0;
    }
}
