/*
 * Loads images from a file path on external storage and keeps them in two static maps keyed by
 * path, one of Bitmaps and one of Drawables, each value held through a SoftReference so the
 * garbage collector can reclaim it and a later call reloads it. getBitmap and getDrawable both
 * look in their own map first, fall back to loadBitmapFromFile, and cache only non-null results.
 * toDrawable wraps a bitmap and reads the display density once into a shared static field.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	/**
	 * Zero until the first toDrawable call, then holds the display's densityDpi for the rest of
	 * the process.
	 */
	private static int density;
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	
	public static Bitmap getBitmap(Context context, String path) {
		Bitmap bitmap = null;
		if (bitmapCache.containsKey(path)) {
			// The entry may already have been cleared by the garbage collector, in which case
			// get() is null and the path is reloaded and its entry replaced.
			bitmap = (Bitmap) ((SoftReference) bitmapCache.get(path)).get();
			if (bitmap != null)
				return bitmap;
		}
		bitmap = loadBitmapFromFile(context, path);
		if (bitmap != null)
			bitmapCache.put(path, new SoftReference(bitmap));
		return bitmap;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		if (density == 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);
			
			density = displayMetrics.densityDpi;
		}
		
		BitmapDrawable result = new BitmapDrawable(bitmap);
		
		// Scales by density relative to DENSITY_HIGH (240) twice: at 320 dpi, 320 * (320 / 240) =
		// 426.67, truncated to 426; at exactly 240 dpi the target stays 240.
		int targetDensity = (int) (density * (density * 1.0f / DisplayMetrics.DENSITY_HIGH));
		
		result.setTargetDensity(targetDensity);
		
		return result;
	}
	
    public static Bitmap loadBitmapFromFile(Context context,String path) {
		Bitmap bitmap = null;
		
		String state = Environment.getExternalStorageState();
			
		// Without mounted external storage the file is never opened and null is returned.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return bitmap;
		}
		
		File file = new File(path);
		
		FileInputStream is = null;
		
		try {
			if (!file.exists()) {
				return bitmap;
			}
			
			is = new FileInputStream(path);
			
			// decodeStream returns null for data it cannot decode, and callers treat that as "no
			// image" and cache nothing.
			bitmap = BitmapFactory.decodeStream(is);
			
			return bitmap;
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while decoding is caught here, so after the GC request the
			// method falls through and returns null.
			System.gc();
		} catch (IOException e) {
			// ignored, the bitmap stays null
		} finally {
			// Runs on the early return above as well, so the stream is closed on every path.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e2) {
				// ignored
			}
		}
		
		return bitmap;
	}

	public static Drawable getDrawable(Context context,String path) {
		Drawable drawable = null;
		if (drawableCache.containsKey(path)) {
			drawable = (Drawable) ((SoftReference) drawableCache.get(path)).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Reads the file directly rather than through getBitmap, so the bitmap does not land in
		// bitmapCache.
		Bitmap bitmap = loadBitmapFromFile(context, path);
		if (bitmap == null)
			return null;
		drawable = toDrawable(context, bitmap);
		drawableCache.put(path, new SoftReference(drawable));
		return drawable;
	}
}
