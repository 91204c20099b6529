package com.zl.zxing.client.android.detail;

import android.view.MotionEvent;

public interface TouchListener {
	/**
	 * index is the overlay's index, and the result is returned from onTouchEvent.
	 */
	public boolean onTouch(MotionEvent event, int index);
}
