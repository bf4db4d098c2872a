package com.talnelix.AndroidSceneGraph;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import android.util.Base64;
import com.talnelix.GifShareActivity;
import com.talnelix.JavaScriptContext;
import com.talnelix.MySurface;
import com.talnelix.SaveToDevice;
import com.talnelix.SnapshotShareActivity;
import com.talnelix.StatsManager;
import com.talnelix.VideoDisplay;
import com.talnelix.module.Zapcode;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This fragment hosts the AR view. It inflates a layout looked up by name, wires up the toolbar
 * buttons and starts the native engine in begin(). Many public methods post their work through
 * runOnUiThread, so they can be called from threads other than the UI thread.
 */
public class SceneGraph extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener
{	
	public static final String ACTION_NO_PACKAGE = "com.talnelix.AndroidSceneGraph.NO_PACKAGE";
		
	public static final String ACTION_PACKAGE_LOADED = "com.talnelix.AndroidSceneGraph.PACKAGE_LOAD";
	public static final String EXTRA_PACKAGE_LOADED_METADATA_URL = "metadataUrl";
	public static final String EXTRA_PACKAGE_LOADED_DEEP_LINK = "deepLink";
	
	public static final String ACTION_HOST_MESSAGE = "com.talnelix.AndroidSceneGraph.HOST_MESSAGE";
	public static final String EXTRA_HOST_MESSAGE = "message";
		
	/**
	 * Set in onAttach before onCreateView runs. Every method that uses it assumes the fragment is
	 * attached.
	 */
	Activity activity = null;
	
	FrameLayout arContainer = null;
	MySurface surface = null;
	VideoView videoView = null;
	
	private SurfaceView surfaceView = null;
	
	private int rescanId = 0;
	private int photoId = 0;
	private int gifId = 0;
	private int switchCameraId = 0;
	private int toolbarOpenId = 0;
	private int toolbarCloseId = 0;
	private int toolbarId = 0;
	private int leftButtonId = 0;
	private int actionBarId = 0;
	private int infoId = 0;
	
	ImageButton rescanButton = null;
	ImageButton photoButton = null;
	ImageButton gifButton = null;
	ImageButton switchCameraButton = null;
	private ImageButton toolbarOpenButton = null;
	private ImageButton toolbarCloseButton = null;
	View toolbar = null;
	private boolean toolbarVisible = false;
	private ImageButton leftButton = null;
	View actionBar = null;
	ImageButton infoButton = null;
	
	int barColor = 0;
	
	/**
	 * While this is true, onPause and onResume leave the surface alone. Only endVideo clears it.
	 */
	private boolean videoPlaying = false;
	
	com.talnelix.module.Module module = null;
	/**
	 * Makes sure module.create() runs only once from begin(). After that, setModule hands any new
	 * module over through the surface's event queue.
	 */
	private boolean moduleStarted = false;
	
	private native void nativeOnCreate(String thePackageName, byte apiKey[]);
	private static native void nativeConstructStandardController();
	private static native void nativePerformUpdateToolbar();
	private static native void nativeOnDestroy();
	
	private static native void nativeOnPhoto();
	private static native void nativeOnGif();
	private static native void nativeOnSwitchCamera();
	
	final void playVideo(String videoUrl)
	{
		Intent intent = new Intent(getActivity(), VideoDisplay.class);
		intent.putExtra("videourl", videoUrl);
		startActivity(intent);
	}

    /**
     * Construct an AddCalendarRunner and launch it on the UI thread
     *
     * @param startTime Start time, in epoch milliseconds
     * @param endTime End time, in epoch milliseconds
     * @param isAllDay True if this is an all day event
     * @param title Title of the event, or empty string
     * @param location Location for the event, or empty string
     * @param description Description for the event, or empty string
     * @param rule - see Android docs
     */
	@SuppressLint({"NewApi", "InlinedApi"})
	public void addToCalendar(long startTime, long endTime, boolean isAllDay,
			String title, String location, String description, String rule)
	{
		activity.runOnUiThread(new AddCalendarRunner(this, startTime, endTime, isAllDay, title,
                location, description, rule));
	}

