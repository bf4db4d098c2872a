/*
 * Exercises the downloader against a local HTTP server that answers a set number of requests with
 * 500 and then serves a fixed 20000-byte body. Each test waits with await while pumping the main
 * looper, then joins the thread that last reported a status, so every callback has landed before
 * the asserts run. The test class is its own listener: status changes and progress values go into
 * thread-safe lists, and the completion callback counts into completions. The @After hook stops
 * srv, so each test has to create one.
 */
package com.talnelix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest implements FileDownloaderListener {
	/** Loopback server: fails `failures` times with 500, then serves BODY; `hold` stalls it mid-body. */
	static class Srv {
		/**
		 * Only its length matters for the byte-for-byte checks: 1000 bytes are sent before the
		 * optional hold and the other 19000 after it.
		 */
		static final byte[] BODY = new byte[20000];
		final HttpServer http;
		/**
		 * Counts every request, failed ones included, so tests can check how many attempts were
		 * made.
		 */
		final AtomicInteger hits = new AtomicInteger();
		volatile int failures;
		volatile CountDownLatch hold;

		Srv() throws Exception {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", x -> {
				// Requests 1 to failures get 500 with no body (length -1); with failures 3, the
				// fourth request is the first success.
				if (hits.incrementAndGet() <= failures) {
					x.sendResponseHeaders(500, -1);
				} else {
					x.sendResponseHeaders(200, BODY.length);
					OutputStream o = x.getResponseBody();
					o.write(BODY, 0, 1000);
					o.flush();
					try {
						// Stalls the handler after the first 1000 bytes until the latch is
						// released or 10 seconds pass, which leaves the client in the middle of a
						// download.
						if (hold != null) hold.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					o.write(BODY, 1000, BODY.length - 1000);
				}
				x.close();
			});
			http.start();
		}

		String url(String path) {
			// The server binds to loopback on port 0, so the real port is read back from the bound
			// address.
			return "http://127.0.0.1:" + http.getAddress().getPort() + path;
		}
	}

	/**
	 * Polls for up to 20 seconds and drains queued main-looper tasks on each pass, so callbacks
	 * posted to the main thread can run; the test fails on timeout.
	 */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	Srv srv;
	final List<Integer> statuses = new CopyOnWriteArrayList<>(), progress = new CopyOnWriteArrayList<>();
	final AtomicInteger completions = new AtomicInteger();
	/**
	 * Set from whichever thread delivers a status change, so tests can join it to know the
	 * download work has ended.
	 */
	volatile Thread worker;

	public void onDownloadStatusChange(int status, FileDownloader d) {
		worker = Thread.currentThread();
		statuses.add(status);
	}

	public void onProgressUpdate(int p, FileDownloader d) {
		progress.add(p);
	}

	@After
	public void stop() {
		srv.http.stop(0);
	}

	/**
	 * No start call follows: the tests rely on the constructor to begin the transfer.
	 */
	FileDownloader download(int failures, File dest) throws Exception {
		srv = new Srv();
		srv.failures = failures;
		return new FileDownloader(srv.url("/f.jpg"), dest.getPath(), this, completions::incrementAndGet);
	}

	@Test
	public void retriesUntilServedAndReportsProgressTo100() throws Exception {
		File dest = File.createTempFile("dl_", ".jpg");
		download(3, dest);
		await(() -> completions.get() > 0);
		worker.join(10000);
		// 3 failures plus 1 success make 4 requests, and statuses still hold only 1 and 2, so
		// retries add no status changes.
		assertEquals(4, srv.hits.get());
		assertEquals(List.of(1, 2), statuses);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertArrayEquals(Srv.BODY, Files.readAllBytes(dest.toPath()));
		assertEquals(1, completions.get());
	}

	@Test
	public void givesUpAfterMaxAttempts() throws Exception {
		FileDownloader d = download(Integer.MAX_VALUE, File.createTempFile("dl_", ".jpg"));
		await(() -> completions.get() > 0);
		worker.join(10000);
		assertEquals(1, completions.get());
		// When every request fails, the hit count equals maxAttempts, and final status 3 is a
		// failure that isFileError does not blame on the file.
		assertEquals(d.maxAttempts, srv.hits.get());
		assertEquals(List.of(1, 3), statuses);
		assertEquals(3, d.getStatus());
		assertFalse(d.isFileError());
	}

	@Test
	public void cancelStopsQuietly() throws Exception {
		File dest = File.createTempFile("dl_", ".jpg");
		srv = new Srv();
		srv.hold = new CountDownLatch(1);
		FileDownloader d = new FileDownloader(srv.url("/f.jpg"), dest.getPath(), this, completions::incrementAndGet);
		// Progress can only arrive after the first 1000 bytes are out, so the cancel lands while
		// the server is holding.
		await(() -> !progress.isEmpty());
		d.cancel();
		// Releasing the latch after the cancel lets the handler finish; the test then expects no
		// completion and no status after 1.
		srv.hold.countDown();
		worker.join(10000);
		assertFalse(worker.isAlive());
		assertEquals(0, completions.get());
		assertEquals(List.of(1), statuses);
		assertEquals(1, srv.hits.get());
	}
}
