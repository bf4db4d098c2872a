/*
 * Supplies the three pages of a ViewPager. Each page is an ImageButton showing one drawable, and
 * the constructor resolves those drawables by name. Each button carries its position as a tag and
 * sends clicks to the given listener, so the host can tell which page was tapped. instantiateItem
 * adds the view to the container and destroyItem removes it. The view itself serves as the page
 * key.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class HowToUseAdapter extends PagerAdapter {
	
	private View.OnClickListener clickListener = null;
	
	/**
	 * Each id stays 0 if getIdentifier finds no drawable with that name.
	 */
	private int page1Id = 0;
	private int page2Id = 0;
	private int page3Id = 0;
	
	public int getCount() {
		return 3;
	}
	
	public HowToUseAdapter(View.OnClickListener clicker, Activity activity)
	{
		clickListener = clicker;
		
		String thePackageName = activity.getPackageName();
		
		Resources theResources = activity.getResources();
		
		//Resolve image ids
		
		page1Id = theResources.getIdentifier("erinfopage1", "drawable", thePackageName);
		page2Id = theResources.getIdentifier("erinfopage2", "drawable", thePackageName);
		page3Id = theResources.getIdentifier("erinfopage3", "drawable", thePackageName);		
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		ImageButton image = new ImageButton(container.getContext());
		image.setOnClickListener(clickListener);
		// A null background removes the default button frame, so only the image shows.
		image.setBackgroundDrawable(null);
		image.setTag(position);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// getCount limits position to 0–2, so each position gets one of the three images.
		switch(position)
		{
		case 0:
			image.setImageResource(page1Id);
			break;
		case 1:
			image.setImageResource(page2Id);
			break;
		case 2:
			image.setImageResource(page3Id);
			break;
		}
		
		container.addView(image);
		return image;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the same view it added to
		// the container.
		return (view == object);
	}
	
}
