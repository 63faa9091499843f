/*
 * A plain holder for a client id, its input and output streams, and an int video flag.
 */
package com.lanraren.emu.helpers.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamClient {
    public int id;
    public InputStream input;
    public OutputStream output;
    public int videoFlag;
}
