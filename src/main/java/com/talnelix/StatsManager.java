package com.talnelix;

import android.os.Build;

/**
 * Static front for native stats. init reads SceneGraph's packages directory and version name, so
 * SceneGraph.initialize must come first.
 */
public class StatsManager
{
	private static boolean initialized = false;
	
	/*
	 * Function: init
	 * Initializes the Stats Manager, including collecting global data.
	 */
	public static void init(String appName)
	{
        // The version defaults to the manifest's versionName.
        StatsManager.init(appName, SceneGraph.getPackageVersionName());
	}
	
	/*
	 * Function: init
	 * Initializes the Stats Manager, with an application specific version.
	 */
	public static void init(String appName, String version)
	{
		// There is no guard here, so every call runs nativeInit and nativeSetGlobalData again.
		StatsManager.initialized = true;
		StatsManager.nativeInit(SceneGraph.getUIPackagesDirectory());
		// The device string is the manufacturer and model joined by one space.
		StatsManager.nativeSetGlobalData(appName, version, "android", Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL);
	}
	
	/*
	 * Function: isInited
	 * Returns whether or not the Stats Manager has been initialized.
	 */
	public static boolean isInited()
	{
		return StatsManager.initialized;
	}
	
	// Application-wide Events
	
	/*
	 * Function: appSessionStart
	 */
	public static native void appSessionStart();

	/*
	 * Function: appSessionEnd
	 */
	public static native void appSessionEnd();

	/*
	 * Function: persistAppSession
	 * This causes the app session data to be saved to disk.
	 */
	public static native void persistAppSession();
	
	/*
	 * Function: isFirstRun
	 * This returns whether the application being run is the first run ever or not.
	 */
	public static native boolean isFirstRun();
	
	// Zap events.
	
	/*
	 * Function: postZapSessionStart
	 * Posts a zap session start message to the stats manager.
	 * 
	 * Returns:
	 * A long stat id, which will be needed for posting the zap session end.
	 */
	public static native long postZapSessionStart(String zapTitle);
	
	/*
	 * Function: postZapSessionEnd
	 */
	public static native void postZapSessionEnd(long statID);
	
	// Custom events.
	
	/*
	 * Function: postCustomEvent
	 * Posts a custom event to the stats manager.
	 */
	public static native void postCustomEvent(long statID, String eventTitle);
	
	// Submitting.
	
	/*
	 * Function: submitStats
	 * This submits any unsubmitted data.
	 */
	public static native void submitStats();
	
	// Native functions
	
	private static native void nativeInit(String sgPath);
	private static native void nativeSetGlobalData(String appName, String version, String platformName, String versionTitle, String device);
}
