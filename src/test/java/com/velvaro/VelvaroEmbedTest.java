/*
 * Runs a JDK HTTP server on a free loopback port for each test. It answers /zap1 with body "v"
 * plus the request count and every other path with 404, so hits counts every download attempt and
 * the body shows which attempt was installed. The tests check that preloadContent stores the file
 * under getFilesDir, reuses a copy younger than the max age and refetches an older one. They also
 * check that installPackage throws IOException on failure while preloadContent does not, and the
 * camera and model rules of the compatibility checks.
 */
package com.velvaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talnelix.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VelvaroEmbedTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			byte[] body = ("v" + hits.get()).getBytes();
			boolean found = exchange.getRequestURI().getPath().equals("/zap1");
			// A length of -1 sends no body, which is what the 404 case needs.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) out.write(body);
			}
		});
		server.start();
		// Built from the port actually bound, since port 0 was requested.
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String installed(String name) throws IOException {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
	}

	@Test
	public void preloadInstallsFromServerAndKeepsAFreshCopy() throws Exception {
		VelvaroEmbed.preloadContent(context, base, "zap1", 3600);
		assertEquals("v1", installed("zap1"));

		// A copy made within 3600 seconds is reused, so the server sees no second request.
		VelvaroEmbed.preloadContent(context, base, "zap1", 3600);
		assertEquals(1, hits.get());

		// Backdating by 7200 seconds puts the copy past the 3600-second max age, forcing a
		// download that now returns v2.
		new File(context.getFilesDir(), "zap1").setLastModified(System.currentTimeMillis() - 7200 * 1000L);
		VelvaroEmbed.preloadContent(context, base, "zap1", 3600);
		assertEquals(2, hits.get());
		assertEquals("v2", installed("zap1"));
	}

	@Test
	public void failedDownloadThrowsAndPreloadOnlyLogsIt() throws Exception {
		try {
			PackageManager.installPackage(context, base, "missing", 0);
			fail("404 installed");
		} catch (IOException expected) {
		}
		VelvaroEmbed.preloadContent(context, base, "missing", 0);

		File old = new File(context.getFilesDir(), "zap1");
		Files.write(old.toPath(), "old".getBytes());
		// A time of 0 makes the old copy stale for a max age of 60, so preload tries the stopped
		// server.
		old.setLastModified(0);
		server.stop(0);
		try {
			PackageManager.installPackage(context, base, "zap1", 60);
			fail("installed from a stopped server");
		} catch (IOException expected) {
		}
		VelvaroEmbed.preloadContent(context, base, "zap1", 60);
		// The failed refresh must leave the old copy, create no file for missing, and leave no
		// zap1.part behind.
		assertEquals("old", installed("zap1"));
		assertFalse(new File(context.getFilesDir(), "missing").exists());
		assertFalse(new File(context.getFilesDir(), "zap1.part").exists());
	}

	@Test
	public void highEndNeedsFrontCamera() {
		// The plain check needs only a camera; the high-end check also needs a front camera.
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		assertTrue(VelvaroEmbed.isCompatible(context));
		assertFalse(VelvaroEmbed.isCompatibleHighEnd(context));
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
		assertTrue(VelvaroEmbed.isCompatibleHighEnd(context));
	}

	@Test
	public void rejectedModelIsNotCompatible() {
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		// This model is expected to fail both checks even with a camera present.
		ShadowBuild.setModel("HTC Magic");
		assertFalse(VelvaroEmbed.isCompatible(context));
		assertFalse(VelvaroEmbed.isCompatibleHighEnd(context));
	}
}
