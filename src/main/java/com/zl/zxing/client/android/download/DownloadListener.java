/*
 * Callbacks a DownloadTask uses to report its status changes and the size of each chunk it
 * receives.
 */
package com.zl.zxing.client.android.download;

public interface DownloadListener {
  void onStatusChanged(DownloadTask task, int newStatus);
  void onProgress(DownloadTask task, long byteCount);
}
