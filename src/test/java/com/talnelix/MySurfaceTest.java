/*
 * Checks how the surface turns touch and key input into renderer state. touch builds a MotionEvent
 * from id, x, y triples and requires onTouchEvent to consume it. The renderer tracks a primary and
 * a secondary pointer: tests cover the secondary taking over when the primary lifts, finding a
 * lifted pointer by id rather than by index, and cancel releasing both. Keys are checked through
 * the renderer's private queue, read by reflection, which a drawn frame empties along with a
 * queued after-frame task. The last test keeps the keyboard flag across pause and resume.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySurfaceTest {
	Activity activity;
	MySurface surface;
	NativeRenderer r;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SceneGraph.initialize(activity.getApplicationContext(), "test");
		surface = new MySurface(activity, new SurfaceView(activity));
		r = surface.mRenderer;
	}

	// Pointers as id, x, y triples
	void touch(int action, int... p) {
		int n = p.length / 3;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = p[3 * i];
			coords[i] = new PointerCoords();
			coords[i].x = p[3 * i + 1];
			coords[i].y = p[3 * i + 2];
		}
		// The times, meta and button state, device, edge flags, source and flags are all 0, and
		// the x and y precision are 1; six ints make two pointers.
		assertTrue(surface.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}

	@Test
	public void touchesReachRenderer() {
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		assertTrue(r.primaryPressed);
		assertEquals(10, r.primaryX);
		assertEquals(20, r.primaryY);
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this action says pointer
		// index 1 went down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 30, 40);
		assertTrue(r.secondaryPressed);
		assertEquals(30, r.secondaryX);
		assertEquals(40, r.secondaryY);
		// Up with the secondary still set: the secondary becomes the primary
		touch(MotionEvent.ACTION_UP, 1, 50, 60);
		assertFalse(r.secondaryPressed);
		assertTrue(r.primaryPressed);
		assertEquals(50, r.primaryX);
		// A second up, with no secondary left, releases the primary.
		touch(MotionEvent.ACTION_UP, 1, 50, 60);
		assertFalse(r.primaryPressed);
	}

	@Test
	public void liftedPointerFoundByIdAndCancelReleasesAll() {
		// Marks pointer index 1 in a pointer action.
		int p1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		touch(MotionEvent.ACTION_POINTER_DOWN | p1, 0, 10, 20, 1, 30, 40);
		touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 30, 40, 2, 50, 60);
		// The first finger lifts: the second becomes primary, now at index 0
		touch(MotionEvent.ACTION_POINTER_UP, 0, 10, 20, 1, 30, 40, 2, 50, 60);
		assertFalse(r.secondaryPressed);
		// The untracked third finger lifts from index 1: the primary stays
		touch(MotionEvent.ACTION_POINTER_UP | p1, 1, 30, 40, 2, 50, 60);
		// A move for id 1 updates the primary, which shows it survived the third finger's lift.
		touch(MotionEvent.ACTION_MOVE, 1, 35, 45);
		assertTrue(r.primaryPressed);
		assertEquals(35, r.primaryX);
		touch(MotionEvent.ACTION_POINTER_DOWN | p1, 1, 35, 45, 3, 70, 80);
		assertTrue(r.secondaryPressed);
		touch(MotionEvent.ACTION_CANCEL, 1, 35, 45, 3, 70, 80);
		assertFalse(r.primaryPressed);
		assertFalse(r.secondaryPressed);
		// After cancel, a fresh down starts clean with no leftover secondary.
		touch(MotionEvent.ACTION_DOWN, 0, 5, 6);
		assertEquals(5, r.primaryX);
		assertFalse(r.secondaryPressed);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void releasedKeysReachQueueAndFrameDrainsIt() throws Exception {
		// keyQueue is private to the renderer, so reflection exposes it for inspection.
		Field f = NativeRenderer.class.getDeclaredField("keyQueue");
		f.setAccessible(true);
		List<String> queue = (List<String>) f.get(r);
		// A key press (down) and a released back key are not consumed and queue nothing.
		assertFalse(surface.onKey(surface, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(surface.onKey(surface, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(queue.isEmpty());
		assertTrue(surface.onKey(surface, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)));
		assertTrue(surface.onKey(surface, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// Delete queues null and A queues "a", in the order they were released.
		assertEquals(Arrays.asList(null, "a"), queue);
		final int[] runs = { 0 };
		surface.afterFrame(new Runnable() {
			public void run() {
				runs[0]++;
			}
		});
		// Two frames run but the task runs only once, so it is dropped after its first run, and
		// the key queue is drained as well.
		r.onDrawFrame(null);
		r.onDrawFrame(null);
		assertTrue(queue.isEmpty());
		assertEquals(1, runs[0]);
	}

	@Test
	public void keyboardFlagAcrossPauseAndResume() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		surface.showKeyboard();
		assertTrue(surface.keyboardShown);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Pause hides the soft keyboard but keeps the flag, so resume shows it again; hideKeyboard
		// clears both.
		surface.onPause();
		assertTrue(surface.keyboardShown);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		surface.onResume();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		surface.hideKeyboard();
		assertFalse(surface.keyboardShown);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
