/*
 * Robolectric tests of the page-curl overlay and of the timed dialog. The first test writes
 * solid-color PNGs to the front and back image folders on mounted external storage and shows a
 * CountdownOverlay through FloatWindow under index 7. It then checks the curl bitmaps, the frames
 * that the animation thread advances, the close button that appears after record.views seconds,
 * and that closing the overlay ends the thread; its finally block dismisses the window and stops
 * any thread still running. The second test checks that back dismisses a TimedDialog only once its
 * countdown has run.
 */
package com.zl.zxing.client.android.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.StringConstants;
import com.zxing.client.android.FloatWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OverlayAndDialogTest {

	/**
	 * Writes a solid width-by-height PNG, making the parent folders first.
	 */
	static void writeImage(File file, int color, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void theOverlayCurlsItsImagesAndClosesAfterTheCountdown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// resolveFile points into external storage, which must look mounted for the images to be
		// written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServerRecord record = new ServerRecord();
		record.imageName = "page.png";
		record.views = 3;
		writeImage(AppUtils.resolveFile(app, StringConstants.FRONT_IMAGE_DIR, "page.png"), Color.RED, 200, 120);
		writeImage(AppUtils.resolveFile(app, StringConstants.BACK_IMAGE_DIR, "page.png"), Color.BLUE, 200, 120);

		CountdownOverlay overlay = CountdownOverlay.getInstance(app, record, 7);
		FloatWindow window = FloatWindow.getInstance(app);
		window.show(overlay, 7);
		assertNotNull(window.getLayoutParams());
		PageCurlView curl = ProductInfoViewTest.find(overlay, PageCurlView.class);
		try {
			// The front pixels come from the red image and the back pixels from the blue one, both
			// found through record.imageName.
			assertEquals(Color.RED, curl.frontBitmap.getPixel(5, 5));
			assertEquals(Color.BLUE, curl.backBitmap.getPixel(5, 5));

			// the curl thread advances the frames (pausing 3 s at each flip), and onDraw draws the pages
			float start = curl.dragPoint.x;
			// Waits up to 250 times 20 ms, that is 5 s, for the animation thread to move the drag
			// point; the 3 s pause at a flip fits inside.
			for (int i = 0; i < 250 && curl.dragPoint.x == start; i++) {
				Thread.sleep(20);
			}
			assertNotEquals(start, curl.dragPoint.x, 0f);
			CurlAnimationThread animator = ReflectionHelpers.getField(curl, "animator");
			// The thread is stopped and joined before the frames are stepped by hand, so it cannot
			// move dragPoint between the steps and the draw.
			animator.setRunning(false);
			animator.join(4000);
			// mid-curl on side 0: the front stays outside the turned corner, the back shows inside it
			while ((int) ReflectionHelpers.getField(curl, "side") != 0 || curl.dragPoint.x != 100) {
				curl.advanceFrame();
			}
			Bitmap screen = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
			curl.draw(new Canvas(screen));
			// Point (5, 115) lies near the bottom left of the 200 by 120 page, and point (195, 5)
			// near the top right.
			assertEquals(Color.RED, screen.getPixel(5, 115));
			assertEquals(Color.BLUE, screen.getPixel(195, 5));
			// Three more frames must change the picture, which shows that the frames really move
			// the curl.
			for (int i = 0; i < 3; i++) {
				curl.advanceFrame();
			}
			Bitmap later = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
			curl.draw(new Canvas(later));
			assertFalse(later.sameAs(screen));

			// With views set to 3, the button is still hidden after 2.5 s of looper time and is
			// shown after 3.5 s.
			overlay.startCountdown();
			assertEquals(View.GONE, overlay.closeButton.getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			assertEquals(View.GONE, overlay.closeButton.getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(View.VISIBLE, overlay.closeButton.getVisibility());

			// Clicking close removes the overlay from FloatWindow and from its parent, so no
			// window is left.
			overlay.closeButton.performClick();
			assertNull(window.getLayoutParams());
			assertNull(overlay.getParent());

			// shown again, the curl moves on a new thread, and closing the overlay ends that thread
			window.show(overlay, 7);
			shadowOf(Looper.getMainLooper()).idle();
			float x = curl.dragPoint.x;
			for (int i = 0; i < 250 && curl.dragPoint.x == x; i++) {
				Thread.sleep(20);
			}
			assertNotEquals(x, curl.dragPoint.x, 0f);
			animator = ReflectionHelpers.getField(curl, "animator");
			overlay.closeButton.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// join waits at most 4 s, and the thread must be dead afterwards.
			animator.join(4000);
			assertFalse(animator.isAlive());

			// a page larger than the screen, in a window as large as the screen, fills it from the top left
			writeImage(AppUtils.resolveFile(app, StringConstants.FRONT_IMAGE_DIR, "big.png"), Color.RED, 400, 600);
			writeImage(AppUtils.resolveFile(app, StringConstants.BACK_IMAGE_DIR, "big.png"), Color.BLUE, 400, 600);
			record.imageName = "big.png";
			window.show(overlay, 7);
			int w = app.getResources().getDisplayMetrics().widthPixels;
			int h = app.getResources().getDisplayMetrics().heightPixels;
			WindowManager.LayoutParams full = new WindowManager.LayoutParams();
			full.copyFrom(window.getLayoutParams());
			full.width = w;
			full.height = h;
			((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(overlay, full);
			PageCurlView big = new PageCurlView(app, record);
			animator = ReflectionHelpers.getField(big, "animator");
			animator.setRunning(false);
			animator.join(4000);
			// Steps on until side 0 has the drag point 10 pixels short of the screen width.
			while ((int) ReflectionHelpers.getField(big, "side") != 0 || big.dragPoint.x != w - 10) {
				big.advanceFrame();
			}
			Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			big.draw(new Canvas(shot));
			// The bottom-right pixel is still the red front page, so the 400 by 600 page fills the
			// screen down to that corner.
			assertEquals(Color.RED, shot.getPixel(w - 5, h - 5));
		} finally {
			// Runs even when an assertion fails, so neither the overlay window nor the curl thread
			// outlives the test.
			window.dismiss(7);
			shadowOf(Looper.getMainLooper()).idle();
			CurlAnimationThread left = ReflectionHelpers.getField(curl, "animator");
			if (left != null) {
				left.setRunning(false);
			}
		}
	}

	@Test
	public void backClosesTheDialogOnlyAfterTheCountdown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServerRecord record = new ServerRecord();
		// A countdown of two seconds.
		record.views = 2;
		TimedDialog dialog = new TimedDialog(activity, true, null, record);
		int[] dismissed = {0};
		dialog.setDismissListener(() -> dismissed[0]++);
		dialog.show();
		// Back is ignored before the countdown ends; after 2 s of looper time it dismisses the
		// dialog and calls the listener once.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed[0]);
	}
}
