/*
 * Loads images stored one after another in a single pack file on external storage, picking image n
 * by the byte range between offsets[n - 1] and offsets[n]. Bitmaps and Drawables are cached by
 * resId in soft-reference maps, as BitmapCache does by path, and getNinePatchDrawable builds a
 * nine-patch drawable from a cached bitmap and its parsed NinePatchChunk. When the pack is missing
 * or a slice fails to decode, PackFileHelper.handleLoadFailure is called and loadBitmap retries
 * itself, counting attempts in the static loadFailures field; any exception deletes the pack file.
 */
package com.zl.zxing.client.android.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PackedBitmapLoader {

	/**
	 * Counts consecutive decode failures across calls, and is reset to 0 whenever an attempt ends
	 * without a retry.
	 */
	private static int loadFailures = 0;
	private static int density;
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();

	// byte offsets of the images inside the pack file
	private static final int[] offsets = new int[]{0, 2911, 3935, 4980, 5800, 6955, 12202, 17545,
		21034, 28807, 41610, 42040, 45264, 48179, 54261, 60483, 61410};

	public static Bitmap getBitmap(Context context, int resId) {
		Bitmap bitmap = null;
		// resId is autoboxed, so the map is keyed by Integer.
		if (bitmapCache.containsKey(resId)) {
			bitmap = (Bitmap) ((SoftReference) bitmapCache.get(resId)).get();
			if (bitmap != null)
				return bitmap;
		}

		bitmap = loadBitmap(context, resId);
		if (bitmap != null)
			bitmapCache.put(resId, new SoftReference(bitmap));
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
		int targetDensity = (int) (density * (density * 1.0f / DisplayMetrics.DENSITY_HIGH));
		result.setTargetDensity(targetDensity);
		return result;
	}

    public static Bitmap loadBitmap(Context context,int resId) {
		RandomAccessFile raf = null;
		File file = null;

		Bitmap bitmap = null;

		try {
			// The pack lives at the external storage directory, then DATA_DIRECTORY, then
			// PACK_FILE_NAME followed by PACK_FILE_SUFFIX.
			String path = Environment.getExternalStorageDirectory()
					+ "/" + StringConstants.DATA_DIRECTORY + "/" + StringConstants.PACK_FILE_NAME
					+ StringConstants.PACK_FILE_SUFFIX;
			file = new File(path);
			// a missing pack file is first written from the bundled pack
			if (!file.exists()) {
				PackFileHelper.handleLoadFailure(StringConstants.LOAD_FAILURE_KEY, path);
			}
			// Existence is checked again, after the handleLoadFailure call above.
			if (file.exists()) {
				raf = new RandomAccessFile(file, "r");
				// resId is 1-based and valid from 1 to 16 with 17 offsets; resId 1 reads 2911
				// bytes from offset 0. An index outside that range throws and is handled by the
				// catch below like any other failure.
				raf.seek(offsets[resId - 1]);
			}

			byte[] data = new byte[offsets[resId] - offsets[resId - 1]];

			raf.read(data, 0, data.length);

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			// Trace: the first failure raises loadFailures to 1 and retries, then 2, then 3; when
			// the fourth attempt fails, 3 < 3 is false, the counter resets to 0 and null is
			// returned, so there are at most four decode attempts.
			if (bitmap == null && loadFailures < 3) {
				PackFileHelper.handleLoadFailure(StringConstants.LOAD_FAILURE_KEY, path);
				loadFailures ++;
				return loadBitmap(context, resId);
			}
			loadFailures = 0;
			
			return bitmap;
		} catch (Exception e) {
			// catch (Exception) does not catch OutOfMemoryError; for any other exception the pack
			// file is deleted, so the next call goes through the missing-file path again.
			System.gc();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			// Each recursive call closes its own file before the outer call closes its own.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e2) {
					// ignored
				}
			}
		}
		return null;
	}

	public static Drawable getDrawable(Context context,int resId) {
		Drawable drawable = null;
		if (drawableCache.containsKey(resId)) {
			drawable = (Drawable) ((SoftReference) drawableCache.get(resId))
					.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Loads directly instead of through getBitmap, so only drawableCache is filled.
		Bitmap bitmap = loadBitmap(context, resId);
		if (bitmap == null)
			return null;
		drawable = toDrawable(context, bitmap);
		drawableCache.put(resId, new SoftReference(drawable));
		return drawable;
	}
	
	public static NinePatchDrawable getNinePatchDrawable(Context context,
			int resId) {
		// A null bitmap or a malformed chunk ends in the catch below, which returns null.
		try {
			Bitmap bitmap = getBitmap(context, resId);
			byte[] chunk = bitmap.getNinePatchChunk();
			// Bitmaps without a nine-patch chunk give null, not a plain drawable.
			if (!NinePatch.isNinePatchChunk(chunk))
				return null;
			Rect padding = new Rect();
			NinePatchChunk np = NinePatchChunk.parse(chunk);
			NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(bitmap,
					chunk, np.padding, null);
			ninePatchDrawable.getPadding(padding);
			if (density == 0) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
				density = displayMetrics.densityDpi;
			}
			// Same double scaling against DENSITY_HIGH as in toDrawable; the nine-patch drawable
			// itself is not cached.
			int targetDensity = (int) (density * (density * 1.0f / DisplayMetrics.DENSITY_HIGH));
			ninePatchDrawable.setTargetDensity(targetDensity);
			return ninePatchDrawable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
