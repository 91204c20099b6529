/*
 * Tests ImageItemAdapter rows against a TestServer that serves a green 64x40 PNG at every path.
 * getView fills a row's texts from the ServerRecord right away and, when external storage is
 * mounted, starts an image download through the DownloadManager created in setUp. The finished
 * download shows up as one onChanged call on the registered observer once the main looper is
 * idled, and a second getView then shows the stored image. With storage removed, no request is
 * made and no task is created.
 */
package com.zxing.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zl.zxing.client.android.download.DownloadManager;
import com.zl.zxing.client.android.download.DownloadTest;
import com.zl.zxing.client.android.download.TestServer;
import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.StringConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageItemAdapterTest {
	Application app;
	TestServer server;
	/**
	 * tag carries the image URL, and width names the subdirectory the image is stored under.
	 */
	ServerRecord record = new ServerRecord();
	int changes;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DownloadTest.resetManager();
		DownloadManager.getInstance(app);
		Bitmap image = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xff00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		server = new TestServer(png.toByteArray());
		record.tag = server.url("/row.png");
		record.width = "w64";
		record.description = "Pear";
		record.thumbUrl = "a green pear";
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		DownloadTest.resetManager();
	}

	ImageItemAdapter adapter() {
		ImageItemAdapter adapter = new ImageItemAdapter(app, new ArrayList(Arrays.asList(record)));
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		return adapter;
	}

	@Test
	public void aRowDownloadsItsImageAndShowsItAfterTheRefresh() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageItemAdapter adapter = adapter();
		ItemView row = (ItemView) adapter.getView(0, null, new FrameLayout(app));
		assertEquals("Pear", row.titleView.getText().toString());
		assertEquals("a green pear", row.summaryView.getText().toString());
		// The download runs on another thread; idle() runs the main-looper work that reports it,
		// for at most about 5 s.
		for (int i = 0; i < 200 && changes == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, changes);
		// The image is stored under STORAGE_DIR, then the record's width, then IMAGE_FILE_NAME.
		File file = new File(Environment.getExternalStorageDirectory(),
				StringConstants.STORAGE_DIR + "/w64/" + StringConstants.IMAGE_FILE_NAME);
		assertTrue(file.exists());
		// Passing the old row back reuses it; the icon now holds the 64-pixel-wide image, and the
		// single logged request shows that the second getView did not download again.
		row = (ItemView) adapter.getView(0, row, new FrameLayout(app));
		assertEquals(64, ((BitmapDrawable) row.iconView.getDrawable()).getBitmap().getWidth());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void withoutStorageNoDownloadStarts() throws Exception {
		// With storage reported as removed, the row still gets its texts but no download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ItemView row = (ItemView) adapter().getView(0, null, new FrameLayout(app));
		assertEquals("Pear", row.titleView.getText().toString());
		Thread.sleep(200);
		assertTrue(server.requests.isEmpty());
		assertTrue(DownloadManager.getCurrent().getTasks().isEmpty());
	}
}
