/*
 * Tests TaskDispatcher and HttpRequestTask against a 300-byte TestServer. The first test submits
 * three tasks and expects their listeners to report 200 from a thread other than the test's, in
 * submission order, with the server seeing the requests in that same order and without a Range
 * header. The second calls execute() directly and checks status, headers, stream and error for a
 * 200, a 404, an unreachable port and a device with no active network.
 */
package com.zl.zxing.client.android.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zl.zxing.client.android.download.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
	Application app;
	TestServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new TestServer(TestServer.bytes(300));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	HttpRequestTask task(String path) {
		return new HttpRequestTask(app, new Request(server.url(path)));
	}

	@Test
	public void submittedTasksRunInOrderOnTheWorker() throws Exception {
		List<String> done = Collections.synchronizedList(new ArrayList<String>());
		Thread caller = Thread.currentThread();
		TaskDispatcher dispatcher = new TaskDispatcher();
		for (String path : new String[] {"/a", "/b", "/c"}) {
			HttpRequestTask task = task(path);
			// Only a 200 reported from a thread other than the caller counts, so a callback on the
			// test thread would leave done short until the wait times out.
			task.setListener((t, status) -> {
				if (status == 200 && Thread.currentThread() != caller) {
					// The regex keeps the last path segment with its slash, turning the full URL
					// back into "/a".
					done.add(t.getRequest().getUrl().replaceAll(".*/", "/"));
				}
			});
			dispatcher.submit(task);
		}
		for (int i = 0; i < 200 && done.size() < 3; i++) {
			Thread.sleep(25);
		}
		assertEquals(Arrays.asList("/a", "/b", "/c"), done);
		// "null" is how TestServer logs a request with no Range header.
		assertEquals(Arrays.asList("/a null", "/b null", "/c null"), server.requests);
	}

	@Test
	public void executeReportsEachOutcome() throws Exception {
		HttpRequestTask ok = task("/ok");
		assertTrue(ok.execute());
		assertEquals(200, ok.getStatus());
		assertEquals("\"v1\"", ok.getHeaders().get("ETag"));
		assertEquals(300, ok.getStream().readAllBytes().length);
		// After cancel the status is -3, the same value an unreachable host gives below, and the
		// headers are gone.
		ok.cancel();
		assertEquals(-3, ok.getStatus());
		assertNull(ok.getHeaders());

		server.status = 404;
		HttpRequestTask missing = task("/missing");
		assertFalse(missing.execute());
		assertEquals(404, missing.getStatus());

		HttpRequestTask unreachable = new HttpRequestTask(app, new Request("http://127.0.0.1:0/gone"));
		assertFalse(unreachable.execute());
		assertEquals(-3, unreachable.getStatus());
		assertNotNull(unreachable.getError());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, execute returns false with -4, not the -3 of a failed
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		HttpRequestTask offline = task("/offline");
		assertFalse(offline.execute());
		assertEquals(-4, offline.getStatus());
		// -4 may start again once a network is back
		assertTrue(offline.canStart());
	}
}
