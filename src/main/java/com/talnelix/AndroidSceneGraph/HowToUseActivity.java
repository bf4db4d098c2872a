/*
 * Shows a swipeable help screen of three image pages. Each page reports taps back here: a tap
 * advances to the next page, and a tap on the last page closes the screen. The layout and pager
 * are looked up by resource name at runtime.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

public class HowToUseActivity extends Activity implements View.OnClickListener {

	private HowToUseAdapter adapter = null;
	private ViewPager pager = null;
	
	public void onClick(View v) {
		// The adapter stores each page's position in its button's tag, so the tag is the page
		// index.
		int page = (Integer)v.getTag();
		// Index 2 is the last of the adapter's three pages, so a tap there closes the screen. Any
		// other tap scrolls to the next page with animation.
		if (page == 2) finish();
		else pager.setCurrentItem(page+1, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Get the application's package name
		String thePackageName = getPackageName();
		
		//Get the resources for our package
		Resources theResources = getResources();
		
		//Get the resource identifier for the layout
		int viewId = theResources.getIdentifier("erhowtoview", "layout", thePackageName);
		
		setContentView(viewId);
		
		// The activity is passed twice: once as the click listener for every page, and once as the
		// source of the package name and resources.
		adapter = new HowToUseAdapter(this, this);
		
		pager = (ViewPager)findViewById(theResources.getIdentifier("erHowToViewPager", "id", thePackageName));
		pager.setAdapter(adapter);
	}
	
}
