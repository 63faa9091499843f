/*
 * Keeps the single AppConfig for the current game and defines the hooks a concrete emulator app
 * must supply. These cover ROM naming, input, cheats, net play, archives and lifecycle. loadIntent
 * fills config from the launching Intent, then calls setRomName and handleIntent, then passes
 * config to any registered callback. Pausing and resuming follow DialogManager: any open dialog
 * pauses emulation. Several defaults here are empty or fixed values meant to be overridden.
 */
package com.valranex.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.valranex.app.callback.ArchiveListener;
import com.valranex.app.callback.HostCallback;
import com.valranex.app.callback.JoinCallback;
import com.valranex.app.config.AppConfig;
import com.valranex.app.config.ArchiveAction;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.config.CheatItem;
import com.valranex.app.config.KeyBinding;
import com.valranex.app.config.MenuItem;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.core.callback.ResultCallback;
import com.valranex.app.k.InputDirection;
import com.valranex.app.k.Logger;
import com.valranex.app.listener.LoadListener;
import com.valranex.app.util.DialogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟器应用基类：保存游戏配置，并把界面的操作转给具体的模拟器
 */
public abstract class EmuApplication extends Application {

    // Android 在 Application.onCreate 之前就创建 ContentProvider，所以在构造时赋值
    public static EmuApplication instance;

    /**
     * Shared and mutable: loadIntent refills this same object and its lists on every launch.
     */
    public AppConfig config = new AppConfig();
    public List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * setResultCallback and setEmuListener both write this one field, so whichever is called last
     * is the listener that loadIntent notifies.
     */
    private ResultCallback resultCallback;

    public EmuApplication() {
        instance = this;
    }

