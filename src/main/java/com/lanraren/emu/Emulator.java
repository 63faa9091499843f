/*
 * Loads the native core when the class is first used and exposes it to Java through static native
 * calls and static state flags. startGame hands start-up to the shared background executor: the
 * core is initialised on a first start or reset when already running, a string setting is pushed,
 * settings are applied, the application is notified, and the native loop is started once. The int
 * and string setting helpers fix the second native argument at 0. pause, resume and reset only
 * touch core settings while running is true.
 */
package com.lanraren.emu;

import com.valranex.app.k.BackgroundExecutor;
import com.valranex.app.k.Logger;
import com.lanraren.emu.helpers.AudioHelper;
import com.lanraren.emu.helpers.SettingsLifecycle;
import com.lanraren.emu.helpers.VideoHelper;

public class Emulator
{

	static
	{
		try
		{
			// A load failure is only printed, so the class still initialises and the first native
			// call fails with UnsatisfiedLinkError instead.
			System.loadLibrary("mame4droid-jni");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	

	
	/**
	 * Shared across threads: suspended is set by the application on background and foreground
	 * changes, and running is read by reset, pause and resume.
	 */
	public static boolean suspended = false;
	public static boolean running = false;
	public static boolean threadStarted = false;
	public static boolean netPlayEnabled = false;

	public static void startGame(final String libraryDir, final String romPath)
	{
		BackgroundExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (!running)
				{
					init(libraryDir, romPath);
				}
				else
				{
					reset();
				}

				setStringSetting(8, "1.9.3.0001");
				SettingsLifecycle.applySettings();
				FBAApp.instance.onEmulatorStart();

				// The flag is set before runT, so a second startGame on the executor only
				// re-initialises or resets and never starts another native loop.
				if (!threadStarted)
				{
					threadStarted = true;
					runT();
				}
			}
		});
		
			
	}

	public static native void init(String libraryDir, String filesDir);

	

	public static void reset()
	{
		if(running)
		{
			// Resumes first, then holds setting 2 at 1 for about 100 ms before clearing it,
			// blocking the executor thread meanwhile; the clear still runs if the sleep is
			// interrupted.
			resume();
			setIntSetting(2,1);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			setIntSetting(2,0);
		}
	}
    
    public static void pause()
	{
	    if(running)
	    	setIntSetting(11,1); //pause
	    
	    // Audio is paused even when the core is not running.
	    AudioHelper.pause();
	}
	    
	public static void resume()
	{
		// While suspended the core stays paused, but audio is still resumed below.
		if(running && !suspended) 
		{
			setIntSetting(11,0); //unpause
			setIntSetting(9,1);
		}
		AudioHelper.resume();
		
	}
    
   
   public static void onDestroy()
   {
	   VideoHelper.destroy();
       
       AudioHelper.onDestroy();
   }
   
   
   public static native void runVideoT();
   public static native void runT();
   


   public static native void openNetPlayEnable(int enabled);
   public static native int netPlayInit(String serverip, int port, int player);
  

   
   
   public static native void runArchive(String archiveFileName,int onlyLoad);
 
   public static native void setIntValue(int id,int dir,int valor);
   public static native void setStringValue(int id,int dir,String valor);
   public static native int getIntValue(int id,int dir);
   public static native String getStringValue(int id,int dir);
   
   
   public static void setIntSetting(int identifier,int value)
   {
	   setIntValue(identifier,0,value);
   }
   
   public static int getIntSetting(int identifier)
   {
	   return getIntValue(identifier,0);
   }
   
   public static void setStringSetting(int identifier,String value)
   {
	   setStringValue(identifier,0,value);
   }
   
   public static String getStringSetting(int identifier)
   {
	   return getStringValue(identifier,0);
   }
      
   public synchronized static native void setPadData(int analog,long data);
   
   /**
    * Synchronized static methods share the class lock, so this call, setPadData and setAnalogData
    * never overlap.
    */
   public synchronized static void sendPadData(int analog,long data)
   {
       Logger.log(new Object[] { "setPadDataJava", data });
	   setPadData(analog,data);
   }
   public synchronized static native void setAnalogData(int controller,float x,float y);
  
   
   public static native void setAutoRunRom(String romData);
   public static native void runCheat(int cheat,int value);
}
