/*
 * Listener handed to a DownloadTask for a row image. Only a change to status 4 is acted on: the
 * task's user data and the absolute path of its file go into a Bundle, which is sent to the
 * handler as one message. Progress reports are ignored.
 */
package com.zxing.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zl.zxing.client.android.download.DownloadListener;
import com.zl.zxing.client.android.download.DownloadTask;
import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.StringConstants;

/**
 * Tells the handler when a row image has arrived: KEY_STATUS holds the task's user data and
 * KEY_PATH the file's path.
 */
class DownloadCallback implements DownloadListener {
	final Context context;
	final ServerRecord record;
	final Handler handler;

	DownloadCallback(Context context, ServerRecord record, Handler handler) {
		this.context = context;
		this.record = record;
		this.handler = handler;
	}

	@Override
	public void onStatusChanged(DownloadTask task, int newStatus) {
		if (newStatus == 4) {
			Bundle data = new Bundle();
			// The user data must be an Integer, or this cast throws ClassCastException; a null
			// throws NullPointerException on unboxing.
			data.putInt(StringConstants.KEY_STATUS, (Integer) task.getUserData());
			data.putString(StringConstants.KEY_PATH, task.getFile().getAbsolutePath());
			Message msg = handler.obtainMessage();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onProgress(DownloadTask task, long byteCount) {
	}
}
