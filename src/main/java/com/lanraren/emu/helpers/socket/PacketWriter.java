/*
 * Writes the headers that announce a channel server's port and a client id, each as four
 * big-endian ints: a leading value, a fixed per-channel marker, the port and the id.
 */
package com.lanraren.emu.helpers.socket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class PacketWriter {

    public static void writeTertiaryHeader(OutputStream out, int port, int id) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(4096);
        header.putInt(12);
        header.putInt(5944);
        header.putInt(port);
        header.putInt(id);
        // Only the bytes up to position are written, so each header is 16 bytes whatever the
        // 4096-byte capacity.
        out.write(header.array(), 0, header.position());
    }

    public static void writePrimaryHeader(OutputStream out, int port, int id) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(4096);
        header.putInt(16);
        header.putInt(5432);
        header.putInt(port);
        header.putInt(id);
        out.write(header.array(), 0, header.position());
    }

    public static void writeSecondaryHeader(OutputStream out, int port, int id) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(4096);
        header.putInt(16);
        header.putInt(5688);
        header.putInt(port);
        header.putInt(id);
        out.write(header.array(), 0, header.position());
    }

    public static void writeBlock(OutputStream outputStream, int id, int bufferSize, byte[] pixels) {
        ByteBuffer.allocate(4096);
    }

}
