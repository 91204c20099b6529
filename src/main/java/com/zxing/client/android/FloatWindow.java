package com.zxing.client.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows views as floating windows over other apps, each under an index.
 */
public class FloatWindow {
	private static FloatWindow instance;
	private WindowManager windowManager;
	private SparseArray views = new SparseArray();

	public FloatWindow(Context context) {
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized FloatWindow getInstance(Context context) {
		if (instance == null) {
			instance = new FloatWindow(context);
		}
		return instance;
	}

	/**
	 * Shows the view full screen under index, in place of the one shown there before.
	 */
	public void show(View view, int index) {
		dismiss(index);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(view, params);
		views.put(index, view);
	}

	/**
	 * The params of the shown window (of the highest index when several are), null when none is.
	 */
	public WindowManager.LayoutParams getLayoutParams() {
		if (views.size() == 0) {
			return null;
		}
		return (WindowManager.LayoutParams) ((View) views.valueAt(views.size() - 1)).getLayoutParams();
	}

	public void dismiss(int index) {
		View view = (View) views.get(index);
		if (view != null) {
			views.remove(index);
			windowManager.removeView(view);
		}
	}
}
