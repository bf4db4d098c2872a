/*
 * Checks the three-page help pager: each page shows its own image, a tap on a page moves to the
 * next, and a tap on the last page finishes the activity.
 */
package com.talnelix.AndroidSceneGraph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.cydevan.fusion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToUseActivityTest {
	@Test
	public void tapsMoveOnAndLastPageCloses() {
		HowToUseActivity a = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.erHowToViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] images = { R.drawable.erinfopage1, R.drawable.erinfopage2, R.drawable.erinfopage3 };
		for (int i = 0; i < 3; i++) {
			// Idles first so the pager has built the page before it is found by its tag, the page
			// index.
			shadowOf(Looper.getMainLooper()).idle();
			ImageButton page = (ImageButton) pager.findViewWithTag(i);
			assertEquals(images[i], shadowOf(page.getDrawable()).getCreatedFromResId());
			assertFalse(a.isFinishing());
			page.performClick();
			// Capped at 2: a tap on the last page leaves the pager there and finishes the activity
			// instead.
			assertEquals(Math.min(i + 1, 2), pager.getCurrentItem());
		}
		assertTrue(a.isFinishing());
	}
}