    /**
     * Construct an AddContactRunner and launch it on the UI thread
     *
     * @param name Full name
     * @param firstName First name
     * @param lastName Last name
     * @param email Email address
     * @param organisation Not used
     * @param jobTitle Not used
     * @param homePhone Not used
     * @param workPhone Work phone number
     * @param postcode Postcode
     * @param mobilePhone Mobile phone number
     * @param middleName Middle name
     * @param address Street address
     * @param city Town/city
     * @param region Region/county
     * @param country Country
     * @param fax Not used
     * @param url Website URL
     * @param note Note to attach
     */
	public void addContact(String name, String firstName, String lastName,
                           String email, String organisation, String jobTitle,
                           String homePhone, String workPhone, String postcode,
                           String mobilePhone, String middleName, String address,
                           String city, String region, String country, String fax,
                           String url, String note)
	{
		activity.runOnUiThread(new AddContactRunner(this, name, firstName, lastName, middleName,
                email, postcode, workPhone, mobilePhone, address, city, region,
                country, url, note));
	}
	
	/**
	 * Called from onCreateView after arContainer has been found. The order is: engine initialize,
	 * API key, nativeOnCreate, stats, controller, prepare, then the views, the module and finally
	 * the toolbar refresh.
	 */
	public void begin() {
		com.talnelix.SceneGraph.initialize(activity.getApplicationContext(), "Acme");
		
		// If the manifest entry cannot be read, this array stays empty and is passed to
		// nativeOnCreate as it is.
		byte[] api = new byte[0];
		
		//Load the API key from the manifest
		try {
			PackageManager pm = activity.getPackageManager();			
		    ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(),
		            PackageManager.GET_META_DATA);
		    Bundle aBundle = appInfo.metaData;
		    // When the manifest has no meta-data, aBundle is null, this line throws
		    // NullPointerException, and the handler below logs the same message as for a missing
		    // package.
		    String apiKey = aBundle.getString("com.velvaro.embed.API_KEY");
		    
		    api = Base64.decode(apiKey, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("ASG", "Unable to find API key in your manifest");
		}
		catch (NullPointerException e) {
			Log.e("ASG", "Unable to find API key in your manifest");
		}

		nativeOnCreate(activity.getPackageName(), api);
		
		// The stats session is started only if StatsManager is not already initialized, so later
		// fragments reuse the existing session.
		if(!StatsManager.isInited())
		{
			StatsManager.init("MyChoice", "3.2");
			StatsManager.appSessionStart();
		}
		
		constructController();
		
		com.talnelix.SceneGraph.prepare(activity.getApplicationContext(), "Acme");
		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// This 1x1 SurfaceView has to exist before MySurface is constructed, because MySurface
		// receives it as an argument.
		surfaceView = new SurfaceView(activity);       
		surfaceView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		arContainer.addView(surfaceView);

		surface  = new MySurface(activity, surfaceView);
		arContainer.addView(surface);
		
		// A module set through setModule before the view existed is created here, at most once.
		if(module!=null&&!moduleStarted)
		{
			moduleStarted = true;
			module.create();
		}
		
		nativePerformUpdateToolbar();
	}
	
	public void close()
	{
		// CloseRunner is deferred until the current frame has finished, but the rescan is issued
		// straight away.
		surface.afterFrame(new CloseRunner(this));
		
		nativeRescan();
	}
	
	public void closePackage() {
		nativeClearResources();
	}
	
	/**
	 * Create the controller for detection and recognition
	 */
	public void constructController() {
		nativeConstructStandardController();
	}
	
	/**
	 * Construct an EditTextRunner and launch it on the UI thread
	 * 
	 * @param title Title text to display
	 * @param message Descriptive text to display above the input box
	 * @param prefill Text to pre-fill the input text box with
	 * @param inputType Input type
	 * @param allowLineBreaks Not used
	 */
	public void editText(String title, String message, String prefill,
			int inputType, boolean allowLineBreaks) {
		activity.runOnUiThread(new EditTextRunner(this, title, message, prefill,
                inputType));
	}
	
	/**
	 * Expects videoView to be non-null. videoPlaying is cleared before the surface resumes, so
	 * later pause and resume cycles control the surface again.
	 */
	public void endVideo()
	{
		videoView.stopPlayback();
		arContainer.removeView(videoView);
		
		surface.setVisibility(View.VISIBLE);
		
		videoPlaying = false;
		
		surface.onResume();
		
		videoView = null;
	}
	
