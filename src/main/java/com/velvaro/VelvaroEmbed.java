/*
 * Static helpers around a scene-graph library. Device checks gate support,
 * getZapcodeClassForIntent names SceneGraphActivity as the activity to open, and preloadContent
 * initializes SceneGraph before installing a package. isCompatible and isCompatibleHighEnd share
 * one check that differs only in whether a front camera is required.
 */
package com.velvaro;

import android.content.Context;
import android.os.Build;

import com.talnelix.AndroidSceneGraph.SceneGraphActivity;
import com.talnelix.PackageManager;
import com.talnelix.SceneGraph;

import java.io.IOException;

public class VelvaroEmbed
{	
	public static final String PRELOAD_KEY = "preloadkey";
	public static final String CONTENT_KEY = "contentkey";	
	public static final String EXTRA_BAR_COLOR = "barcolor";
	public static final String ACTION_HOST_MESSAGE = "com.talnelix.AndroidSceneGraph.HOST_MESSAGE";
	public static final String EXTRA_HOST_MESSAGE = "message";
	public static final String ACTION_PACKAGE_LOADED = "com.talnelix.AndroidSceneGraph.PACKAGE_LOAD";
	public static final String EXTRA_PACKAGE_LOADED_METADATA_URL = "metadataUrl";
	public static final String EXTRA_PACKAGE_LOADED_DEEP_LINK = "deepLink";

	public static final String ACTION_NO_PACKAGE = "com.talnelix.AndroidSceneGraph.NO_PACKAGE";

	
	/*
	 * Checks that the device meets the standard requirements, and with requireFrontFacing that it
	 * has a front-facing camera
	 * */
	private static boolean isDeviceCompatible(Context context, boolean requireFrontFacing)
	{
		// Devices below API level 8 (FROYO) are rejected first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) return false;
		
		// Listed models are rejected by name, compared ignoring case except "HTC Wildfire", which
		// must match exactly.
		if (Build.MODEL.equalsIgnoreCase("Hero") 		|| Build.MODEL.equalsIgnoreCase("HERO200") 	|| 
			Build.MODEL.equalsIgnoreCase("Hero CDMA") 	|| Build.MODEL.equalsIgnoreCase("HTC Hero") 	|| 
			Build.MODEL.equals("HTC Wildfire") 		|| Build.MODEL.equalsIgnoreCase("HTC Magic") 	|| 
			Build.MODEL.equalsIgnoreCase("Tmobile Mytouch 3g") || Build.MODEL.equalsIgnoreCase("CLIQ") 		|| 
			Build.MODEL.equalsIgnoreCase("MB200") 		|| Build.MODEL.equalsIgnoreCase("MB300") 	|| 
			Build.MODEL.equalsIgnoreCase("Galaxy") 			|| Build.MODEL.equalsIgnoreCase("I7500")) return false;
		
		// The plain camera feature is required in both modes; the front-camera feature is checked
		// only when requireFrontFacing is true, as isCompatibleHighEnd passes.
		if (!context.getPackageManager().hasSystemFeature("android.hardware.camera")) return false;
		if (requireFrontFacing && !context.getPackageManager().hasSystemFeature("android.hardware.camera.front")) return false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) return false;
		
		return true;
	}
	
	/*
	 * The class to instantiate to display the scene graph
	 * */
	public static Class<?> getZapcodeClassForIntent()
	{
		return SceneGraphActivity.class;

	}

	/*
	 * Checks that the device meets the standard requirements
	 * */
	public static boolean isCompatible(Context context)
	{
		return isDeviceCompatible(context, false);
	}

	/*
	 * Checks if the device meets the high end requirements
	 * */
	public static boolean isCompatibleHighEnd(Context context)
	{
		return isDeviceCompatible(context, true);
	}
	
	/*
	 * Initialises the scene graph and installs the given package.
	 */
	public static void preloadContent(Context context, String baseUrl, String zapname, int updateFrequency)
	{
		// Initialization comes first so the scene graph is set up before installPackage runs.
		SceneGraph.initialize(context, "VelvaroEmbed");
		
		try {
			// An IOException from installing is printed and not rethrown, so callers get no sign
			// that the install failed.
			PackageManager.installPackage(context, baseUrl, zapname, updateFrequency);
		}  catch (IOException e) {
			e.printStackTrace();
		}
	}
}
