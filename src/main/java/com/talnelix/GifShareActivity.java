/*
 * Turns recorded frame data into a GIF on a background thread, then lets the user save it to the
 * media library or share it as a link. onCreate reads the frame data and timing from the intent
 * and starts the conversion; completion comes back to the UI thread through
 * ConversionCompleteTask. Saving connects a MediaScannerConnection whose scan result reaches
 * reportScanResult on the UI thread. Sharing first passes the age checks, then runs GifUploadTask,
 * or reuses shareCode if an upload already finished, and opens the share chooser. cleanup deletes
 * the output file unless a save was started.
 */
package com.talnelix;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class GifShareActivity extends ShareActivity implements MediaScannerConnection.MediaScannerConnectionClient, AgeCheck.CheckCompleteListener {

	/**
	 * Intent extra keys read in onCreate; missing ints default to 0, while a missing path or
	 * frame-time array is null.
	 */
	public final static String EXTRA_GIF_DATA_PATH = "gifdata";
	public final static String EXTRA_GIF_WIDTH = "width";
	public final static String EXTRA_GIF_HEIGHT = "height";
	public final static String EXTRA_GIF_TOTALFRAMES = "totalframes";
	public final static String EXTRA_GIF_FRAMETIMES = "frametimes";

	String gifDataPath = null;
	int width, height;
	int totalFrames;
	int[] frameTimes;

	/**
	 * File that is scanned on save and deleted by cleanup when not saved.
	 */
	String outputPath = null;
	/**
	 * Set in startSave before the scan finishes and again in reportScanResult; cleanup keeps the
	 * file whenever it is true.
	 */
	private boolean saveComplete = false;
	private MediaScannerConnection mediaScanner = null;

	/**
	 * Once true, doUpload skips the upload and shares the stored shareCode straight away.
	 */
	boolean uploadReady = false;
	String shareCode = "";

	// ============================================================================
	// Methods called by the Java code
	// ============================================================================

	final void reportScanResult(boolean result)
	{
		// Runs on the UI thread via ScanResultTask; result is whether the scanner returned a Uri.
		showPleaseWait(false);
		showSaved(true);
		if (result)
			Log.i("ASG", "Scanning file worked :-)");
		else
			Log.w("ASG", "Scanning file failed :-(");
		saveComplete = true;
	}

	// ============================================================================
	// Native methods
	// ============================================================================

	final native void nativeConvertGif(String dataPath, String filename, int width, int height, int totalFrames, int[] frameTimes);

	// ============================================================================
	// Methods available to the Java code
	// ============================================================================

	@Override
	public void cleanup() {
		// Delete the GIF if it wasn't saved
		if (!saveComplete) {
			// Only reached when no save was started; the file is deleted by its path.
			File f = new File(outputPath);
			f.delete();
		}
	}

	public void conversionComplete() {
		// Posted to the UI thread because the completion task touches views.
		runOnUiThread(new ConversionCompleteTask(this));
	}

	public void doConversion() {
		// The conversion runs on its own thread so the UI stays responsive.
		new Thread(new GifConversionTask(this)).start();
	}

	public void doUpload() {
		if (uploadReady) {
			uploadComplete();
		} else {
			// Progress starts at 0; the upload thread raises it through updateProgress.
			mProgressBar.setProgress(0);
			showPleaseWait(true, false);
			
			new Thread(new GifUploadTask(this)).start();
		}
	}

	// ============================================================================
	// Android activity life-cycle management
	// ============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		gifDataPath = intent.getStringExtra(EXTRA_GIF_DATA_PATH);
		width = intent.getIntExtra(EXTRA_GIF_WIDTH, 0);
		height = intent.getIntExtra(EXTRA_GIF_HEIGHT, 0);
		totalFrames = intent.getIntExtra(EXTRA_GIF_TOTALFRAMES, 0);
		frameTimes = intent.getIntArrayExtra(EXTRA_GIF_FRAMETIMES);

		// The wait indicator stays up until the conversion completes.
		showPleaseWait(true);

		doConversion();
	}

	// ============================================================================
	// Callbacks for AgeCheck
	// ============================================================================

	@Override
	public void onAgeCheckComplete() {
		// Carry on with the share
		startShare();
	}

	// ============================================================================
	// Callbacks for MediaScannerConnection
	// ============================================================================
	
	@Override
	public void onMediaScannerConnected() {
		// Scanning can only start after the connection is up; a null MIME type leaves the scanner
		// to infer it from the file.
		mediaScanner.scanFile(outputPath, null);
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		// A null Uri means the scan failed. The result is posted to the UI thread before
		// disconnecting.
		runOnUiThread(new ScanResultTask(this, uri != null));
		mediaScanner.disconnect();
	}

	// ============================================================================
	// Save / share / cancel button bar buttons
	// ============================================================================
	@Override
	public void startSave() {
		// Kick off the media scanner
		saveComplete = true;
		// connect is asynchronous; scanning continues in onMediaScannerConnected.
		mediaScanner = new MediaScannerConnection(this, this);
		mediaScanner.connect();
	}

	@Override
	public void startShare() {
		// After the dialog, onAgeCheckComplete calls startShare again, which repeats these checks
		// with the new answer.
		if (AgeCheck.needsAgeCheck(this)) {
			AlertDialog d = AgeCheck.getAgeCheckDialog(this, this);
			d.show();
		}
		else {
			// So long as we haven't failed global or U.S. age check, we can share the animation
			boolean ageCheckFailed = false;
			// Under-13 in the U.S. always blocks sharing; under-13 elsewhere blocks it only when
			// mGlobal13Required is set.
			if (AgeCheck.isUnder13AndUS(this))
				ageCheckFailed = true;
			else if (mGlobal13Required && AgeCheck.isUnder13(this))
				ageCheckFailed = true;

			if (ageCheckFailed) {
				AlertDialog d = AgeCheck.getAgeCheckFailedDialog(this);
				d.show();
			}
			else {
				doUpload();
			}
		}
	}

	public void updateProgress(final int progress) {
		// Posted so the progress bar is changed on the UI thread.
		runOnUiThread(new ProgressUpdateTask(this, progress));
	}
	
	public void uploadComplete() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
		// The shared text is mMessage followed by a link that ends in shareCode.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mMessage + " https://p.share.example/" + shareCode);
		startActivity(Intent.createChooser(sharingIntent,"Share gif using"));
	}

	public void uploadError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Unable to Share");
		builder.setMessage("Please check that you have a good network connection and try again.");
		// A null listener makes OK just dismiss the dialog.
		builder.setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
