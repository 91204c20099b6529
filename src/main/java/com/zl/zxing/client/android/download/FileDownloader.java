/*
 * Starts each download on its own new thread through a DownloadRunnable.
 */
package com.zl.zxing.client.android.download;

import android.os.Handler;

public class FileDownloader {
	public void download(String url, String path, Handler handler) {
		new Thread(new DownloadRunnable(this, url, path, handler)).start();
	}
}
