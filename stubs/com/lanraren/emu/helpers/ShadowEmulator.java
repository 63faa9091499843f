package com.lanraren.emu.helpers;

import com.lanraren.emu.Emulator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * STAND-IN for the native MAME core (libmame4droid-jni), which can't be had here.
 *
 * A Robolectric shadow of Emulator's native methods, registered for every Robolectric run in
 * robolectric.properties. It is not an emulator: it keeps the settings the app hands it, opens the
 * picked game's zip, and runs a small machine whose state (frame count, a player position moved by
 * the pad bits and the analog stick, the cheat values, the net peer's pad) is drawn as RGB565
 * frames, sounded as 16-bit stereo samples, saved and loaded as state files, and linked to one
 * peer over TCP. It calls back into the app's Java as the real core does.
 *
 * Net play protocol between two stand-ins: each side writes its game name (writeUTF) and reads the
 * peer's; equal names link the two (ids 53 and 54 read 1), a different name warns 204. While
 * linked, each frame writes the pad bits as one long.
 */
@Implements(Emulator.class)
public class ShadowEmulator {

    static final int WIDTH = 320;
    static final int HEIGHT = 224;
    static final int SAMPLE_RATE = 22050;
    static final int FRAME_BYTES = SAMPLE_RATE / 60 * 4;

    private static final Map<Integer, Integer> ints = new HashMap<>();
    private static final Map<Integer, String> strings = new HashMap<>();
    private static final Object lock = new Object();

    private static String romDir;
    private static volatile String autoRunRom;
    private static int netPlayEnabled = 1;

    // the machine's state
    static volatile long frame;
    private static int playerX = WIDTH / 2;
    private static int playerY = HEIGHT / 2;
    private static int romSeed;
    static volatile long pad;
    private static float analogX, analogY;
    private static volatile long peerPad;
    static final Map<Integer, Integer> cheats = new HashMap<>();

    private static ServerSocket hostSocket;
    private static volatile Socket link;
    private static DataOutputStream linkOut;

    @Implementation
    protected static void init(String libraryDir, String filesDir) {
        romDir = filesDir;
    }

    @Implementation
    protected static void setAutoRunRom(String romData) {
        autoRunRom = romData;
    }

    @Implementation
    protected static void setIntValue(int id, int dir, int value) {
        synchronized (ints) {
            ints.put(id, value);
        }
        if (id == 53 && value == 0) {
            closeNetPlay();
        }
    }

    @Implementation
    protected static int getIntValue(int id, int dir) {
        synchronized (ints) {
            Integer value = ints.get(id);
            return value == null ? 0 : value;
        }
    }

    @Implementation
    protected static void setStringValue(int id, int dir, String value) {
        synchronized (strings) {
            strings.put(id, value);
        }
    }

    @Implementation
    protected static String getStringValue(int id, int dir) {
        synchronized (strings) {
            return strings.get(id);
        }
    }

    @Implementation
    protected static void setPadData(int analog, long data) {
        pad = data;
    }

    @Implementation
    protected static void setAnalogData(int controller, float x, float y) {
        analogX = x;
        analogY = y;
    }

    @Implementation
    protected static void runCheat(int cheat, int value) {
        synchronized (lock) {
            cheats.put(cheat, value);
        }
    }

    /** The core's main loop: waits for the game, then steps about 60 frames a second. */
    @Implementation
    protected static void runT() {
        while (autoRunRom == null) {
            sleep(10);
        }
        File zip = new File(new File(romDir, "roms"), autoRunRom + ".zip");
        try (ZipFile game = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = game.entries();
            while (entries.hasMoreElements()) {
                romSeed = romSeed * 31 + (int) entries.nextElement().getCrc();
            }
        } catch (IOException e) {
            System.err.println("mame4droid stand-in: cannot run " + zip + ": " + e);
            return;
        }
        VideoHelper.changeVideo(WIDTH, HEIGHT, WIDTH, HEIGHT);
        AudioHelper.openAudio(SAMPLE_RATE, true);
        setIntValue(25, 0, FRAME_BYTES);
        ArchiveHelper.setCanArchiveEnable(1);
        byte[] sound = new byte[FRAME_BYTES];
        while (true) {
            sleep(16);
            if (getIntValue(11, 0) == 1) {
                continue;
            }
            synchronized (lock) {
                if (getIntValue(2, 0) == 1) {
                    frame = 0;
                    playerX = WIDTH / 2;
                    playerY = HEIGHT / 2;
                    setIntValue(2, 0, 0);
                }
                step();
                fillSound(sound);
                lock.notifyAll();
            }
            sendPad();
            AudioHelper.dumpAudio(sound, sound.length);
        }
    }

