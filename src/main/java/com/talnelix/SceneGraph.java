package com.talnelix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Locale;

/**
 * Static entry point to the native scene graph. initialize must run first, because appContext
 * stays null until then and most methods here read it.
 */
public class SceneGraph
{    
    // Variables
    private static boolean 	 initialized = false;
    private static boolean 	 prepared = false;
	private static Context   appContext = null;
	private static String    version = null;

    /*
	 * Function: initialize
	 * This function should be called before any Scene Graph APIs are called.
	 * It loads the native libraries and installs the core packages.
	 */
	public static void initialize(Context context, String vers)
	{
		// Later calls are no-ops, and the context they pass is ignored.
		if (!SceneGraph.initialized)
		{
			// The flag is set before the libraries load, so if loading throws, later calls do not
			// try again.
			SceneGraph.initialized = true;
			SceneGraph.appContext = context;

			// Load all the the native libraries.
			loadNativeLibraries();

			// Install our core packages.
			SceneGraph.installPackages();
		}
	}
	/**
	 * Initialises the native scene graph with the packages directory and the current locale
	 *
	 * @param - context to use in initialization
	 * @param - calling version (not used)
	 */
	public static void prepare(Context context, String callingVersion)
	{
		if (!SceneGraph.prepared) {
			SceneGraph.prepared = true;

			// This needs appContext, so initialize must have run.
			String sgPath = SceneGraph.getUIPackagesDirectory();

			// The same files directory is passed for all three locations. Lowercasing with
			// Locale.US keeps the result independent of the device's own case rules.
			SceneGraph.initWithoutContext(sgPath, sgPath, sgPath,
				context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US), // e.g. en_gb
			    context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US)); // e.g. en
		}
	}
	
	/**
	 * Each package is tried on its own. A failure is printed and the rest are still installed.
	 */
	private static void installPackages()
	{
		// Try to install the UI packs
		try
		{
			PackageManager.installPackage(SceneGraph.appContext, "primitives.mp3", "primitives");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			PackageManager.installPackage(SceneGraph.appContext, "ui.mp3", "ui");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			PackageManager.installPackage(SceneGraph.appContext, "js.mp3", "js");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void loadNativeLibraries()
	{
		// nativeSupportsNEON is called only after these two libraries are loaded. Its result picks
		// the NEON or plain build of scenegraph.
		System.loadLibrary("ers_cpu_check");
		System.loadLibrary("stlport_shared");
		if (nativeSupportsNEON())
			System.loadLibrary("scenegraph_neon");
		else
			System.loadLibrary("scenegraph");
	}

	/*
	 * Function: generateUid
	 *
	 * This function generates a 64 bit UID from the elapsed realtime
	 * and the wall clock time.
	 *
	 * Parameters:
	 *
	 * None
	 *
	 * Returns:
	 *
	 * 64 bit identifier
	 */
	public static long generateUid()
	{
		// The elapsed realtime fills the upper 32 bits and the wall clock is added on top. For
		// example, rt=1000 and ts=5000 give 1000*2^32+5000 = 4294967301000.
		long rt = android.os.SystemClock.elapsedRealtime();
		long ts = System.currentTimeMillis();
		
		ts = 0xFFFFFFFFFFFFFFFFL & ts;
		rt = 0xFFFFFFFFFFFFFFFFL & rt;

		// Do the 'best' shift available.
		long id = (rt << 32) + ts;
	
		return id;
	}
	
	/*
	 * Function: getAppContext
	 *
	 * This function returns the Android application context.
	 *
	 * Parameters:
	 *
	 * None
	 *
	 * Returns:
	 *
	 * The current application context.
	 */
	public static Context getAppContext()
	{
		return SceneGraph.appContext;
	}
	
	/*
	 * Function: getPackageVersion
	 *
	 * This function returns the version code of the package.
	 *
	 * Parameters:
	 *
	 * None
	 *
	 * Returns:
	 *
	 * The version code (see AndroidManifest.xml) - as a string
	 */
	public static String getPackageVersion()
	{
		// Requires initialize to have run. Assertions are normally off on Android, so this check
		// does not stop a null context.
		assert(SceneGraph.appContext != null);
		
		String packageVersion = "";
		try
		{
			PackageInfo pInfo = SceneGraph.appContext.getPackageManager().getPackageInfo(SceneGraph.appContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			// The integer versionCode is returned as a decimal string.
			packageVersion = Integer.toString(pInfo.versionCode);
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			// This should not happen. But if it does, we're totally screwed anyway! So just return an empty string.
		}
		
		return packageVersion;
	}
	
	/*
	 * Function: getPackageVersionName
	 *
	 * This function returns the version name of the package
	 *
	 * Parameters:
	 *
	 * None
	 *
	 * Returns:
	 *
	 * The version name (see AndroidManifest.xml) - as a string
	 */
	public static String getPackageVersionName()
	{
		assert(SceneGraph.appContext != null);
		
		String packageVersion = "";
		try
		{
			PackageInfo pInfo = SceneGraph.appContext.getPackageManager().getPackageInfo(SceneGraph.appContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			packageVersion = pInfo.versionName;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			// This should not happen. But if it does, we're totally screwed anyway! So just return an empty string.
		}
		
		return packageVersion;
	}

	/*
	 * Function: getSceneGraphApiVersion
	 *
	 * This function returns the version of the SceneGraph API.
	 *
	 * Parameters:
	 *
	 * None
	 *
	 * Returns:
	 *
	 * The version code reported by the native library
	 */
	public static int getSceneGraphApiVersion()
	{
		return nativeGetSceneGraphApiVersion();
	}

	/*
	 * Function: getUIPackagesDirectory()
	 * 
	 * Returns the location of packs.
	 */
	public static String getUIPackagesDirectory()
	{
		return SceneGraph.appContext.getFilesDir().getAbsolutePath();
	}

	private static native boolean nativeSupportsNEON();
	private static native int nativeGetSceneGraphApiVersion();
	private static native void initWithoutContext(String uiPackagesLocation, String recipientFilePath,
                                                  String assetsLocation, String locale, String language);
}
