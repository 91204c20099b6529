/*
 * Drives DownloadTask and DownloadManager against a local TestServer: each test starts a task,
 * polls until both the task and the listener reach a status, then checks the status sequence, the
 * bytes on disk, the requests the server logged and the rows TaskDao stored. The manager is a
 * process-wide singleton, so it is cleared by reflection before and after each test, and each test
 * gets a new 10000-byte server and a new temp directory. Listener calls come from download
 * threads, hence the synchronized status list and the volatile progress counter. The last test
 * covers FileDownloader, which reports through a main-looper Handler instead.
 */
package com.zl.zxing.client.android.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zl.zxing.client.android.resources.StringConstants;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Milliseconds in a day, used to date rows 29 and 31 days back.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	Application app;
	TestServer server;
	File dir;
	final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Summed by onProgress; += on a volatile is not atomic, so the total holds only while one
	 * task's progress calls come one at a time.
	 */
	volatile long progress;

	final DownloadListener listener = new DownloadListener() {
		public void onStatusChanged(DownloadTask task, int newStatus) {
			statuses.add(newStatus);
		}

		public void onProgress(DownloadTask task, long byteCount) {
			progress += byteCount;
		}
	};

	/** Forgets the process-wide manager, as a new process would. */
	public static void resetManager() {
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetManager();
		// A new manager is created before any task is built, so tasks and rows from an earlier
		// test cannot carry over.
		DownloadManager.getInstance(app);
		server = new TestServer(TestServer.bytes(10000));
		dir = Files.createTempDirectory("downloads").toFile();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		resetManager();
	}

	/** Waits until the task has the status and the listener has seen it. */
	void waitFor(DownloadTask task, int status) throws InterruptedException {
		// At most 200 sleeps of 25 ms, about 5 s; both conditions are checked because the task's
		// status can change before the listener has recorded it.
		for (int i = 0; i < 200 && (task.getStatus() != status || !statuses.contains(status)); i++) {
			Thread.sleep(25);
		}
		assertEquals(status, task.getStatus());
	}

	DownloadTask start(String path, File file, int mode) {
		DownloadTask task = new DownloadTask(server.url(path), file, mode);
		task.setListener(listener);
		// verify() is the call that sets the task going in these tests.
		task.verify();
		return task;
	}

	@Test
	public void aTaskDownloadsThroughItsTempFileAndIsStored() throws Exception {
		File file = new File(dir, "a.bin");
		DownloadTask task = start("/a.bin", file, 0);
		waitFor(task, 4);
		// Statuses 1, 2 and 4 arrive once each, in that order, and the progress calls add up to
		// the whole body.
		assertEquals(Arrays.asList(1, 2, 4), statuses);
		assertEquals(10000, progress);
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		assertFalse(new File(file + StringConstants.TEMP_FILE_SUFFIX).exists());
		// A fresh download sends RANGE_FULL as its Range header, and the stored ETag is the one
		// TestServer always sends.
		assertEquals(Arrays.asList("/a.bin " + StringConstants.RANGE_FULL), server.requests);
		List<TaskRecord> rows = new TaskDao(app).queryAll();
		assertEquals(1, rows.size());
		assertEquals(4, rows.get(0).status);
		assertEquals(10000, rows.get(0).totalSize);
		assertEquals("\"v1\"", rows.get(0).etag);
	}

	@Test
	public void aFileAlreadyThereIsNotRequested() throws Exception {
		File file = new File(dir, "there.bin");
		Files.write(file.toPath(), new byte[] {1});
		DownloadTask task = start("/there.bin", file, 0);
		// When the target file already exists, the task is at status 4 as soon as verify returns;
		// the sleep gives any stray request time to reach the server.
		assertEquals(4, task.getStatus());
		Thread.sleep(100);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void modeOneResumesFromThePartialFile() throws Exception {
		File file = new File(dir, "part.bin");
		// With 4000 bytes already in the temp file, mode 1 asks for bytes=4000-, and the server
		// answers 206 with the remaining 6000 bytes.
		Files.write(new File(file + StringConstants.TEMP_FILE_SUFFIX).toPath(), Arrays.copyOf(server.body, 4000));
		DownloadTask task = start("/part.bin", file, 1);
		waitFor(task, 4);
		assertEquals(Arrays.asList("/part.bin bytes=4000-"), server.requests);
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void modeOneFallsBackToAWholeDownloadWithoutRanges() throws Exception {
		// The server still honours the range but leaves out Accept-Ranges, so the task has to
		// restart with RANGE_FULL and rewrite the file from the start.
		server.acceptRanges = false;
		File file = new File(dir, "whole.bin");
		Files.write(new File(file + StringConstants.TEMP_FILE_SUFFIX).toPath(), Arrays.copyOf(server.body, 4000));
		DownloadTask task = start("/whole.bin", file, 1);
		waitFor(task, 4);
		assertEquals("/whole.bin bytes=4000-", server.requests.get(0));
		assertEquals("/whole.bin " + StringConstants.RANGE_FULL, server.requests.get(1));
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		// the fallback restarts once: no third request follows
		Thread.sleep(300);
		assertEquals(2, server.requests.size());
	}

	@Test
	public void aStoppedDownloadKeepsItsPartOnlyInTheTempFile() throws Exception {
		File file = new File(dir, "stopped.bin");
		DownloadTask task = new DownloadTask(server.url("/stopped.bin"), file, 0);
		task.setListener(new DownloadListener() {
			public void onStatusChanged(DownloadTask t, int newStatus) {
				statuses.add(newStatus);
			}

			public void onProgress(DownloadTask t, long byteCount) {
				t.stop();
			}
		});
		task.verify();
		// Stopping from the first progress call leaves status 0; the loop allows up to 1 s for a
		// late move to the final name before checking that none happened.
		waitFor(task, 0);
		File tmp = new File(file + StringConstants.TEMP_FILE_SUFFIX);
		for (int i = 0; i < 40 && !file.exists(); i++) {
			Thread.sleep(25);
		}
		assertFalse(file.exists());
		assertTrue(tmp.length() > 0 && tmp.length() < 10000);
	}

	@Test
	public void anUnreachableUrlEndsFailed() throws Exception {
		// Nothing can be reached at port 0, so the task goes from 1 straight to 5 without a
		// request ever reaching the server.
		DownloadTask task = new DownloadTask("http://127.0.0.1:0/gone", new File(dir, "gone"), 0);
		task.setListener(listener);
		task.verify();
		waitFor(task, 5);
		assertEquals(Arrays.asList(1, 5), statuses);

		// an answer other than 2xx fails the same way, after the first try and three retries
		server.status = 404;
		statuses.clear();
		DownloadTask missing = start("/missing.bin", new File(dir, "missing.bin"), 0);
		waitFor(missing, 5);
		assertEquals(Arrays.asList(1, 5), statuses);
		assertEquals(4, server.requests.size());
	}

	@Test
	public void aNewManagerRestoresOnlyUnfinishedRecentTasks() throws Exception {
		TaskDao dao = new TaskDao(app);
		long now = System.currentTimeMillis();
		// An unfinished row 29 days old, a finished one, one with a blank URL and one 31 days old:
		// only the first may come back, and the others are deleted, so the table ends with one
		// row. The restored task starts at status 5, and resumeIfPossible finishes it.
		dao.insert(record(server.url("/kept.bin"), new File(dir, "kept.bin"), 2, now - 29 * DAY));
		dao.insert(record(server.url("/done.bin"), new File(dir, "done.bin"), 4, now));
		dao.insert(record("  ", new File(dir, "blank.bin"), 1, now));
		dao.insert(record(server.url("/old.bin"), new File(dir, "old.bin"), 1, now - 31 * DAY));
		resetManager();
		DownloadManager manager = DownloadManager.getInstance(app);
		assertEquals(1, manager.getTasks().size());
		DownloadTask kept = (DownloadTask) manager.getTasks().get(0);
		assertEquals(server.url("/kept.bin"), kept.getUrl());
		assertEquals(5, kept.getStatus());
		assertEquals(1, dao.queryAll().size());
		kept.setListener(listener);
		kept.resumeIfPossible();
		waitFor(kept, 4);
		assertArrayEquals(server.body, Files.readAllBytes(new File(dir, "kept.bin").toPath()));
	}

	static TaskRecord record(String url, File file, int status, long created) {
		TaskRecord r = new TaskRecord();
		r.url = url;
		r.path = file.getPath();
		r.status = status;
		r.createdTime = created;
		return r;
	}

	/**
	 * FileDownloader posts to a Handler on the main looper, which runs here only when idle() is
	 * called, so the loop idles it after each sleep; success sends one message with what 0 and
	 * creates the missing "sub" directory.
	 */
	@Test
	public void fileDownloaderSendsOneMessageOnlyOnSuccess() throws Exception {
		List<Integer> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			messages.add(msg.what);
			return true;
		});
		File file = new File(dir, "sub/plain.bin");
		new FileDownloader().download(server.url("/plain.bin"), file.getPath(), handler);
		for (int i = 0; i < 200 && messages.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(0), messages);
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));

		server.status = 404;
		new FileDownloader().download(server.url("/missing.bin"), new File(dir, "missing.bin").getPath(), handler);
		// Waits for the 404 request, then 200 ms more and one final idle, so that any failure
		// message would have been delivered before the count is checked.
		for (int i = 0; i < 200 && server.requests.size() < 2; i++) {
			Thread.sleep(25);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		assertFalse(new File(dir, "missing.bin").exists());
	}
}
