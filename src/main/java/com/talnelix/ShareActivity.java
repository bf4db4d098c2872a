package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Base screen for sharing. It looks up the "ersnapshot" layout and its views by name, and
 * subclasses supply startSave, startShare and cleanup.
 */
public abstract class ShareActivity extends Activity implements View.OnClickListener
{
	// Keys used to pass data into the bundle used to open this activity
	public static final String EXTRA_SUBJECT = "subject";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_SOCIALENABLED = "socialenabled";
	
	// If true, sharing requires the user to be 13 or over everywhere, not only in the US
	public static final String EXTRA_GLOBAL13REQUIRED = "global13required";
	
	// We can get data as we load - these are cached from the Intent in onCreate
	protected String  mSubject   = "";
	protected String  mMessage   = "";
	protected boolean mSocialEnabled = true;
	/**
	 * The field starts true, but onCreate overwrites it with a default of false whenever an intent
	 * is present.
	 */
	protected boolean mGlobal13Required = true;
	
	// Constants used to refer to ui elements by id
	private int shareChildViewId; // view id for the area where any custom content should go
	private int saveButtonId; 
	private int shareButtonId;  
    private int savedViewId;
    private int pleaseWaitViewId;
    private int progressCircleId;
    private int progressBarHolderId;
    private int progressBarId;
    
    // A reference to the sub-views that we interact with
    protected RelativeLayout mShareChildView = null;
    private Button saveButton = null;
    private Button shareButton = null;
    private View savedView = null;
    private View pleaseWaitView = null;
    private View progressCircle = null;
    private View progressBarHolder = null;
    protected ProgressBar mProgressBar = null;

    /* -----------------------------------
	 * onClick
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view)
	{
		int id = view.getId();
		// Ids come from getIdentifier, so a view missing from the layout has id 0 and matches
		// neither branch.
		if(id == this.saveButtonId)
		{
			this.startSave();
		}
		else if(id == this.shareButtonId)
		{
			this.startShare();
		}
	}
	
	/* -----------------------------------
	 * onCreate
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    // Hide the title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Get the package name (to avoid any ambiguity when looking up ids)
	    final String   packName = this.getPackageName();
	    final Resources res      = getResources();
	    
		// Set the layout for the activity
	    setContentView(res.getIdentifier("ersnapshot", "layout", packName));

	    // Get hold of references to the UI elements
        this.shareChildViewId  = res.getIdentifier("erShareChildView",       "id", packName);
	    this.saveButtonId      = res.getIdentifier("erSaveButton",           "id", packName);
	    this.shareButtonId     = res.getIdentifier("erShareButton",          "id", packName);
        this.savedViewId       = res.getIdentifier("erSaved",                "id", packName);
        this.pleaseWaitViewId  = res.getIdentifier("erSharePleaseWait",      "id", packName);
        this.progressCircleId  = res.getIdentifier("erShareProgressCircle",  "id", packName);
        this.progressBarHolderId = res.getIdentifier("erShareProgressBarHolder", "id", packName);
        this.progressBarId = res.getIdentifier("erShareProgressBar", "id", packName);
		this.mShareChildView   = (RelativeLayout)findViewById(this.shareChildViewId);
	    this.saveButton        = (Button)        findViewById(this.saveButtonId);
	    this.shareButton       = (Button)        findViewById(this.shareButtonId); 
        this.savedView         = findViewById(this.savedViewId);
        this.pleaseWaitView    = findViewById(this.pleaseWaitViewId);
        this.progressCircle    = findViewById(this.progressCircleId);
        this.progressBarHolder = findViewById(this.progressBarHolderId);
        this.mProgressBar      = (ProgressBar)   findViewById(this.progressBarId);
        
        // Receive button clicks
        this.saveButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        
        // Retrieve any parameters passed to the activity
		Intent startIntent = this.getIntent();
		if(startIntent !=null)
		{
        	// getStringExtra returns null when the extra is absent, replacing the "" defaults.
        	this.mSubject = startIntent.getStringExtra(ShareActivity.EXTRA_SUBJECT);
    		this.mMessage = startIntent.getStringExtra(ShareActivity.EXTRA_MESSAGE);
    		this.mSocialEnabled = startIntent.getBooleanExtra(ShareActivity.EXTRA_SOCIALENABLED, true);
    		this.mGlobal13Required = startIntent.getBooleanExtra(ShareActivity.EXTRA_GLOBAL13REQUIRED, false);
		}
		
		// If we can't share hide the button
		if(!this.mSocialEnabled)
		{
    		// INVISIBLE keeps the button's space in the layout, unlike GONE.
    		this.shareButton.setVisibility(View.INVISIBLE);
		}
	}
	
	// Override onBackPressed to call our cleanup method
	@Override
	public void onBackPressed() 
	{
	    // cleanup runs before super.onBackPressed finishes the activity.
	    this.cleanup();
	    super.onBackPressed();
	}
	
	/* -----------------------------------
	 * showSaved
	 * Display infomation to the user that we saved the photo to storage
	 */
	protected void showSaved(boolean show)
	{
		// Show or hide the saved banner over the top of the save icon
		this.savedView.setVisibility(show ? View.VISIBLE : View.GONE);
		
		// Hide the 'Save' button (the saved view takes its place)
		this.saveButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}
	
	/* -----------------------------------
	 * showPleaseWait
	 * Show or hide the please wait message
	 */
	protected void showPleaseWait(boolean show)
	{
		// The one-argument form always uses the progress circle.
		showPleaseWait(show, true);
	}
	
	/**
	 * Show or hide the please wait message, with either the progress circle or the progress bar.
	 */
	protected void showPleaseWait(boolean show, boolean shareBitmap)
	{
		this.pleaseWaitView.setVisibility(show ? View.VISIBLE : View.GONE);
		// The circle and the bar holder are always set to opposite visibilities, whatever the
		// value of show.
		this.progressCircle.setVisibility(shareBitmap ? View.VISIBLE : View.GONE);
		this.progressBarHolder.setVisibility(shareBitmap ? View.GONE : View.VISIBLE);		
	}
	
	public abstract void startSave();
	public abstract void startShare();
	public abstract void cleanup();
}