	/**
	 * Returns the Activity with which this controller is associated
	 * 
	 * @return The activity
	 */
	public Activity getIActivity() {
		return getActivity();
	}
	
	/**
	 * Get the JavaScript context for this activity to run JS code from Android
	 * 
	 * @return A new JavaScript context
	 */
	public JavaScriptContext getJavaScriptContext() {
		return new JavaScriptContext(activity);
	}
	
	/**
	 * Checks whether the device supports distinct multi-touch
	 * 
	 * @return True on distinct multi touch support
	 */
	@SuppressLint("InlinedApi")
	public boolean hasMultiTouch() {
		// FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT exists only from API level 8.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			return activity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
		else return false;
	}
	
	/**
	 * Hide the on-screen keyboard
	 */
	public void hideKeyboard() {
		if (surface != null) {
			surface.hideKeyboard();
		}
	}
	
	/**
	 * Launch a specified action
	 * 
	 * @param action The action
	 * @param target The target of the action
	 */
	public void launchUrl(int action, String target)
	{		
		// Action codes: 1 and 4 open the target with ACTION_VIEW, 2 plays it, 3 acts only on
		// targets starting with "closepackage", 5 saves it, 6 plays target + "/streaming.mp4" (so
		// "base" becomes "base/streaming.mp4"), and 7 goes to UrlActionRunner. Any other code is
		// ignored.
		switch(action)
		{
		//Launch URL in browser
		case 1:
		case 4:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(target));
			startActivity(intent);
			break;
		//Video
		case 2:
			launchVideo(target);
			break;
		//System command
		case 3:
			if(target.startsWith("closepackage"))
			{
				closePackage();
				activity.finish();
			}
			break;
		case 5:
			//Save to device
			Intent saveIntent = new Intent(getActivity(), SaveToDevice.class);
			saveIntent.putExtra("url", target);
			startActivity(saveIntent);
			break;
		case 6:
			//Streaming video
			launchVideo(target+"/streaming.mp4");
			break;
		case 7:
			activity.runOnUiThread(new UrlActionRunner(this, target));
			break;
		}
	}
	
	/**
	 * Launch the video player on the video at the specified URL
	 * 
	 * @param url URL of the video to play
	 */
	public void launchVideo(String url)
	{
		activity.runOnUiThread(new LaunchVideoRunner(this, url));
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored here because onCreateView reads it for the package name and resources.
		this.activity = activity;
		
		super.onAttach(activity);
	}
		
	/**
	 * The control ids are resolved in onCreateView. A click on the toolbar-open button reaches
	 * none of these branches and does nothing. The rescan, left-button and info checks are
	 * separate ifs, not an else-chain.
	 */
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == photoId) {
			nativeOnPhoto();
		}
		else if (id == gifId) {
			nativeOnGif();
		}
		else if (id==switchCameraId)
		{
			nativeOnSwitchCamera();
		}
		else if (id!=toolbarOpenId) {
			if (id == rescanId) {
				rescan();
			}
			
			if (id == leftButtonId) {
				if (leftMenuButtonListener!=null)
					leftMenuButtonListener.onLeftMenuButton();
				else close();
			}
			
			if (id==infoId)
				openInfo();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		//Get the application's package name
		String thePackageName = activity.getPackageName();
		
		//Get the resources for our package
		Resources theResources = getResources();
		
		//Get the resource identifier for the layout
		int viewId = theResources.getIdentifier("erscenegraph", "layout", thePackageName);
		
		//Inflate the layout
		View sceneGraphView = inflater.inflate(viewId, container, false);
		
		//Resolve IDs of all the controls
		
		rescanId = theResources.getIdentifier("erRescan", "id", thePackageName);
		photoId = theResources.getIdentifier("erPhoto", "id", thePackageName);
		gifId = theResources.getIdentifier("erGif", "id", thePackageName);
		switchCameraId = theResources.getIdentifier("erSwitchCamera", "id", thePackageName);
		toolbarOpenId = theResources.getIdentifier("erToolbarOpen", "id", thePackageName);
		toolbarCloseId = theResources.getIdentifier("erToolbarClose", "id", thePackageName);
		toolbarId = theResources.getIdentifier("erToolbar", "id", thePackageName);
		leftButtonId = theResources.getIdentifier("erLeftButton", "id", thePackageName);
		actionBarId = theResources.getIdentifier("erActionBar", "id", thePackageName);
		infoId = theResources.getIdentifier("erInfo", "id", thePackageName);
		
		//Find the controls
		
		rescanButton = (ImageButton)sceneGraphView.findViewById(rescanId);
		photoButton = (ImageButton)sceneGraphView.findViewById(photoId);
		gifButton = (ImageButton)sceneGraphView.findViewById(gifId);
		switchCameraButton = (ImageButton)sceneGraphView.findViewById(switchCameraId);
		toolbarOpenButton = (ImageButton)sceneGraphView.findViewById(toolbarOpenId);
		toolbarCloseButton = (ImageButton)sceneGraphView.findViewById(toolbarCloseId);
		toolbar = sceneGraphView.findViewById(toolbarId);
		// begin() adds the AR surfaces to this container, so it must be found before begin() is
		// called.
		arContainer = (FrameLayout)sceneGraphView.findViewById(theResources.getIdentifier("erArView", "id", thePackageName));
		leftButton = (ImageButton)sceneGraphView.findViewById(leftButtonId);
		actionBar = sceneGraphView.findViewById(actionBarId);
		infoButton = (ImageButton)sceneGraphView.findViewById(infoId);
		
		//Set up the button click events
		
		rescanButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		gifButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		toolbarOpenButton.setOnClickListener(this);
		if (infoButton!=null)
			infoButton.setOnClickListener(this);
		
		//Set the left-hand button image
		
		leftButton.setVisibility(View.VISIBLE);
		
		// -1 means the default back-button drawable. The icon is applied only here, so
		// setOnLeftMenuButton has to be called before the view is created.
		if (leftButtonIcon==-1) {
			int backButtonId = theResources.getIdentifier("erbackbutton", "drawable", thePackageName);
			leftButton.setImageResource(backButtonId);
		}
		else
			leftButton.setImageResource(leftButtonIcon);
		
		leftButton.setOnClickListener(this);
		
		//Hide the navigation and status bars
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			sceneGraphView.setSystemUiVisibility(
					Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION :
							View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		// Runs every time the view is created, and depends on arContainer found above.
		begin();
		
		return sceneGraphView;
	}
	
	/**
	 * Release resources and destroy
	 */
	@Override
	public void onDestroy() {
		Log.e("ASG", "FRAGMENT DESTROY");
		super.onDestroy();
		// Native teardown happens after the fragment's own onDestroy.
		nativeOnDestroy();	
	}
	
	/**
	 * Handle the "no package" case on the UI thread
	 */
	public void onNoPackage() {
		activity.runOnUiThread(new NoPackageRunner(this));
	}
	
	/**
	 * Handle a loaded package on the UI thread
	 * 
	 * @param deepLink Deep link URL from the loaded package
	 * @param metadataUrl Metadata URL for the loaded package
	 */
	public void onPackageLoaded(String deepLink, String metadataUrl) {
		activity.runOnUiThread(new PackageLoadedRunner(this, deepLink, metadataUrl));
	}
	
	@Override
	public void onPause() {
		
		// The surface is not paused again while a video holds the screen; endVideo resumes it.
		if(!videoPlaying)
			surface.onPause();
		
		super.onPause();
		
		// Stats are submitted on every pause.
		StatsManager.submitStats();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.runOnUiThread(new VideoPreparedRunner(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!videoPlaying)
			if (surface != null)
				surface.onResume();
	}
	
	public void openInfo() {
		Intent intent = new Intent(activity, HowToUseActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Rescan for recognition targets
	 */
	public void rescan() {
		//Complete rescan
		nativeRescan();
	}
	
	private static native void nativeRescan();
	private static native void nativeClearResources();
	
	/**
	 * Replaces the current module with a Zapcode for the link. If modules have already started, it
	 * takes effect through setModule's queued path.
	 */
	public void rescanToLink(String deepLink) {
		setModule(new Zapcode(deepLink));
	}
	
	public void saveGif(String gifFileName, int imageWidth, int imageHeight, int frameCount, int[] frameDelays, String subject, String message, boolean socialEnabled, boolean showGlobal13)
	{
		Intent intent = new Intent(activity, GifShareActivity.class);
		intent.putExtra("gifdata", gifFileName);
		intent.putExtra("width", imageWidth);
		intent.putExtra("height", imageHeight);
		intent.putExtra("totalframes", frameCount);
		intent.putExtra("frametimes", frameDelays);
		intent.putExtra("subject", subject);
		intent.putExtra("message", message);
		intent.putExtra("socialenabled", socialEnabled);
		intent.putExtra("global13required", showGlobal13);		
		
		startActivity(intent);
	}
	
	/**
	 * imageData is row-major with 4 bytes per pixel: R, G and B at offsets 0, 1 and 2. The fourth
	 * byte is ignored and alpha is forced to opaque. It must hold at least
	 * imageWidth*imageHeight*4 bytes.
	 */
	public void saveSnapshot(byte[] imageData, int imageWidth, int imageHeight, int deviceDisplayRotation, 
			String subject, String message, boolean socialEnabled, boolean showGlobal13)
	{
		int jpegColours [] = new int[imageWidth*imageHeight];
		
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		
		Bitmap jpegImage = null;
		
		Log.w("ASG", "Data size: " + imageData.length);
		
		// The output is imageHeight wide and imageWidth tall, and source (x, y) goes to column
		// H-1-y, row x. With W=4 and H=2, source (0,0) lands at column 1, row 0, which is index 1.
		if(deviceDisplayRotation==Surface.ROTATION_180)
		{
			for (int x=0; x<imageWidth; x++)
			{
				for (int y=0; y<imageHeight; y++)
				{
					// Worked example: with imageWidth 4, pixel (x=1, y=2) starts at byte (2*4+1)*4
					// = 36.
					int imageDataIndex = (y*imageWidth+x) * 4;
					
					int r = (imageData[imageDataIndex]&0xFF)<<16;					
					int g = (imageData[imageDataIndex+1]&0xFF)<<8;					
					int b = imageData[imageDataIndex+2]&0xFF;
					int a = 0xFF000000;
					
					int finalColour = r | g | b | a;
					
					int x2 = imageHeight-y-1;
					int y2 = x;
					
					jpegColours[y2*imageHeight+x2] = finalColour;
				}
			}
			
			jpegImage = Bitmap.createBitmap(jpegColours, imageHeight, imageWidth, config);
		}
		else if (deviceDisplayRotation==Surface.ROTATION_270) {
			for (int x=0; x<imageWidth; x++)
			{
				for (int y=0; y<imageHeight; y++)
				{
					int imageDataIndex = (y*imageWidth+x) * 4;
					
					int r = (imageData[imageDataIndex]&0xFF)<<16;					
					int g = (imageData[imageDataIndex+1]&0xFF)<<8;					
					int b = imageData[imageDataIndex+2]&0xFF;
					int a = 0xFF000000;
					
					int finalColour = r | g | b | a;
					
					int x2 = imageWidth-x-1;
					int y2 = imageHeight-y-1;
					
					jpegColours[y2*imageWidth+x2] = finalColour;
				}
			}
			
			jpegImage = Bitmap.createBitmap(jpegColours, imageWidth, imageHeight, config);
		}
		else if (deviceDisplayRotation==Surface.ROTATION_0) {
			for (int x=0; x<imageWidth; x++)
			{
				for (int y=0; y<imageHeight; y++)
				{
					int imageDataIndex = (y*imageWidth+x) * 4;
					
					int r = (imageData[imageDataIndex]&0xFF)<<16;					
					int g = (imageData[imageDataIndex+1]&0xFF)<<8;					
					int b = imageData[imageDataIndex+2]&0xFF;
					int a = 0xFF000000;
					
					int finalColour = r | g | b | a;
					
					int x2 = y;
					int y2 = imageWidth-x-1;
					
					jpegColours[y2*imageHeight+x2] = finalColour;
				}
			}
			
			jpegImage = Bitmap.createBitmap(jpegColours, imageHeight, imageWidth, config);
		}
		else {
			for (int x=0; x<imageWidth; x++)
			{
				for (int y=0; y<imageHeight; y++)
				{
					int imageDataIndex = (y*imageWidth+x) * 4;
					
					int r = (imageData[imageDataIndex]&0xFF)<<16;					
					int g = (imageData[imageDataIndex+1]&0xFF)<<8;					
					int b = imageData[imageDataIndex+2]&0xFF;
					int a = 0xFF000000;
					
					int finalColour = r | g | b | a;
					
					int x2 = x;
					int y2 = y;
					
					jpegColours[y2*imageWidth+x2] = finalColour;
				}
			}
			
			jpegImage = Bitmap.createBitmap(jpegColours, imageWidth, imageHeight, config);
		}
				
		try {
			// The name uses day, month, two-digit year, 12-hour hh, minutes, seconds and
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
			String sdate = sdf.format(new Date());
			
			// The file is written at the root of external storage, which needs the platform's
			// external-storage write permission.
			String snapshotFileName = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Acme-Snapshot-" + sdate + ".jpg";
			
			FileOutputStream fileOutput = new FileOutputStream(snapshotFileName);
			
			// JPEG quality is 80 on the 0–100 scale.
			jpegImage.compress(Bitmap.CompressFormat.JPEG, 80, fileOutput);
			
			fileOutput.flush();
			fileOutput.close();
			
			Intent intent = new Intent(activity, SnapshotShareActivity.class);
			intent.putExtra("snapshotfilename", snapshotFileName);
			intent.putExtra("subject", subject);
			intent.putExtra("message", message);
			intent.putExtra("socialenabled", socialEnabled);
			intent.putExtra("global13required", showGlobal13);
			
			startActivity(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setDefaultBarColor(int color)
	{
		barColor = color;
	}
	
	/**
	 * Set the type of module to use for this platform
	 * 
	 * @param newModule The module to use
	 */
	public void setModule(com.talnelix.module.Module newModule)
	{
		// The field is replaced immediately. Once modules have started, create() runs on the
		// surface's event queue if there is a surface, and otherwise directly on the caller's
		// thread.
		module = newModule;
		if(moduleStarted)
		{
			if(surface != null)
				surface.queueEvent(new SetModuleRunner(this));
			else
				module.create();
		}
	}
	
	/**
	 * Set the icon and the listener for the left menu button
	 * 
	 * @param buttonIconId The icon to use, or -1 for the default back button icon
	 * @param leftMenuButton The listener to notify, or null to close on click
	 */
	public void setOnLeftMenuButton(int buttonIconId, OnLeftMenuButton leftMenuButton)
	{
		// The icon is used only at the next onCreateView. The listener is read on each click, so
		// changing it takes effect at once.
		leftButtonIcon = buttonIconId;
		leftMenuButtonListener = leftMenuButton;
	}
	
	/**
	 * Show and offer focus to the on-screen keyboard
	 */
	public void showKeyboard() {
		if (surface!=null)
			surface.showKeyboard();
	}
	
	public void updateRescan(boolean p_targetListShowing) {
		
		activity.runOnUiThread(new UpdateRescanRunner(this, p_targetListShowing));
	}
	
	public void updateToolbar(boolean p_showVisualise, boolean p_showSettings, boolean p_showSnapshot, boolean p_showGif, boolean p_showSwitchCamera, boolean p_showRotate, int p_toolbarLeftColour, int p_toolbarRightColour, int p_visualiseState)
	{
		activity.runOnUiThread(new UpdateToolbarRunner(this, p_showRotate, p_toolbarLeftColour, p_toolbarRightColour, p_visualiseState, p_showVisualise, p_showSettings, p_showSnapshot, p_showSwitchCamera));
	}
	
	static native String nativeGetWordRegex();
	static native String nativeGetPartWordRegex();
	static native void nativePerformEditText(String input, boolean allowLineBreaks);

	/**
	 * -1 is the marker for "use the default back-button drawable".
	 */
	private int leftButtonIcon = -1;
	private OnLeftMenuButton leftMenuButtonListener = null;

	/** Listener to notify of clicks on the top-left menu button
	 */
	public interface OnLeftMenuButton {

		/** Called when the left menu button has been pressed
		 */
		public void onLeftMenuButton();
		
	}
}
