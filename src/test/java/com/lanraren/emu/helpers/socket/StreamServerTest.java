/*
 * Starts a StreamServer, connects clients to its port 53395 over loopback, checks the headers each
 * client receives, then shuts the server down and checks that its sockets close. Every header is
 * four ints read with DataInputStream: the test drops the first and keys the other three as kind
 * to port and client id. A second test queries the archive content provider for a table it does
 * not serve and expects an IllegalArgumentException.
 */
package com.lanraren.emu.helpers.socket;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(AndroidRunner.class)
public class StreamServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Socket connect(int port) throws Exception {
        // The server starts listening asynchronously, so refused connections are retried every 50
        // ms for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    /** Reads the three headers a client gets: kind -> {port, id}. */
    private static Map<Integer, int[]> headers(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        Map<Integer, int[]> headers = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            // The first int of each header is read and dropped.
            in.readInt();
            headers.put(in.readInt(), new int[]{in.readInt(), in.readInt()});
        }
        return headers;
    }

    @Test
    public void clientsGetThePortsOfTheSharedServersAndTheirIds() throws Exception {
        StreamServer server = new StreamServer();
        server.start();
        Socket first = connect(53395);
        Map<Integer, int[]> a = headers(first);
        // Three entries mean the three kinds were distinct and none overwrote another in the map.
        assertEquals(3, a.size());
        for (int kind : new int[]{5432, 5688, 5944}) {
            assertTrue(a.get(kind)[0] > 0);
            // The first client gets id 0 under every kind, and each advertised port accepts a
            // connection.
            assertEquals(0, a.get(kind)[1]);
            connect(a.get(kind)[0]).close();
        }

        Socket second = connect(53395);
        Map<Integer, int[]> b = headers(second);
        for (int kind : new int[]{5432, 5688, 5944}) {
            // The second client is sent the same ports, so the three servers are shared, and its
            // id is 1.
            assertEquals(a.get(kind)[0], b.get(kind)[0]);
            assertEquals(1, b.get(kind)[1]);
        }

        server.onDestroy();
        // After onDestroy the first client's stream ends, so read returns -1.
        assertEquals(-1, first.getInputStream().read());
        // a server blocked in accept() lets its port go when that call returns
        for (int port : new int[]{a.get(5432)[0], 53395}) {
            long end = System.currentTimeMillis() + 5000;
            try {
                // Each connect that still succeeds is closed and retried; a refusal ends the loop
                // through the catch, and 5 seconds of successes fail the test.
                while (System.currentTimeMillis() < end) {
                    new Socket(InetAddress.getLoopbackAddress(), port).close();
                    Thread.sleep(50);
                }
                fail("port " + port + " is still open");
            } catch (ConnectException expected) {
            }
        }
    }

    @Test
    public void archiveProviderAnswersATableItDoesNotHold() {
        try {
            // The provider rejects the combo path with IllegalArgumentException; any other outcome
            // reaches fail().
            app.getContentResolver().query(Uri.parse("content://com.lanraren.emu.emu.archive.provider/combo"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