    /** Hands each new frame to VideoHelper while the video thread is on (id 22). */
    @Implementation
    protected static void runVideoT() {
        long shown = -1;
        ByteBuffer pixels = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 2).order(ByteOrder.nativeOrder());
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (lock) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (frame == shown || getIntValue(22, 0) != 1) {
                    continue;
                }
                shown = frame;
                draw(pixels);
            }
            VideoHelper.dumpVideo(pixels);
        }
    }

    @Implementation
    protected static void runArchive(String archiveFileName, int mode) {
        int state = 0;
        synchronized (lock) {
            try {
                if (mode == ArchiveHelper.SAVE_MODE) {
                    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(archiveFileName))) {
                        out.writeLong(frame);
                        out.writeInt(playerX);
                        out.writeInt(playerY);
                        out.writeInt(cheats.size());
                        for (Map.Entry<Integer, Integer> cheat : cheats.entrySet()) {
                            out.writeInt(cheat.getKey());
                            out.writeInt(cheat.getValue());
                        }
                    }
                } else {
                    try (DataInputStream in = new DataInputStream(new FileInputStream(archiveFileName))) {
                        long savedFrame = in.readLong();
                        int x = in.readInt();
                        int y = in.readInt();
                        Map<Integer, Integer> savedCheats = new HashMap<>();
                        for (int i = in.readInt(); i > 0; i--) {
                            savedCheats.put(in.readInt(), in.readInt());
                        }
                        frame = savedFrame;
                        playerX = x;
                        playerY = y;
                        cheats.clear();
                        cheats.putAll(savedCheats);
                    }
                }
            } catch (IOException e) {
                state = 1;
            }
        }
        ArchiveHelper.archiveCallBack(state);
    }

    @Implementation
    protected static void openNetPlayEnable(int enabled) {
        netPlayEnabled = enabled;
    }

    /**
     * serverip null and player 0: host on port; serverip set: join it; player 1: poll the link.
     */
    @Implementation
    protected static int netPlayInit(String serverip, int port, int player) {
        if (player == 1) {
            return link != null && !link.isClosed() ? 0 : -1;
        }
        if (netPlayEnabled == 0) {
            return -1;
        }
        try {
            if (serverip == null) {
                final ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
                hostSocket = server;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            linkTo(server.accept());
                        } catch (IOException e) {
                            // closed before a peer came
                        }
                    }
                }, "netplay-host").start();
            } else {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(serverip, port), 3000);
                linkTo(socket);
            }
            return 0;
        } catch (Exception e) {
            if (serverip == null) {
                NetPlayHelper.netPlayWarn("bind " + port, 203);
            }
            return -1;
        }
    }

    private static void linkTo(final Socket socket) throws IOException {
        link = socket;
        linkOut = new DataOutputStream(socket.getOutputStream());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    linkOut.writeUTF(String.valueOf(autoRunRom));
                    if (!String.valueOf(autoRunRom).equals(in.readUTF())) {
                        NetPlayHelper.netPlayWarn("game", 204);
                        closeNetPlay();
                        return;
                    }
                    setIntValue(53, 0, 1);
                    setIntValue(54, 0, 1);
                    while (true) {
                        peerPad = in.readLong();
                    }
                } catch (IOException e) {
                    if (link == socket) {
                        NetPlayHelper.netPlayWarn("peer", 201);
                        closeNetPlay();
                    }
                }
            }
        }, "netplay-link").start();
    }

    private static void sendPad() {
        Socket socket = link;
        DataOutputStream out = linkOut;
        if (socket == null || out == null || getIntValue(54, 0) != 1) {
            return;
        }
        try {
            out.writeLong(pad);
        } catch (IOException e) {
            // the peer is gone: closing wakes the link's reader, which warns 201
            try {
                socket.close();
            } catch (IOException closed) {
                // already closed
            }
        }
    }

    private static void closeNetPlay() {
        Socket socket = link;
        link = null;
        linkOut = null;
        peerPad = 0;
        synchronized (ints) {
            ints.put(53, 0);
            ints.put(54, 0);
        }
        try {
            if (socket != null) {
                socket.close();
            }
            if (hostSocket != null) {
                hostSocket.close();
                hostSocket = null;
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** One frame of the machine: the pad's direction bits and the analog stick move the player. */
    private static void step() {
        frame++;
        int dx = Math.round(analogX * 2);
        int dy = Math.round(analogY * 2);
        if ((pad & 0x04) != 0) dx--;
        if ((pad & 0x40) != 0) dx++;
        if ((pad & 0x01) != 0) dy--;
        if ((pad & 0x10) != 0) dy++;
        playerX = Math.max(0, Math.min(WIDTH - 16, playerX + dx));
        playerY = Math.max(0, Math.min(HEIGHT - 16, playerY + dy));
    }

    /** A square wave whose pitch follows the pressed buttons. */
    private static void fillSound(byte[] sound) {
        int period = 40 + (int) ((pad >> 8) & 0xff);
        for (int i = 0; i < sound.length / 4; i++) {
            short sample = (short) ((frame * sound.length / 4 + i) % period < period / 2 ? 2000 : -2000);
            sound[i * 4] = sound[i * 4 + 2] = (byte) sample;
            sound[i * 4 + 1] = sound[i * 4 + 3] = (byte) (sample >> 8);
        }
    }

    /** Background from the frame count and the game's seed, the player and the net peer as squares. */
    private static void draw(ByteBuffer pixels) {
        pixels.clear();
        int cheatSum = 0;
        for (int value : cheats.values()) {
            cheatSum += value;
        }
        short player = (short) (pad >> 8 != 0 ? 0xF800 : 0xFFFF);
        short peer = (short) (0x07E0 | (int) (peerPad >> 8));
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                short color = (short) ((((x + frame) >> 4) & 0x1F) | ((((y >> 3) + romSeed + cheatSum) & 0x3F) << 5));
                if (x >= playerX && x < playerX + 16 && y >= playerY && y < playerY + 16) {
                    color = player;
                } else if (link != null && x >= WIDTH - playerX - 16 && x < WIDTH - playerX && y >= playerY && y < playerY + 16) {
                    color = peer;
                }
                pixels.putShort(color);
            }
        }
        pixels.rewind();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
