/*
 * Tests FileCache against a local HTTP server on a free loopback port. The server's handler counts
 * each request and then holds its answer until the release latch opens, so a test can make several
 * getFile calls while one download is still pending. Only /tile.png gets a 200 with BODY; any
 * other path gets a 404 with no body. Recorder objects capture the listener callbacks, and their
 * latch lets a test wait for the background answer. One test checks that concurrent calls share a
 * download and that later calls are served from the file; the other checks that a failure caches
 * nothing.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.model.Model;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileCacheTest {

	/**
	 * The only payload the server sends; tests compare each downloaded file with it byte for byte.
	 */
	private static final byte[] BODY = "tile bytes".getBytes();

	private HttpServer server;
	/**
	 * Counted before the handler waits on release, so it includes requests still held back; atomic
	 * because the handler runs off the test thread.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/** the server answers once this is open */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Scheme, loopback host and the port the system bound; tests append a path.
	 */
	private String base;
	private Context ctx;

	/** what a listener was told */
	private static class Call {
		final String uri;
		final File file;
		final String error;
		final boolean newThread;

		Call(String uri, File file, String error, boolean newThread) {
			this.uri = uri;
			this.file = file;
			this.error = error;
			this.newThread = newThread;
		}
	}

	/**
	 * Keeps every callback in a thread-safe list, since a callback may come from the download
	 * thread; done opens on the first call, so awaiting it waits for one answer only.
	 */
	private static class Recorder implements FileCache.Listener {
		final List<Call> calls = new CopyOnWriteArrayList<Call>();
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void resourceLoaded(String uri, File file, String errorMessage, boolean newThread) {
			calls.add(new Call(uri, file, errorMessage, newThread));
			done.countDown();
		}
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Model.CONTEXT is a static shared with app code; it is set here and reset to null in
		// tearDown so no test leaves it behind.
		Model.CONTEXT = ctx;
		// Port 0 lets the system pick a free port, and backlog 0 asks for the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.incrementAndGet();
				try {
					// Holds each answer up to ten seconds until the test opens release; after a
					// timeout the answer is sent anyway.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				boolean found = exchange.getRequestURI().getPath().equals("/tile.png");
				// A length of -1 tells HttpServer that the 404 has no body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
				if (found) {
					OutputStream out = exchange.getResponseBody();
					out.write(BODY);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		Model.CONTEXT = null;
	}

	@Test
	public void aUrlIsDownloadedOnceThenServedFromTheCache() throws Exception {
		String url = base + "/tile.png";
		FileCache cache = FileCache.getInstance(ctx);
		assertFalse(cache.fileExists(url));

		// two requests while the download runs share it
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// Both calls return null while the handler is blocked, so the second one arrives while the
		// first download is still pending.
		assertNull(cache.getFile(url, first));
		assertNull(cache.getFile(url, second));
		release.countDown();
		assertTrue(first.done.await(10, TimeUnit.SECONDS));
		assertTrue(second.done.await(10, TimeUnit.SECONDS));
		// A single request for two listeners shows that the second call joined the pending
		// download instead of starting another.
		assertEquals(1, requests.get());
		for (Recorder r : new Recorder[] { first, second }) {
			assertEquals(1, r.calls.size());
			Call call = r.calls.get(0);
			assertEquals(url, call.uri);
			// newThread is true for a callback made from the download rather than from inside
			// getFile.
			assertTrue(call.newThread);
			assertArrayEquals(BODY, Files.readAllBytes(call.file.toPath()));
		}

		// later: from the file, at once, without a request
		Recorder later = new Recorder();
		// A cached file is returned at once, and the listener is also called before getFile
		// returns, with newThread false.
		File cached = cache.getFile(url, later);
		assertNotNull(cached);
		assertEquals(1, later.calls.size());
		assertEquals(cached, later.calls.get(0).file);
		assertFalse(later.calls.get(0).newThread);
		assertEquals(cached, cache.getFileCached(url));
		assertTrue(cache.fileExists(url));
		assertEquals(1, requests.get());
	}

	@Test
	public void aFailedDownloadReportsAnErrorAndCachesNothing() throws Exception {
		// Opened first so the 404 comes back without waiting.
		release.countDown();
		String url = base + "/missing.png";
		FileCache cache = FileCache.getInstance(ctx);
		Recorder listener = new Recorder();
		assertNull(cache.getFile(url, listener));
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		Call call = listener.calls.get(0);
		assertNull(call.file);
		assertNotNull(call.error);
		assertFalse(cache.fileExists(url));
		assertNull(cache.getFileCached(url));

		// asked again, it is requested again
		Recorder again = new Recorder();
		cache.getFile(url, again);
		assertTrue(again.done.await(10, TimeUnit.SECONDS));
		// Two requests, because the failed download left nothing to reuse.
		assertEquals(2, requests.get());
	}
}
