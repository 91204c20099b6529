/*
 * Checks three helpers of the resources package: PackedBitmapLoader writing its pack to external
 * storage on first use and serving bitmaps and nine-patches from it, DesCipher encrypting to
 * uppercase hex and back, and PercentEncoder.
 */
package com.zl.zxing.client.android.resources;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void theFirstBitmapOnAFreshDeviceComesFromTheBundledPack() {
		Application app = RuntimeEnvironment.getApplication();
		File pack = new File(Environment.getExternalStorageDirectory(), StringConstants.DATA_DIRECTORY
				+ "/" + StringConstants.PACK_FILE_NAME + StringConstants.PACK_FILE_SUFFIX);
		// Deleting the pack first puts loadBitmap on the fresh-device path, which must leave a
		// pack of exactly 61410 bytes behind.
		pack.delete();
		Bitmap rowIcon = PackedBitmapLoader.loadBitmap(app, 5);
		assertNotNull(rowIcon);
		assertEquals(48, rowIcon.getWidth());
		assertEquals(61410, pack.length());
		// the details button is a compiled nine-patch, its pressed state another colour
		assertNotNull(PackedBitmapLoader.getNinePatchDrawable(app, 2));
		// The pressed and normal bitmaps, indices 2 and 3, must differ at pixel (10, 10).
		assertNotEquals(PackedBitmapLoader.loadBitmap(app, 2).getPixel(10, 10),
				PackedBitmapLoader.loadBitmap(app, 3).getPixel(10, 10));
	}

	@Test
	public void desCipherRoundTripsAndRefusesAnotherKey() throws Exception {
		// A string with non-ASCII characters must survive the round trip, and decrypting under
		// another key must throw BadPaddingException.
		String hex = DesCipher.encrypt("12345678", "hello, 世界");
		assertTrue(hex.matches("[0-9A-F]+"));
		assertEquals("hello, 世界", DesCipher.decrypt("12345678", hex));
		try {
			DesCipher.decrypt("87654321", hex);
			fail();
		} catch (BadPaddingException e) {
		}
	}

	@Test
	public void percentEncoderShiftsEachByteByTheKey() {
		// 'a' + 'z' = 219, 'b' + 'x' = 218
		assertEquals("%219%218", PercentEncoder.encode("ab"));
	}
}
