/*
 * A plain holder whose fields mirror the table columns. totalSize starts at -1, the same
 * unknown-size marker DownloadTask uses.
 */
package com.zl.zxing.client.android.download;

class TaskRecord {
  public String url;
  public String path;
  public int status;
  public int downloadedSize;
  public int totalSize = -1;
  public String etag;
  public String title;
  public int mode;
  public String tag;
  public long createdTime;

  public TaskRecord() {
  }

  @Override
  public String toString() {
    return "[" + url + " " + path + " " + status + " " + downloadedSize + " " + totalSize + "  "
      + etag + "  " + title + " " + tag + " " + createdTime + "]";
  }
}
