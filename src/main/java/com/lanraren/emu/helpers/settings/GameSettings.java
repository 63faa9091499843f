/*
 * Prepares the on-disk files an emulated game needs and copies its ROM into place, behind one
 * shared instance built from the application's preferences. Callers call setRomName first, then
 * applyConfig or setGame, because setRomDir reads game.name to build per-game image and save
 * folders under the game's data directory. installRomAsync then works on a background thread. It
 * unpacks a bundled resource archive into the ROM_ENV folder and copies the game's archive into
 * its roms subfolder unless a readable one is already there. Progress reaches the listener as
 * bytes written so far against an estimated total.
 */
package com.lanraren.emu.helpers.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.com.seleuco.mame4droid.res.R;

import com.valranex.app.config.AppConfig;
import com.valranex.app.model.GameInfo;
import com.valranex.app.listener.LoadListener;
import com.lanraren.emu.FBAApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class GameSettings {

    public static final String NEOGEO_ZIP = "neogeo.zip";
    public static final String PGM_ZIP = "pgm.zip";

    private static final String ROM_ENV_DIR_NAME = "ROM_ENV";
    private static final String ROMS_DIR_NAME = "roms";
    private static final String SAVES_DIR_NAME = "saves";
    private static final String ROM_DIR_KEY = "rom_dir";

    /**
     * Progress counters shared by asset extraction and the ROM copy, so one running count covers
     * both stages.
     */
    public int totalBytes;
    public int bytesCopied;
    public static final GameSettings INSTANCE = new GameSettings();

    private SharedPreferences prefs;
    private File romEnvDir;
    private File saveDir;
    private File imageDir;
    private Context mContext;
    private GameInfo game;
    private String romName;
    /**
     * Single copy buffer reused by every copyStream call, which is why copyStream locks on this
     * instance.
     */
    private byte[] buffer = new byte[1024 * 8];

    private GameSettings() {
        mContext = FBAApp.instance;
        prefs = FBAApp.instance.prefs;
        // Until setRomDir runs, the ROM_ENV location is whatever path was last saved under
        // rom_dir.
        romEnvDir = new File(prefs.getString(ROM_DIR_KEY, ""));
    }

    public void setRomName(String romName) {
        this.romName = romName;
    }

    /**
     * 配置里的游戏文件，数据放在它所在的目录
     */
    public void applyConfig(AppConfig config) {
        // The game name comes from setRomName, so that must be called before this. The data
        // directory is the folder holding the configured game file.
        GameInfo info = new GameInfo();
        info.name = romName;
        info.romFile = new File(config.gameUri.getPath());
        info.dataDir = info.romFile.getParent();
        setGame(info);
    }

    public void setLoadListener(LoadListener listener) {
        installRomAsync(listener);
    }

    public void setGame(GameInfo game) {
        this.game = game;
        // Must follow the assignment above, since setRomDir builds folders from game.name.
        setRomDir(game.dataDir);
    }

    public File getImageDir() {
        return imageDir;
    }

    public File getRomsDir() {
        return new File(romEnvDir, ROMS_DIR_NAME);
    }

    public void setRomDir(String dir) {
        // An empty directory leaves every stored path and the saved preference unchanged.
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        ensureRomEnvDir(dir);
        // For example, dir "/sdcard/games" and game name "kof98" give "/sdcard/games/image/kof98"
        // and "/sdcard/games/saves/kof98", and ROM_ENV becomes "/sdcard/games/ROM_ENV". Only the
        // image folder is created here.
        imageDir = new File(new File(dir, "image"), game.name);
        imageDir.mkdirs();
        saveDir = new File(new File(dir, SAVES_DIR_NAME), game.name);
        prefs.edit().putString(ROM_DIR_KEY, dir).apply();
    }

    public File ensureRomEnvDir(String dir) {
        romEnvDir = new File(dir, ROM_ENV_DIR_NAME);
        if (!romEnvDir.exists()) {
            romEnvDir.mkdirs();
        }
        return romEnvDir;
    }

    public File getRomEnvDir() {
        return romEnvDir;
    }

    public void installRomAsync(final LoadListener listener) {
        // The total is the ROM file's length plus a fixed amount added for the bundled assets. For
        // a 1,000,000-byte ROM it is 33,444,945.
        totalBytes = (int) game.romFile.length() + 32444945;
        bytesCopied = 0;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Extraction runs before onStart, so the listener may already receive
                    // onProgress calls before onStart.
                    extractAssets(listener);
                    File romsDir = getRomsDir();
                    romsDir.mkdirs();
                    File[] files = romsDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.equals(NEOGEO_ZIP) || fileName.equals(PGM_ZIP) || fileName.equals(game.romFile.getName())) {
                                continue;
                            }
                        }
                    }
                    listener.onStart();
                    File rom = new File(romsDir, game.name + ".zip");
                    boolean isFound = false;
                    try {
                        // Opening the archive checks that it exists and can be read. Any failure
                        // leaves isFound false and triggers a fresh copy over that path.
                        ZipFile zip = new ZipFile(rom);
                        zip.close();
                        isFound = true;
                    } catch (Exception e) {
                        // missing or unreadable archive: copied below
                    }
                    if (!isFound) {
                        copyFile(game.romFile, rom, listener);
                    } else {
                        // When the archive is already present, progress jumps straight to
                        // complete.
                        listener.onProgress(totalBytes, totalBytes);
                    }
                    listener.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during extraction or copying ends the run with onError, and
                    // onComplete is not called.
                    listener.onError();
                }
            }
        };
        new Thread(runnable).start();
    }

    public void extractAssets(LoadListener listener) throws IOException {
        try (InputStream is = mContext.getResources().openRawResource(R.raw.files);
             ZipInputStream zin = new ZipInputStream(is)) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                File file = new File(romEnvDir, name);
                // Entries whose target already exists are skipped, so files from earlier runs stay
                // as they are and add no progress.
                if (file.exists()) {
                    continue;
                }
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    // The zip stream must stay open here, because later entries are read from the
                    // same stream.
                    copyStream(zin, file, false, listener);
                }
            }
        }
    }

    private void copyFile(File src, File dest, LoadListener listener) throws IOException {
        InputStream is = new FileInputStream(src);
        copyStream(is, dest, true, listener);
    }

    private void copyStream(InputStream is, File dest, boolean closeInput, LoadListener listener) throws IOException {
        // The lock keeps concurrent copies from sharing the buffer and the bytesCopied count.
        synchronized (this) {
            try (FileOutputStream os = new FileOutputStream(dest)) {
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    // bytesCopied is never reset in this method, so it keeps adding to the count
                    // from earlier copies.
                    bytesCopied += len;
                    listener.onProgress(bytesCopied, totalBytes);
                }
            } finally {
                if (closeInput) {
                    is.close();
                }
            }
        }
    }

    public String getGameName() {
        return game.name;
    }

    public File getSaveDir() {
        return saveDir;
    }

}
