/*
 * When run, scrolls the given ScrollView back to its top-left corner, position (0, 0).
 */
package com.talnelix;

import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {
	private final ScrollView scroller;

	ScrollToTopRunnable(ScrollView scroller) {
		this.scroller = scroller;
	}

	@Override
	public void run() {
		scroller.scrollTo(0, 0);
	}
}
