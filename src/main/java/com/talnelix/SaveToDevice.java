package com.talnelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads the file at the URL passed in EXTRA_URL to external storage, then hands it to the
 * media scanner. Every outcome ends in a non-cancelable dialog whose listener decides what happens
 * next.
 */
public class SaveToDevice extends Activity implements MediaScannerConnection.MediaScannerConnectionClient, FileDownloaderListener
{
	// Keys used to pass data into the bundle used to open this activity
	public static final String EXTRA_URL = "url";
	
	// UI
	private int 			   progressId;
	private int 			   labelId;
	private ProgressBar progressBar;
	private TextView    label;
	
	// Downloading
	private URL           url;
	FileDownloader downloader = null;
	private String        savedPath;
	private MediaScannerConnection mediaScanner     = null;
	private String                 contentType;
	
    /* -----------------------------------
	 * onInvalidUrl
	 * The give URL was invalid
	 */
	public void onInvalidUrl()
	{
		// setCancelable(false) means this dialog closes only through its OK button, handled by
		// InvalidUrlOkListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("The value specified is not a valid URL.").setCancelable(false).setTitle("Invalid URL").setNegativeButton("OK", new InvalidUrlOkListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /* -----------------------------------
	 * onFileError
	 * We couldn't open a temporary file on the device
	 */
	public void onFileError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You need free space on your internal storage or SD card.").setCancelable(false).setTitle("Unable to Save").setNegativeButton("Cancel", new CancelSaveClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/* -----------------------------------
	 * OnError
	 * Something went wrong - offer to retry or cancel
	 */
	public void onError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// This is the only dialog here that offers Retry. It is reached through the downloader,
		// not from onCreate.
		builder.setMessage("Please check that you have a good Wifi or 3G connection.").setCancelable(false).setTitle("Unable to Download").setPositiveButton("Retry", new RetryDownloadClickListener(this)).setNegativeButton("Cancel", new CancelDownloadClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/* -----------------------------------
	 * onDownloadStatusChange
	 * Status changes are not used here
	 */
	@Override
	public void onDownloadStatusChange(int status, FileDownloader downloader)
	{
	}
	
	/* -----------------------------------
	 * onProgressUpdate
	 */
	@Override
	public void onProgressUpdate(int progress, FileDownloader downloader)
	{
		// The download begins with the bar at 10 (see startDownload), and the downloader's values
		// overwrite it from here on.
		progressBar.setProgress(progress);
	}
	
	/* -----------------------------------
	 * onScanError
	 * The media scanner couldn't handle the file
	 */
	public void onScanError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unfortunately file is not supported by your device.").setCancelable(false).setTitle("Unsupported File").setNegativeButton("OK", new UnsupportedFileOkListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	} 
	
	/* -----------------------------------
	 * onSuccess
	 * Save completed successfully
	 */
	public void onSuccess()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You should be able to find this file in your Gallery.").setCancelable(false).setTitle("Saved!").setNegativeButton("OK", new SavedOkListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /* -----------------------------------
	 * onDownloadComplete
	 * Called when downloading completes
	 */
	public void onDownloadComplete()
	{
		label.setText("Saving...");
		
		// Now we have the file we must pass it through the system media scanner so the device knows it's there
		this.mediaScanner = new MediaScannerConnection(this, this);
		// connect() returns before the connection is up. The scan is issued from
		// onMediaScannerConnected, which reads mediaScanner, so the field must be assigned before
		// connect.
		mediaScanner.connect();
	}
	
    /* -----------------------------------
	 * startDownload
	 * Open the given URL and stream it to a local file
	 */
	final void startDownload()
	{
		label.setText("Downloading...");
		// The bar shows 10 until the first onProgressUpdate arrives.
		progressBar.setProgress(10);

        // Guess the content type from the URL (passed to the media scanner later)
        contentType = URLConnection.guessContentTypeFromName(url.toString());
        
        // Pick a file extension from the URL and name the file with a timestamp
        String urlStr = url.toString().toLowerCase();
        // These are substring matches anywhere in the lowercased URL, query included, and the
        // first match wins. For example, "a.jpg?x=b.png" gives ".jpg", and a URL matching none of
        // them is saved as ".mp4".
        String fileExtension = ".mp4"; // fallback
        if (urlStr.contains(".jpg")) fileExtension = ".jpg";
        else if (urlStr.contains(".jpeg")) fileExtension = ".jpeg";
        else if (urlStr.contains(".png")) fileExtension = ".png";
        else if (urlStr.contains(".gif")) fileExtension = ".gif";
        else if (urlStr.contains(".m4v")) fileExtension = ".m4v";

        // hh is the 12-hour hour and the pattern has no AM/PM field. The SSS milliseconds separate
        // saves made within the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
        savedPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Velvaro-Saved-" + sdf.format(new Date()) + fileExtension;
        
        // This activity is passed as the FileDownloaderListener, so progress and results come back
        // through onProgressUpdate and the handlers above.
        downloader = new FileDownloader(this.url.toString(), savedPath, this, new SaveStatusListener(this));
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

	    // Look up elements of the layout based on id (not deterministic)
	    final String   packName = this.getPackageName();
	    final Resources res      = getResources();
	    
	    // Set the layout for the activity
	    setContentView(res.getIdentifier("ersavetodevice", "layout", packName));
	    
		// Get the progress bar and related ids
		progressId = res.getIdentifier("erSaveProgress", "id", packName);
		labelId    = res.getIdentifier("erSaveLabel",    "id", packName);
		
		// Get references to the ui elements
	    progressBar = (ProgressBar) findViewById(progressId);
		label       = (TextView)    findViewById(labelId);

		// Store the image URL that we're processing
		Intent startIntent = this.getIntent();

		// If there's no intent bail
		if(startIntent != null)
		{
			// A malformed value shows the invalid URL dialog instead of starting a download.
			try
			{
			    // Try to get a valid URL
	        	this.url = new URL(startIntent.getStringExtra(SaveToDevice.EXTRA_URL));
			}
			catch(MalformedURLException e)
			{
				// We have an invalid URL
				this.onInvalidUrl();
				// Returning here skips startDownload. The activity stays open until the dialog's
				// OK listener acts.
				return;
			}
			
			// Start the download
			this.startDownload();
		}
		else
		{
			// Nothing to save
			finish();
		}
	}

    /* -----------------------------------
	 * onScanCompleted
	 * MediaScannerConnectionClient
	 */
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		// Create an updater which then calls out back to us
		// We're not on the UI thread here so we have to
		// use an updater
		this.runOnUiThread(new ShowScanResultRunnable(this, uri != null));
		mediaScanner.disconnect();
    }

	/**
	 * contentType comes from URLConnection.guessContentTypeFromName and is null when the URL has
	 * no recognised extension.
	 */
	@Override
	public void onMediaScannerConnected()
	{
		// We've prepared the file, scan it so we can see it in the Gallery etc.
		mediaScanner.scanFile(this.savedPath, this.contentType);
    }
	
	
}
