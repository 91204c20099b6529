package com.zxing.client.android;

import android.content.Context;

import com.zl.zxing.client.android.download.DownloadListener;
import com.zl.zxing.client.android.download.DownloadTask;

class NetUtils {
	/**
	 * Gives the task its listener and starts it.
	 */
	static void executeTask(Context context, DownloadTask task, DownloadListener listener) {
		task.setListener(listener);
		task.verify();
	}
}