    /**
     * 从启动游戏的Intent读取游戏配置
     */
    public void loadIntent(Intent intent) {
        // 调用者可能已经持有 config，所以填充同一个对象而不是换一个新的
        AppConfig defaults = new AppConfig();
        // Both lists are cleared first so that bindings and cheats from a previously loaded game
        // do not carry over.
        config.keyBindings.clear();
        config.cheats.clear();
        Uri data = intent.getData();
        // 没有文件名的Uri不是游戏
        config.gameUri = data == null || data.getLastPathSegment() == null ? null : data;
        // The path and title extras are copied as given; a missing extra leaves the field null.
        config.path = intent.getStringExtra("default_path");
        config.title = intent.getStringExtra("title");
        // Strips the last dot and everything after it from the file name: "kof97.zip" becomes
        // "kof97" and "a.b.zip" becomes "a.b". A name without a dot stays unchanged.
        config.romName = config.gameUri == null ? null : data.getLastPathSegment().replaceFirst("\\.[^.]*$", "");
        try {
            String name = intent.getStringExtra("name");
            // The "name" extra carries a JSON object; when it is missing or empty, "{}" is parsed
            // instead, so every field below falls back to its default.
            JSONObject json = new JSONObject(TextUtils.isEmpty(name) ? "{}" : name);
            // optString keeps the name taken from the file when the JSON has no romName key.
            config.romName = json.optString("romName", config.romName);
            config.showTime = json.optInt("showTime", defaults.showTime);
            config.helpText = json.optString("intro", defaults.helpText);
            JSONArray combo = json.optJSONArray("combo");
            for (int i = 0; combo != null && i < combo.length(); i++) {
                KeyBinding binding = new KeyBinding();
                binding.key = combo.getJSONObject(i).getString("key");
                binding.input = ControlKeyStore.keyByName.get(binding.key);
                // The stored value goes through the subclass's mapLegacyCode before it becomes the
                // mask that getKeyCode ORs in.
                binding.mask = mapLegacyCode(combo.getJSONObject(i).getInt("value"));
                config.keyBindings.add(binding);
            }
            JSONArray cheat = json.optJSONArray("cheat");
            for (int i = 0; cheat != null && i < cheat.length(); i++) {
                CheatItem item = new CheatItem();
                item.name = cheat.getJSONObject(i).getString("name");
                item.index = cheat.getJSONObject(i).getInt("index");
                item.value = cheat.getJSONObject(i).getInt("value");
                config.cheats.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a game Uri, setRomName, handleIntent and the callback are all skipped, though
        // config is still partly filled.
        if (config.gameUri == null) {
            return;
        }
        // The order matters: the subclass gets the name, then the raw intent, and only then is the
        // callback given the finished config.
        setRomName(config.romName);
        handleIntent(intent);
        if (resultCallback != null) {
            resultCallback.onResult(config);
        }
    }

    /**
     * An empty hook that subclasses may override to read extra intent data after config is filled.
     */
    public void handleIntent(Intent intent) {
    }

    public Class getGameActivity() {
        return getGameActivityClass();
    }

    protected abstract Class getGameActivityClass();

    public String getRomName() {
        return config.romName;
    }

    public abstract void setRomName(String romName);

    public abstract void setLoadListener(LoadListener l);

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    public void setEmuListener(ResultCallback listener) {
        resultCallback = listener;
    }

    public void setDebugMode(boolean debug) {
        Logger.debugMode = debug;
    }

    /**
     * Applying the current dialog state at start means an emulator that starts while a dialog is
     * open begins paused.
     */
    public void onEmulatorStart() {
        refreshEmulatorState();
    }

    /**
     * 有对话框时暂停游戏，没有时继续
     */
    public void refreshEmulatorState() {
        if (isBusy()) {
            pauseEmulation();
        } else {
            resumeEmulation();
        }
    }

    /**
     * True whenever DialogManager reports an open dialog.
     */
    public boolean isBusy() {
        return DialogManager.getInstance().hasDialog();
    }

    /**
     * pauseEmulation and resumeEmulation do nothing here; subclasses supply the actual effect.
     */
    public void pauseEmulation() {
    }

    public void resumeEmulation() {
    }

    public abstract void onForeground();

    public abstract void onBackground();

    /**
     * The default is 2048; subclasses may return another value.
     */
    public int getBufferSize() {
        return 2048;
    }

    public abstract void exit();

    /**
     * Starts from the ControlKeyStore count for this name, then ORs in the mask of every binding
     * whose input has the same name. With a base of 0 and two matching masks 0x1 and 0x4, the
     * result is 0x5. Bindings with a null input are skipped.
     */
    public int getKeyCode(String name) {
        int code = ControlKeyStore.instance.getCount(name);
        for (KeyBinding binding : config.keyBindings) {
            if (binding.input != null && binding.input.name().equals(name)) {
                code |= binding.mask;
            }
        }
        return code;
    }

    public int getButtonCount() {
        return getButtonCodes().length;
    }

    /**
     * By default every button counts as visible, so this equals getButtonCount, which is the
     * length of getButtonCodes.
     */
    public int getVisibleButtonCount() {
        return getButtonCount();
    }

    /**
     * The overlay is visible exactly while ControlLocation is in editing mode.
     */
    public boolean isOverlayVisible() {
        return ControlLocation.instance.isEditing();
    }

    public boolean isKeyboardShown() {
        return true;
    }

    public void applyControlLayout() {
        // 保存后的布局由触控界面在下一次绘制时读取
    }

    /**
     * Resetting removes the stored layout through ControlLocation.
     */
    public void resetControlLayout() {
        ControlLocation.instance.remove();
    }

    /**
     * TextUtils.isEmpty covers both null and "", so help exists only when helpUrl has text.
     */
    public boolean hasHelp() {
        return !TextUtils.isEmpty(config.helpUrl);
    }

    /**
     * Emulation is paused before help is shown.
     */
    public void prepareHelp() {
        pauseEmulation();
    }

    /**
     * Cheats count as enabled whenever loadIntent added at least one cheat entry.
     */
    public boolean isCheatEnabled() {
        return !config.cheats.isEmpty();
    }

    /**
     * This is the text read from the "intro" JSON key, or the AppConfig default.
     */
    public String getComboNotice() {
        return config.helpText;
    }

    public abstract void applyCheat(CheatItem cheat);

    public abstract boolean isEmulatorRunning();

    public abstract boolean isNetPlayConnected();

    public abstract void hostNetPlay(HostCallback onHost);

    public abstract void joinNetPlay(String hostIp, JoinCallback onJoin);

    public abstract void leaveNetPlay();

    public abstract void onInputDirection(InputDirection direction, boolean isPressed);

    public abstract void dispatchMotionEvent(MotionEvent e);

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void performArchiveAction(ArchiveEntry entry, ArchiveAction action, ArchiveListener callback);

    public abstract List<ArchiveEntry> getArchiveEntries();

    /**
     * EmuArchiveProvider 提供的数据表
     */
    public com.valranex.app.providers.ArchiveEntry[] getArchiveTables() {
        // The default is an empty array, so ArchiveDatabaseHelper creates no tables unless a
        // subclass overrides this.
        return new com.valranex.app.providers.ArchiveEntry[0];
    }

    public abstract int[] getButtonCodes();

    /**
     * Called by loadIntent to turn each combo's stored value into a mask.
     */
    public abstract int mapLegacyCode(int code);

    public abstract void setControlCount(String name, int count);

    public abstract boolean isControlActive(String name);

    public abstract void refreshMultipleKeys();
}
