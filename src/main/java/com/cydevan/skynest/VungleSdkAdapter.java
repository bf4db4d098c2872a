package com.cydevan.skynest;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cydevan.fusion.Globals;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the Vungle SDK and AdsSdkBase. The SDK instance and the event listener are
 * shared by all instances. Each instance registers with the global listener and becomes the active
 * one while its ad plays.
 */
class VungleSdkAdapter extends AdsSdkBase implements EventListener
{
    static final String TAG = VungleSdkAdapter.class.getSimpleName();
    
    private static final int REQUEST_CODE = 1000;
    private static final int WATCHDOG_TIMEOUT = 60000;
    
    private boolean adViewExited = false;
    private boolean videoViewed = false;
    
    private VunglePub vunglePub = null;
    private String appId = null;
    private boolean adShowing = false;
    private boolean adFullyWatched = false;
	
	/**
	 * Shared by every instance. It is created by the first initialize call whose configJson gives
	 * an appId; a call without one resets it, so that a later call parses and initializes again.
	 */
	private static VungleSdkAdapter$GlobalVungleEventListener m_globalListener = null;
	/**
	 * Static so that pause and resume reach the SDK only once, however many instances forward
	 * lifecycle calls.
	 */
	private static boolean m_isVunglePaused = false;
	
	// Checks if Google Play Services is up to date
    private boolean checkGooglePlayServices()
    {
    	boolean result = true;
        int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Globals.getActivity());
        // Missing, outdated or disabled services show the Play Services dialog with REQUEST_CODE,
        // and onActivityResult checks again on return. Any result other than success returns
        // false.
        if (googlePlayStatus != ConnectionResult.SUCCESS)
        {
            switch (googlePlayStatus)
            {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                    Log.i(TAG, "Google Play Services is out-of-date, prompting the user to update");
                    GooglePlayServicesUtil.getErrorDialog(googlePlayStatus, Globals.getActivity(), REQUEST_CODE).show();
                    break;
                default:
                    Log.w(TAG, String.format("GooglePlayServicesUtil.isGooglePlayServicesAvailable() returned error code %d. Unable to update Google Play Services.", googlePlayStatus));
                    break;
            }
            result = false;
        }
        return result;
    }
    
    // Initializes the VunglePub instance with the app id and the global listener
    private void initVungle() {
    	// appId is read only by the instance that created the global listener, so other instances
    	// return here.
    	if (appId == null || m_globalListener == null) {
			Log.w(TAG, "appId or global listener is null");
    		return;
    	}
		
		try {
			vunglePub.init(Globals.getActivity(), appId);
			vunglePub.setEventListener(m_globalListener);
			Log.d(TAG, "Vungle SDK initialized");
		} catch (IllegalStateException ex) {
			Log.w(TAG, String.format("An error has occurred while initializing Vungle SDK. %s", ex.getMessage()));
		}
	}
	
	// Notifies a listener that the ad has been hidden and cleans up timers and locks.
    private void notifyAdHidden() {
    	// Runs once both onAdEnd and onVideoView have arrived, in either order. Code 2 means
    	// completed and 0 means canceled. The flags are reset for the next ad.
    	adViewExited = false;
    	videoViewed = false;
    	// Unlock
    	adShowing = false;
    	
		if (adFullyWatched) {
			Log.d(TAG, "The ad was fully watched, calling onAdHidden(COMPLETED)");
			listener.onAdHidden(2);
			adFullyWatched = false;
		} else {
			Log.d(TAG, "The ad's playback was canceled, calling onAdHidden(CANCELED)");
			listener.onAdHidden(0);
		}
		
    	// Stop being the active listener
    	m_globalListener.clearActiveListener(this);
    	// Restart watchdog timer
    	m_globalListener.stopTimer();
    	m_globalListener.startTimer();
    }
    
    @Override
	void show2()
	{
		if (vunglePub == null)
			return;
		
        // if we don't have any ads available, report the ad as canceled
        if (!vunglePub.isCachedAdAvailable())
        {
            // Without a cached ad, the ad is reported canceled at once and this instance is not
            // made active.
            if (listener != null)
            {
                listener.onAdHidden(0);
            }
            return;
        }
        
		if (m_globalListener != null) {
			// the active listener gets callbacks for this ad play back
			m_globalListener.setActiveListener(this);
		}
		Log.d(TAG, "showing ad");
        // play the ad
		vunglePub.playAd();
	}

	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Called when returning from the Google Play Services update prompt
        if (requestCode == REQUEST_CODE && checkGooglePlayServices())
        {
            // Google Play services should be up-to-date now
            Log.d(TAG, "Returning from Google Play Services update");
            initVungle(); 
        }
		
	}
	
    @Override
	void initialize(String configJson)
	{
    	adViewExited = false;
    	videoViewed = false;
        // Unlock
        adShowing = false;
        adFullyWatched = false;
        

        // Get the VunglePub instance
		vunglePub = VunglePub.getInstance();
		
		
		// Check if global listener object has been created
		if (m_globalListener == null) {
			// Each call parses configJson until one gives an appId; that one initializes the SDK,
			// and later ones just register. A missing or empty appId clears the listener again and
			// returns before registering and before the ready check below.
			m_globalListener = new VungleSdkAdapter$GlobalVungleEventListener(this);
			try
			{
				JSONObject config = new JSONObject(configJson);
	            if (config.has("appId"))
	            {
					appId = config.getString("appId");
					if (appId == null || appId.isEmpty()) {
						throw new JSONException("Invalid configuration. appId is null or empty.");
					}
	            } else {
	            	throw new JSONException("configJson does not contain appId");
	            }
			} catch (JSONException ex) {
				Log.w(TAG, String.format("An error has occurred while parsing JSON data. %s", ex.getMessage()));
				m_globalListener = null;
		        return;
			}
			
			m_globalListener.addListener(this);
			if (checkGooglePlayServices())
			{		
				// Google Play services is up-to-date => initialize Vungle
				initVungle();
			}
		} else {
			// Initialization of the global listener and Vungle have already been done.
			m_globalListener.addListener(this);
		}
		
        // Report a cached ad as ready, otherwise start the watchdog timer
        if (vunglePub.isCachedAdAvailable())
        {
            // A cached ad is reported ready at once. Otherwise onCachedAdAvailable reports it
            // later and stops the timer.
            listener.onAdReady(true);
        }
        else
        {
        	m_globalListener.startTimer();
        }
	}
	
	@Override
	void onDestroy()
	{
	}
	
	@Override
	void release()
	{
		if (m_globalListener != null) {
			m_globalListener.removeListener(this);
			m_globalListener.clearActiveListener(this);
		}
		vunglePub = null;
	}
	
	@Override
	public void onAdEnd(boolean wasCallToActionClicked) {
		Log.d(TAG, "The user exited the ad view");
		adViewExited = true;
    	// This method and onVideoView each set a flag. Whichever arrives second calls
    	// notifyAdHidden.
    	if (listener == null) {
    		return;
    	}
    	if (videoViewed) {
    		notifyAdHidden();
    	}
	}

	@Override
	public void onAdStart() {
		Log.d(TAG, "An ad is about to be shown");
		// pause timer when the ad view is shown
		m_globalListener.stopTimer();
    	// Lock 
    	adShowing = true;
    	if (listener != null)
			listener.onAdShown();
	}

	@Override
	public void onAdUnavailable(String reason) {
    	// Outside playback this means no ad could be loaded. During playback the ad is reported
    	// canceled without the flag and timer reset done by notifyAdHidden.
    	if (!adShowing)
    	{
    		if (listener != null)
        		listener.onAdReady(false);
    	}
    	else 
    	{
    		Log.w(TAG, String.format("Ad playback failed. Ad not available! %s", reason));
    		adShowing = false;
	    	if (listener != null)
	    		listener.onAdHidden(0);
    	}
	}

    @Override
    public void onCachedAdAvailable() {
    	Log.d(TAG, "An ad is cached and ready to be shown.");
    	// an ad is cached, so stop the watchdog timer
    	m_globalListener.stopTimer();
    	// While an ad is showing, a newly cached ad is not reported as ready.
    	if (!adShowing)
    	{
    		if (listener != null)
        		listener.onAdReady(true);
    	}
    }
	
	@Override
	void onPause()
	{
		super.onPause();
       
        if( !m_isVunglePaused && vunglePub != null ) {
            vunglePub.onPause();
            m_isVunglePaused = true;
        }		
	}
	
	@Override
	void onResume()
	{
		super.onResume();
		
        if( m_isVunglePaused && vunglePub != null ) {
        	Log.d(TAG, "resuming vungle");
            vunglePub.onResume();
            m_isVunglePaused = false;
        }
        
		// An ad still marked as showing on resume is reported as canceled
		if (adShowing && listener != null && m_globalListener != null) {
			// Forces notifyAdHidden to report code 0.
			adFullyWatched = false;
			notifyAdHidden();
		}
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		Log.d(TAG, String.format("The ad was %s watched", isCompletedView ? "fully" : "partially"));
		videoViewed = true;
		// Kept until notifyAdHidden uses it to choose between code 2 and code 0.
		adFullyWatched = isCompletedView;
    	if (listener == null) {
    		return;
    	}
    	if (adViewExited) {
    		notifyAdHidden();
    	}
	}
}
