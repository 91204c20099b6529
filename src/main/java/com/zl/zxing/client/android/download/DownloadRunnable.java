/*
 * Runs one download on a background thread. It sends an empty message 0 to the handler only when
 * AppUtils.downloadTo finishes without an IOException; a failure is only printed.
 */
package com.zl.zxing.client.android.download;

import android.os.Handler;

import com.zl.zxing.client.android.resources.AppUtils;

import java.io.IOException;

class DownloadRunnable implements Runnable {
	final FileDownloader downloader;
	final String url;
	final String path;
	final Handler handler;

	DownloadRunnable(FileDownloader downloader, String url, String path,
			Handler handler) {
		super();
		this.downloader = downloader;
		this.url = url;
		this.path = path;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			AppUtils.downloadTo(url, path);
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
