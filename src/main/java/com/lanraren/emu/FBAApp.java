/*
 * Application object that publishes itself as a static instance and routes host callbacks to the
 * emulator and to helper singletons. handleIntent loads the per-ROM control, key, cheat, settings
 * and save-slot state after the base handling. Foreground and background events set
 * Emulator.suspended and then resume or pause the core. Archive, net play, input and control calls
 * are forwarded to their helpers, while getBufferSize and exit add their own logic.
 */
package com.lanraren.emu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.valranex.app.EmuApplication;
import com.valranex.app.control2.ControlCountStore;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.config.ArchiveAction;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.config.CheatItem;
import com.valranex.app.callback.ArchiveListener;
import com.valranex.app.callback.HostCallback;
import com.valranex.app.callback.JoinCallback;
import com.valranex.app.listener.LoadListener;
import com.valranex.app.k.InputDirection;
import com.valranex.app.k.ThreadUtil;
import com.lanraren.emu.helpers.ArchiveHelper;
import com.lanraren.emu.helpers.CheatManager;
import com.lanraren.emu.helpers.NetPlayHelper;
import com.lanraren.emu.helpers.InputHelper;
import com.lanraren.emu.helpers.settings.GameSettings;

import java.nio.ByteBuffer;
import java.util.List;

public class FBAApp extends EmuApplication
{

	/**
	 * Assigned in onCreate; Emulator.startGame and the game activity read it, so they rely on
	 * onCreate having run first.
	 */
	public static FBAApp instance;
	public SharedPreferences prefs;
	private boolean initialized;
	private Handler handler = new Handler();

	@Override
	public void onCreate()
	{
		super.onCreate();

		instance = this;
		ArchiveHelper.INSTANCE.setContext(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		registerActivityLifecycleCallbacks(new PrefsLifecycleCallbacks(prefs));
	}

	
	@Override
	public void handleIntent(Intent intent)
	{
		super.handleIntent(intent);
		// Runs after the base handling, and the location, key and slot stores are each keyed on
		// config.romName.
		ControlLocation.instance.load(this, config.romName);
		ControlCountStore.instance.load(this);
		ControlKeyStore.instance.load(this, config.romName);
		InputHelper.INSTANCE.init(this);
		CheatManager.INSTANCE.handleEvent(config);

		GameSettings.INSTANCE.applyConfig(config);

		ArchiveHelper.INSTANCE.loadSlots(config.romName);

	}

	@Override
	protected Class getGameActivityClass()
	{
		return MAMEGameActivity.class;
	}


	@Override
	public void setRomName(String romName){
			GameSettings.INSTANCE.setRomName(romName);
	}

	@Override
	public void setLoadListener(LoadListener l)
	{
		GameSettings.INSTANCE.setLoadListener(l);
	}

	@Override
	public void onInputDirection(InputDirection direction, boolean isPressed){
		InputHelper.INSTANCE.appendKeyHint(direction, isPressed);
	}

	@Override
	public void dispatchMotionEvent(MotionEvent e)
	{
		InputHelper.INSTANCE.dispatchCode(e);
	}
	
	@Override
	public void performArchiveAction(ArchiveEntry entry, ArchiveAction action, ArchiveListener callback)
	{
		ArchiveHelper.INSTANCE.performAction(entry, action, callback);
	}

	@Override
	public List<ArchiveEntry> getArchiveEntries()
	{
		return ArchiveHelper.INSTANCE.getSlots();
	}

	public void dumpVideo(ByteBuffer data)
	{
		ArchiveHelper.INSTANCE.dumpVideo(data);
	}

	public void setVideoSize(int videoWidth, int videoHeight){
		ArchiveHelper.INSTANCE.allocVideoBitmap(videoWidth, videoHeight);
	}

	@Override
	public void onForeground()
	{
		// Cleared before resumeEmulation, because Emulator.resume skips unpausing the core while
		// suspended is true.
		Emulator.suspended = false;
		resumeEmulation();
	}

	@Override
	public void resumeEmulation()
	{
		super.resumeEmulation();

		Emulator.resume();
		// Cheats are released only after the core has been told to resume.
		CheatManager.INSTANCE.release();
	}

	@Override
	public void onBackground()
	{
		// Set before pausing, so any resume call while in the background leaves the core paused
		// until onForeground clears it.
		Emulator.suspended = true;
		pauseEmulation();
	}

	@Override
	public void pauseEmulation()
	{
		super.pauseEmulation();

		Emulator.pause();
	}

	
	@Override
	public int getBufferSize()
	{
		// Stays 0 until the game is marked running, which leads to the base class value below.
		int size = 0;

		if(Emulator.running){
			size = Emulator.getIntSetting(25);
		}

		// round up to an even value
		size++;
		// Increment then integer halve and double: 7 becomes 8, 4, 8; 6 becomes 7, 3, 6; 0 becomes
		// 1, 0, 0, falling back to super.getBufferSize(); -3 becomes -2, -1, -2 since division
		// truncates toward zero.
		size /= 2;
		size *= 2;
		return size == 0 ? super.getBufferSize() : size;

	}

	@Override
	public void applyCheat(CheatItem cheat)
	{
		CheatManager.INSTANCE.applyCheat(cheat);
	}

	@Override
	public boolean isNetPlayConnected()
	{
		return NetPlayHelper.INSTANCE.isConnected();
	}

	@Override
	public void hostNetPlay(final HostCallback onHost){
		NetPlayHelper.INSTANCE.host(onHost);
	}

	@Override
	public void joinNetPlay(String hostIp, final JoinCallback onJoin){
		NetPlayHelper.INSTANCE.connect(hostIp, onJoin);
	}

	@Override
	public void leaveNetPlay(){
		NetPlayHelper.INSTANCE.disconnect();
	}
	
	@Override
	public boolean isEmulatorRunning()
	{
		return Emulator.running;
	}

	@Override
	public void exit()
	{
		// Returns at once; the process is killed 250 ms later on the looper the handler was
		// created with.
		ThreadUtil.post(handler, new Runnable()
		{
			@Override
			public void run()
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 250L);
	}

	@Override
	public int[] getButtonCodes()
	{
		// The array returned is the helper's static field itself, so callers that change it change
		// the shared codes.
		return InputHelper.buttonCodes;
	}

	@Override
	public int mapLegacyCode(int code){
		return InputHelper.mapLegacyCode(code);
	}

	@Override
	public void setControlCount(String name, int count){
		ControlCountStore.instance.setCount(name, count);
	}

	@Override
	public boolean isControlActive(String name){
		return ControlCountStore.instance.isActive(name);
	}

	@Override
	public void refreshMultipleKeys(){
		InputHelper.INSTANCE.refreshMultipleKeys();
	}

	@Override
	public void onTouchEvent(MotionEvent event){
		InputHelper.INSTANCE.onTouchEvent(event);
	}

}
