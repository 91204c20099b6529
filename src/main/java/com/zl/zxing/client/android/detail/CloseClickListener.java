/*
 * Click handler for the overlay's close button. It asks the FloatWindow instance for the stored
 * context to dismiss the window at the stored index.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.view.View;

import com.zxing.client.android.FloatWindow;

class CloseClickListener implements android.view.View.OnClickListener {

	final CountdownOverlay owner;
	final Context context;
	final int index;

	CloseClickListener(CountdownOverlay owner, Context context, int index) {
		this.owner = owner;
		this.context = context;
		this.index = index;
	}

	public void onClick(View view) {
		FloatWindow.getInstance(context).dismiss(index);
	}
}
