/*
 * Accepts stream clients on port 53395 and tells each one the ports of three channel servers. It
 * registers with VideoHelper and AudioHelper at construction so it receives frames and samples,
 * and onDestroy unregisters it. For each accepted socket, bindSocket gives the client an id and
 * its streams, then the three attach methods each create their channel server on first use and
 * send a header with that server's port and the client's id. The client joins the list only after
 * all three attach calls return.
 */
package com.lanraren.emu.helpers.socket;

import com.lanraren.emu.helpers.AudioHelper;
import com.lanraren.emu.helpers.VideoHelper;
import com.lanraren.emu.helpers.stream.StreamClient;
import com.lanraren.emu.listener.AudioSink;
import com.lanraren.emu.listener.VideoListener;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamServer extends SocketServer implements AudioSink, VideoListener {

    private PrimarySocketServer primaryServer;
    private SecondarySocketServer secondaryServer;
    private TertiarySocketServer tertiaryServer;

    /**
     * A copy-on-write list, so dumpVideo can walk it from another thread while the accept thread
     * adds clients.
     */
    List<StreamClient> clients = new CopyOnWriteArrayList<>();

    public StreamServer() {
        VideoHelper.INSTANCE.addListener(this);
        AudioHelper.INSTANCE.addListener(this);
    }

    @Override
    protected void bindSocket(Socket socket) throws IOException {
        StreamClient client = new StreamClient();
        // Ids follow the list size, so clients get 0, 1, 2 in accept order while the list only
        // grows here.
        client.id = clients.size();
        client.input = socket.getInputStream();
        client.output = socket.getOutputStream();
        attachPrimary(client);
        attachSecondary(client);
        attachTertiary(client);
        clients.add(client);
    }

    /**
     * For the first client the header is written from the new server's own thread once its port is
     * bound; later clients get it directly, with getLocalPort blocking until binding finishes. If
     * binding failed, getLocalPort returns 0 and the header carries port 0.
     */
    public synchronized void attachPrimary(final StreamClient client) {
        if (primaryServer == null) {
            primaryServer = new PrimarySocketServer();
            primaryServer.setListener(new PortListener() {
                @Override
                public void onPortBound(int localPort) {
                    try {
                        PacketWriter.writePrimaryHeader(client.output, localPort, client.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            primaryServer.start();
        } else {
            try {
                PacketWriter.writePrimaryHeader(client.output, primaryServer.getLocalPort(), client.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same scheme as attachPrimary, for the secondary channel.
     */
    public synchronized void attachSecondary(final StreamClient client) {
        if (secondaryServer == null) {
            secondaryServer = new SecondarySocketServer();
            secondaryServer.setListener(new PortListener() {
                @Override
                public void onPortBound(int localPort) {
                    try {
                        PacketWriter.writeSecondaryHeader(client.output, localPort, client.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            secondaryServer.start();
        } else {
            try {
                PacketWriter.writeSecondaryHeader(client.output, secondaryServer.getLocalPort(), client.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same scheme for the tertiary channel; being synchronized keeps two calls from creating the
     * server twice.
     */
    public synchronized void attachTertiary(final StreamClient client) {
        if (tertiaryServer == null) {
            tertiaryServer = new TertiarySocketServer();
            tertiaryServer.setListener(new PortListener() {
                @Override
                public void onPortBound(int localPort) {
                    try {
                        PacketWriter.writeTertiaryHeader(client.output, localPort, client.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tertiaryServer.start();
        } else {
            try {
                PacketWriter.writeTertiaryHeader(client.output, tertiaryServer.getLocalPort(), client.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAudioSamples(byte[] fullSamples, int blockSize) {
    }

    @Override
    public void changeVideo(int width, int height, int visibleWidth, int visibleHeight) {
    }

    @Override
    public void dumpVideo(ByteBuffer pixel) {
        // Walks clients newest first, skipping null entries and clients whose videoFlag is 0.
        for (int i = clients.size() - 1; i >= 0; i--) {
            StreamClient client = clients.get(i);
            if (client == null) {
                continue;
            }
            if (client.videoFlag == 0) {
                continue;
            }
        }
    }

    @Override
    protected int getDefaultPort() {
        return 53395;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new frames and samples reaching this server while its clients
        // are closed.
        VideoHelper.INSTANCE.removeListener(this);
        AudioHelper.INSTANCE.removeListener(this);
        try {
            for (StreamClient client : clients) {
                // Each stream closes in its own try so one failure does not leave the rest open.
                try {
                    client.input.close();
                } catch (Exception e) {
                }
                try {
                    client.output.close();
                } catch (Exception e) {
                }
            }

            // A channel server that was never created is null, so its onDestroy throws and is
            // swallowed without skipping the others.
            try {
                primaryServer.onDestroy();
            } catch (Exception e) {
            }
            try {
                secondaryServer.onDestroy();
            } catch (Exception e) {
            }
            try {
                tertiaryServer.onDestroy();
            } catch (Exception e) {
            }
            // Closing the listening socket ends the accept loop in run.
            super.onDestroy();
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
