package com.talnelix.AndroidSceneGraph;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.talnelix.module.Standard;
import com.talnelix.module.Zapcode;

/**
 * Hosts a single SceneGraph fragment and chooses its starting module from the intent extras.
 */
public class SceneGraphActivity extends FragmentActivity {

	/**
	 * Key for a String extra containing the name of the package to initially open
	 */
	public static final String EXTRA_PACKAGE_NAME = "packagename";
	
	/**
	 * Key for a String extra containing the name of the URL path containing all the
	 * packages, if a standard package is to be initially opened
	 */
	public static final String EXTRA_PACKAGES_DIRECTORY = "packagesdirectory";
		
	/**
	 * Key for an integer extra containing the RGB colour of the bar shown on the main
	 * SceneGraph view
	 */
	public static final String EXTRA_BAR_COLOR = "barcolor";
	
	private int containerId = 0;
	SceneGraph sceneGraph = null;
	
	@Override
	public void onBackPressed() {
		// While the fragment exists, Back is routed to SceneGraph.close instead of the default
		// handling that finishes the activity.
		if (sceneGraph!=null)
			sceneGraph.close();
		else super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Disable the title bar
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		
		//Get the application's package name
		String thePackageName = getPackageName();
		
		//Get the resources for our package
		Resources theResources = getResources();
		
		//Get the resource identifier for the layout
		int viewId = theResources.getIdentifier("eractivity", "layout", thePackageName);
		
		setContentView(viewId);
		
		containerId = theResources.getIdentifier("erFragmentContainer", "id", thePackageName);
		
		Bundle extras = getIntent().getExtras();
		
		com.talnelix.module.Module module = null;
		
		//Default bar colour - magenta
		
		int barColour = Color.rgb(0xA8, 0x1D, 0xA8);
		
		if (extras!=null)
		{
			// If EXTRA_PACKAGE_NAME is present, a Standard module is used, and the packages
			// directory may be null if that extra is missing. Otherwise a Zapcode module with an
			// empty deep link is used.
			if (extras.containsKey(SceneGraphActivity.EXTRA_PACKAGE_NAME))
			{
				String packageName = extras.getString(SceneGraphActivity.EXTRA_PACKAGE_NAME);
				String packagesDirectory = extras.getString(SceneGraphActivity.EXTRA_PACKAGES_DIRECTORY);
				
				module = new Standard(packageName, packagesDirectory);
			}
			else {
				module = new Zapcode("");
			}
			
			// Falls back to the magenta default when the extra is absent.
			barColour = extras.getInt(EXTRA_BAR_COLOR, barColour);
		}
		else {
			module = new Zapcode("");
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		sceneGraph = new SceneGraph();
		
		// Both values are set before commit. setModule on an unstarted fragment only stores the
		// module, and begin() creates it later.
		sceneGraph.setDefaultBarColor(barColour);
		sceneGraph.setModule(module);
		
		ft.replace(containerId, sceneGraph);
		ft.commit();
	}

}
