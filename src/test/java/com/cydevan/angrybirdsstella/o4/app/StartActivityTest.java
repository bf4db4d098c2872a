/*
 * Robolectric tests of the launcher activity's first-run unpacking: each test starts it from the
 * package's launch intent, optionally waits for the activity it opens, and checks files in the app
 * data folder, on external storage and the state flag in the ccdata preferences. The data folder
 * is wiped before and after every test, so a test sees a first launch unless it writes files
 * itself.
 */
package com.cydevan.angrybirdsstella.o4.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cydevan.fusion.App;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File data = new File("/data/data/" + app.getPackageName());

	@Before
	@After
	public void clean() throws Exception {
		if (data.exists()) {
			// Reverse order puts each child before its parent, so res/config.txt is deleted before
			// res and every folder is already empty when its turn comes.
			Files.walk(data.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	/** Launches as the system does; waits for the worker, returns the activity opened or null. */
	private Intent launch(boolean wait) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		// With wait set, polls every 20 ms for up to ten seconds, idling the main looper so the
		// worker's posted result can open the next activity; without it, only a start made during
		// setup is seen.
		for (long end = System.currentTimeMillis() + 10000; wait && next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
		}
		// Whenever another activity was opened, the start activity must also be finishing.
		assertTrue(next == null || start.isFinishing());
		return next;
	}

	@Test
	public void firstLaunchUnpacksBothArchivesKeepsExistingFilesAndOpensApp() throws Exception {
		data.mkdirs();
		// A version.txt already in place must survive unpacking with its contents unchanged.
		Files.write(new File(data, "version.txt").toPath(), "mine".getBytes());

		Intent next = launch(true);

		assertEquals(App.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(data, "res/config.txt").length() > 0);
		assertEquals("mine", new String(Files.readAllBytes(new File(data, "version.txt").toPath())));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "gamedata/pack1.dat").length() > 0);
		// state true in ccdata marks the unpack as done.
		assertTrue(app.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));
	}

	@Test
	public void failedUnpackOpensAppAndIsRetriedAtNextLaunch() throws Exception {
		// A file where the archive's res folder goes: res/config.txt can't be written
		data.mkdirs();
		// Because res is a file here, the archive cannot create the res folder beneath it.
		File blocker = new File(data, "res");
		Files.write(blocker.toPath(), "x".getBytes());

		assertEquals(App.class.getName(), launch(true).getComponent().getClassName());
		// The flag stays false after the failed unpack, so the next launch tries again.
		assertFalse(app.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", true));

		// With the blocker gone, the second launch completes the unpack and sets the flag.
		blocker.delete();
		launch(true);
		assertTrue(new File(data, "res/config.txt").length() > 0);
		assertTrue(app.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));
	}

	@Test
	public void laterLaunchOpensAppAtOnceWithoutUnpacking() throws Exception {
		launch(true);
		// Wiping the data folder after a successful first launch shows whether the second launch
		// unpacks again: it must not recreate the folder.
		clean();

		Intent next = launch(false);

		assertEquals(App.class.getName(), next.getComponent().getClassName());
		// The pause gives any background unpack time to write before the folder is checked.
		Thread.sleep(200);
		assertFalse(data.exists());
	}
}
