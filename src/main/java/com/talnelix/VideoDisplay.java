/*
 * Plays the video whose URL comes in the starting intent, in a full-screen VideoView with media
 * controls, and shows a progress bar until the player is prepared. onCreate sets the window
 * features, loads the layout by resource name, makes this activity the view's prepared listener
 * and starts playback. onPrepared then hides the progress bar. onResume calls start again each
 * time the activity comes back to the foreground, including right after onCreate.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoDisplay extends Activity implements MediaPlayer.OnPreparedListener
{
	/**
	 * Intent extra key under which the caller passes the video URL string that onCreate reads.
	 */
	public static final String BUNDLE_VIDEO_URL = "videourl";

    private VideoView        videoView    = null;
    private ProgressBar      progressBar  = null;

    private int videoViewId = 0;
    private int progressId  = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("ASG", "Config Changed");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // get url to play
        Intent startIntent = this.getIntent();
        String videoUrl = startIntent.getStringExtra(BUNDLE_VIDEO_URL);

        // Look up elements of the layout based on id (not strictly deterministic)
        final String   packName = this.getPackageName();
        // The layout and view ids are looked up by name at runtime, so resources with exactly
        // these names must exist in this package.
        final Resources res      = getResources();

        // Set the layout for the activity
        setContentView(res.getIdentifier("ervideoview", "layout", packName));

        // Get hold of references to the UI elements
        this.videoViewId = res.getIdentifier("erVideoView", "id", packName);
        this.progressId  = res.getIdentifier("erVideoProgress", "id", packName);

        videoView    = (VideoView) findViewById(videoViewId);
        progressBar  = (ProgressBar)findViewById(progressId);

        videoView.setVisibility(View.VISIBLE);
        // Set before the URI is given, so that preparing the stream reports back to onPrepared.
        videoView.setOnPreparedListener(this);
        videoView.setBackgroundColor(Color.TRANSPARENT);

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMediaController(new MediaController(this));

        videoView.requestFocus();
        // Playback begins once the player is prepared, even though start is called before then.
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("ASG", "Prepared");
        videoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }
}
