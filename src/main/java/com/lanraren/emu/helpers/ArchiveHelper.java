/*
 * Keeps five save-state slots per ROM, storing each slot's save time in SharedPreferences named
 * after the ROM, and drives load, save, create and delete requests against the emulator.
 * performAction records the action. Loads and saves go to Emulator.runArchive, which reports back
 * through the static archiveCallBack into onArchiveResult. That method shows a toast and, when a
 * save or create succeeds, moves the pending entry's files and time onto the slot. setContext must
 * run before loadSlots, and loadSlots before any action, because prefs is set there.
 * allocVideoBitmap must run before a save, since the screenshot is compressed from videoBitmap,
 * which dumpVideo fills.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.valranex.app.config.ArchiveAction;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.callback.ArchiveListener;
import com.valranex.app.k.BackgroundExecutor;
import com.valranex.app.k.ToastUtil;
import com.lanraren.emu.Emulator;
import com.lanraren.emu.FBAApp;
import com.lanraren.emu.helpers.settings.GameSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class ArchiveHelper {

    public static final int SAVE_MODE = 1;
    public static final int LOAD_MODE = 2;

    public static final ArchiveHelper INSTANCE = new ArchiveHelper();

    private Context mContext;

    private SharedPreferences prefs;

    private Bitmap videoBitmap;

    /**
     * currentArchive is the slot being saved or created. pendingArchive holds the new files and
     * timestamp until the emulator confirms, so a failed save leaves the slot's old files and time
     * as they were.
     */
    private ArchiveEntry currentArchive;
    private ArchiveEntry pendingArchive;

    /**
     * Written only by setCanArchiveEnable; isArchiveEnabled treats only the value 1 as enabled.
     */
    private int archiveState;

    /**
     * These values are used both as indices into slots and as preference keys, so they must stay
     * within 0..4 to fit the five-element array.
     */
    public static final int[] SLOTS = new int[]{ 0, 1, 2, 3, 4 };

    private ArchiveEntry[] slots = new ArchiveEntry[5];

    private ArchiveAction currentAction;

    public void setContext(Application application) {
        mContext = application;
    }

    /**
     * Rebuilds every slot entry from scratch. A missing key reads as 0, and 0 means empty, so such
     * slots stay unsaved with null files. For example, a nonzero time under key "2" marks slot 2
     * saved and rebuilds its image and state paths.
     */
    public void loadSlots(String romName) {
        prefs = mContext.getSharedPreferences(romName, Context.MODE_PRIVATE);
        for (int slot : SLOTS) {
            long time = prefs.getLong(String.valueOf(slot), 0);
            ArchiveEntry entry = new ArchiveEntry();
            entry.index = slot;
            slots[slot] = entry;
            if (time != 0) {
                entry.time = time;
                entry.imageFile = new File(GameSettings.INSTANCE.getImageDir(), entry.imageFileName());
                entry.stateFile = new File(GameSettings.INSTANCE.getSaveDir(), entry.stateFileName());
                entry.saved = true;
            }
        }
    }

    /**
     * Static entry point that receives the emulator's result code; 0 counts as success and any
     * other value as failure.
     */
    public static void archiveCallBack(int state) {
        INSTANCE.onArchiveResult(state);
    }

    public static void setCanArchiveEnable(int state) {
        INSTANCE.archiveState = state;
    }

    /**
     * Interprets the result according to the action stored by the last performAction. A null
     * action, as left by a finished delete, shows nothing.
     */
    public void onArchiveResult(int state) {
        boolean success = 0 == state;
        if(ArchiveAction.LOAD.equals(currentAction)) {
            if(success) {
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_load_success);
            } else {
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_load_fail);
            }
        } else if(ArchiveAction.SAVE.equals(currentAction)) {
            if(success) {
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_cover_success);
                // On overwrite, the slot's previous files are deleted only if it held a save, and
                // before the slot is pointed at the new files.
                if(currentArchive.saved) {
                    currentArchive.imageFile.delete();
                    currentArchive.stateFile.delete();
                }
                currentArchive.imageFile = pendingArchive.imageFile;
                currentArchive.stateFile = pendingArchive.stateFile;
                currentArchive.time = pendingArchive.time;

                // Persists the new time under the slot index so that loadSlots marks this slot as
                // saved next time.
                prefs.edit().putLong(String.valueOf(currentArchive.index), currentArchive.time).apply();
            } else {
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_cover_fail);
            }
        } else if(ArchiveAction.CREATE.equals(currentAction)) {
            if(success) {
                currentArchive.imageFile = pendingArchive.imageFile;
                currentArchive.stateFile = pendingArchive.stateFile;
                currentArchive.time = pendingArchive.time;
                // Unlike SAVE, CREATE starts from an empty slot, so it has to set saved itself.
                currentArchive.saved = true;

                prefs.edit().putLong(String.valueOf(currentArchive.index), currentArchive.time).apply();
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_save_success);
            } else {
                ToastUtil.instance.showLong(cc.com.seleuco.mame4droid.res.R.string.toast_archive_save_fail);
            }
        }
    }

    /**
     * Refreshes emulator state and records the action before dispatching, so onArchiveResult can
     * interpret the later callback. A DEL with a null entry returns early with currentAction still
     * set to DEL.
     */
    public void performAction(
            final ArchiveEntry entry, ArchiveAction action, ArchiveListener listener) {
        FBAApp.instance.refreshEmulatorState();
        currentAction = action;
        if(ArchiveAction.DEL.equals(action)) {
            if(entry == null) {
                return;
            }
            // Deletion finishes here with no emulator callback, so the action is cleared and a
            // stray result will not be misread.
            currentAction = null;
            entry.imageFile.delete();
            entry.stateFile.delete();
            entry.saved = false;
            if(listener != null) {
                listener.onArchiveAction(action, true);
            }
            prefs.edit().remove(String.valueOf(entry.index)).apply();
            ToastUtil.instance.showShort(cc.com.seleuco.mame4droid.res.R.string.toast_archive_del_success);
        } else if(ArchiveAction.LOAD.equals(action)) {
            entry.prepare();
            // LOAD passes the slot's existing state file; the outcome arrives later through
            // archiveCallBack.
            Emulator.runArchive(entry.stateFile.getAbsolutePath(), LOAD_MODE);
        } else if(ArchiveAction.SAVE.equals(action) || ArchiveAction.CREATE.equals(action)) {
            currentArchive = entry;
            saveArchiveAsync();
        }
    }

    /**
     * Builds a pending entry stamped with the current time and carrying currentArchive's index, so
     * currentArchive must be set first. On a background thread, the screenshot is written before
     * the emulator is asked to write the state. A failed screenshot is only printed, and the state
     * save still proceeds.
     */
    public void saveArchiveAsync() {
        pendingArchive = new ArchiveEntry();
        pendingArchive.time = System.currentTimeMillis();
        pendingArchive.imageFile = new File(GameSettings.INSTANCE.getImageDir(), pendingArchive.imageFileName());
        pendingArchive.stateFile = new File(GameSettings.INSTANCE.getSaveDir(), pendingArchive.stateFileName());
        pendingArchive.saved = true;
        pendingArchive.index = currentArchive.index;

        pendingArchive.prepare();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pendingArchive.ensureParentDirs();
                    FileOutputStream fos = new FileOutputStream(pendingArchive.imageFile);
                    videoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Emulator.runArchive(pendingArchive.stateFile.getAbsolutePath(), SAVE_MODE);
            }
        });
    }

    /**
     * Rewinding starts the copy at byte 0. The buffer must hold at least width × height × 2 bytes
     * for the RGB_565 bitmap; for example, 320×240 needs 153600 bytes.
     */
    public void dumpVideo(ByteBuffer byteBuffer) {
        byteBuffer.rewind();
        videoBitmap.copyPixelsFromBuffer(byteBuffer);
    }

    public void allocVideoBitmap(int w, int h) {
        videoBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    }

    public List<ArchiveEntry> getSlots() {
        // The list is backed by the slots array, so callers get the same entry objects that
        // performAction and onArchiveResult change.
        return Arrays.asList(slots);
    }

    public boolean isArchiveEnabled() {
        return archiveState == 1;
    }
}
