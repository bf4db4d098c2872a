package com.talnelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the snapshot whose path arrives in EXTRA_SNAPSHOT_FILENAME. Save runs it through the media
 * scanner, and Share goes through the age check.
 */
public class SnapshotShareActivity extends ShareActivity implements MediaScannerConnection.MediaScannerConnectionClient, AgeCheck.CheckCompleteListener
{
    // Snapshot filename key
    public static final String EXTRA_SNAPSHOT_FILENAME = "snapshotfilename";

    // Scanning
    private MediaScannerConnection mediaScanner = null;
    private String                 filePath     = null;
    /**
     * This decides whether cleanup deletes the snapshot. It is set true by a finished scan or by
     * doShare.
     */
    private boolean                fileShared   = false;
    
    /*
     ===============================================================
     Private functions
     ===============================================================
     */
        
    final void onScanFinished(boolean success) {
    	
    	// Hide the 'Please Wait...' message
    	this.showPleaseWait(false);
    	
    	// Show the saved button, hide the save button
    	this.showSaved(true);
    	
        // Log
        if(success)
        {
            Log.i("ASG", "Scanning file worked :-)");
        }
        else
        {
            Log.w("ASG", "Scanning file failed :-(");
        }
        
        // The file has now been saved, so keep it
        this.fileShared = true;
    }
    
    public void cleanup()
    {
    	// If the file has not been shared delete it
    	if(!this.fileShared)
    	{
    		// The result of delete is ignored.
    		new File(this.filePath).delete();
    	}
    }
    
    public void doShare()
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file://"+this.filePath);
        
        // This is set before the chooser opens, so the file is kept even if no app is picked.
        this.fileShared = true;
        
        // The MIME type is always image/jpeg, whatever the file holds.
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, this.mMessage);
        send.putExtra(Intent.EXTRA_SUBJECT, this.mSubject);
        
        this.startActivity(Intent.createChooser(send, "Share image using"));
    }
    
	@Override
	public void onAgeCheckComplete() {
        // Runs startShare again, so the stored answers are re-checked before sharing.
        this.startShare();
	}
	
	/* -----------------------------------
	 * onCreate
	 * @see com.talnelix.ShareActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Create an image view to display our content
		ImageView content = new ImageView(this);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Requires the starting intent to carry extras. getExtras() is dereferenced directly.
		this.filePath = this.getIntent().getExtras().getString(SnapshotShareActivity.EXTRA_SNAPSHOT_FILENAME);
		// decodeFile returns null for an undecodable file, and the view then shows nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(this.filePath);
        content.setImageBitmap(bitmap);
        this.mShareChildView.addView(content);		
	}

	/*
     ===============================================================
     Event handlers
     ===============================================================
     */

	@Override
	public void startSave()
	{
		this.showPleaseWait(true);
		
		// Now we have the file we must pass it through the system media scanner so the device knows it's there
        this.mediaScanner = new MediaScannerConnection(this, this);
        this.mediaScanner.connect();
	}
	
	@Override
	public void startShare()
	{
		// Show the age check, or refuse if the user is too young, otherwise share the image
        if (AgeCheck.needsAgeCheck(this)) {
            AgeCheck.getAgeCheckDialog(this, this).show();
        } else if (AgeCheck.isUnder13AndUS(this)) {
            AgeCheck.getAgeCheckFailedDialog(this).show();
        } else if(this.mGlobal13Required && AgeCheck.isUnder13(this)) {
            AgeCheck.getAgeCheckFailedDialog(this).show();
        } else {
            this.doShare();
        }
	}
	
	@Override
    public void onMediaScannerConnected()
    {
        // We've prepared the file, scan it so we can see it in the Gallery etc.
        // No content type is passed, so the scanner works it out from the path
        this.mediaScanner.scanFile(this.filePath, null);
        
    }

	/**
	 * A null uri counts as a failed scan, but onScanFinished still marks the file as saved.
	 */
	@Override
    public void onScanCompleted(String path, Uri uri)
    {
        // Create an updater which then calls out back to us.
        this.runOnUiThread(new ShareScanResultRunnable(this, uri != null));
        this.mediaScanner.disconnect();
    }
}
