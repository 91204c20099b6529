/*
 * Drives one HTTP download through numbered states: idle (0), queued (1), streaming (2), finished
 * (4) and failed (5). The connection calls back onStatusChanged, and a 200 response is streamed
 * into a temporary file beside the target, which is renamed onto the target when the stream ends.
 * Errors go through retry, which builds a fresh connection and asks the manager to resubmit it.
 * Each state change is written back through the manager and passed to the listener.
 */
package com.zl.zxing.client.android.download;

import android.content.Context;

import com.zl.zxing.client.android.network.HttpRequestTask;
import com.zl.zxing.client.android.network.Request;
import com.zl.zxing.client.android.network.RequestTask;
import com.zl.zxing.client.android.network.StatusListener;
import com.zl.zxing.client.android.resources.StringConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements StatusListener {

	private DownloadListener listener;

	private RequestTask connection;
	private String url;
	private File file;
	private int downloadedBytes;
	private int totalBytes;
	/**
	 * Volatile because writeStream checks it between chunks while other threads may change it to
	 * end the loop.
	 */
	private volatile int status;
	private String etag;
	private String title;
	private int mode;
	/**
	 * The first three failures each trigger a restart; the fourth sets status 5.
	 */
	private int maxRetries = 3;
	private int retryCount;
	private String tag;
	private long createdTime;
	private DownloadManager manager;
	private BufferedInputStream input;
	private Object userData;

	/**
	 * Restores a task from its stored row without calling prepare(), so the connection gets its
	 * listener and Range header only when restart() runs.
	 */
	DownloadTask(Context context, TaskRecord record) {
		Request request = new Request(record.url);
		connection = new HttpRequestTask(context, request);
		this.manager = DownloadManager.getCurrent();
		this.url = record.url;
		this.file = new File(record.path);		
		this.downloadedBytes = record.downloadedSize;
		this.totalBytes = record.totalSize;
		this.status = record.status;
		this.etag = record.etag;
		this.title = record.title;
		this.mode = record.mode;
		this.tag = record.tag;
		this.createdTime = record.createdTime;
	}

	public DownloadTask(String url, File file, int mode) {
		this.file = file;
		this.url = url;
		// Requires DownloadManager.getInstance to have run already, since the result of
		// getCurrent() is dereferenced here.
		connection = new HttpRequestTask(DownloadManager.getCurrent().context, new Request(url));
		totalBytes = -1;
		status = 0;
		this.mode = mode;
		this.createdTime = System.currentTimeMillis();
		prepare();
	}

	private void writeStream(InputStream downloadStream) {
		RandomAccessFile out = null;
		int len = 0;
		try {
			// Bytes are written to a temporary file next to the target, so a partial download
			// never appears under the final name.
			File tmp = new File(file.getAbsolutePath()+StringConstants.TEMP_FILE_SUFFIX);
			File parent = tmp.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			out = new RandomAccessFile(tmp, StringConstants.RANDOM_ACCESS_MODE);
			// mode 1 continues a partial download
			if (mode == 1) {
				// Without the expected range confirmation, the task falls back to a full download
				// (mode 0). The thrown exception reaches the catch below, which retries once.
				if (!StringConstants.RANGE_CHECK_VALUE
						.equalsIgnoreCase((String) connection.getHeaders()
								.get(StringConstants.HEADER_RANGE_CHECK))) {
					mode = 0;
					throw new RuntimeException(StringConstants.MSG_RANGE_CHECK_FAILED);
				}
				// The start offset must equal the bytes already on disk; for example, a 1024-byte
				// temporary file needs a range starting at 1024. Writing then continues at the end
				// of the file.
				String range = (String) connection.getHeaders().get(StringConstants.HEADER_CONTENT_RANGE);
				if (range != null) {
					String temp = range.substring("bytes ".length());
					String[] vals = temp.split(StringConstants.RANGE_SEPARATOR);
					int start = Integer.valueOf(vals[0]);
					if (start != out.length()) {
						throw new RuntimeException(StringConstants.MSG_RANGE_MISMATCH);
					}
					out.seek(out.length());
				}
			}
			byte[] buffer = new byte[4096];
			// Each chunk rechecks the status, so any setStatus away from 2 ends the loop after the
			// current write.
			while (status == 2		&& (len = downloadStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadedBytes += len;
				if (listener != null) {
					// Reports the size of this chunk; downloadedBytes holds the running total.
					listener.onProgress(this, len);
				}
			}
			// len is -1 only after the stream was read to its end; a stopped download stays in tmp.
			if (len == -1) {
				tmp.renameTo(file);
				setStatus(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retry(e);
		} finally {
			if (downloadStream != null) {
				try {
					downloadStream.close();
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection is always cancelled here, which is why restart builds a new one.
			connection.cancel();
		}
	}

	private void retry(Exception e) {
		// Because of the post-increment, counts 0, 1 and 2 restart, and count 3 fails and resets
		// the counter.
		if (retryCount++ < maxRetries) {
			restart();
		} else {
			retryCount = 0;
			setStatus(5);
		}
	}

	private void prepare() {
		connection.setListener(this);
		if (mode == 1) {
			// A 2048-byte temporary file gives RANGE_PREFIX + "2048-", which asks for everything
			// after the stored bytes.
			long downloaded = getFileLength(); 
			downloadedBytes = (int) downloaded;
			String range = StringConstants.RANGE_PREFIX + downloaded + "-";
			connection.getRequest().addHeader(StringConstants.HEADER_RANGE, range);
		} else {
			downloadedBytes = 0;
			connection.getRequest().addHeader(StringConstants.HEADER_RANGE, StringConstants.RANGE_FULL);
		}
		this.manager = DownloadManager.getCurrent();
	}

	private void restart() {
		// Builds a new connection because writeStream cancelled the old one. resume then resets
		// and submits it only if the manager still lists this task.
		connection = new HttpRequestTask(DownloadManager.getCurrent().context, new Request(url));
		resetHeaders();
		prepare();
		setStatus(1);
		manager.resume(this);
	}

	private void resetHeaders() {
		if (connection == null) {
			return;
		}
		connection.getRequest().addHeader(StringConstants.HEADER_ACCEPT, StringConstants.ACCEPT_VALUE);
		connection.getRequest().addHeader(StringConstants.HEADER_ACCEPT_LANGUAGE, StringConstants.ACCEPT_LANGUAGE_VALUE);
		connection.getRequest().addHeader(StringConstants.HEADER_USER_AGENT, StringConstants.USER_AGENT_VALUE);
		if (mode == 1) {
			long downloaded = getFileLength(); 
			downloadedBytes = (int) downloaded;
			String range = StringConstants.RANGE_PREFIX + downloaded + "-";
			connection.getRequest().addHeader(StringConstants.HEADER_RANGE, range);
		} else {
			connection.getRequest().addHeader(StringConstants.HEADER_RANGE, StringConstants.RANGE_FULL);
			downloadedBytes = 0;
		}
		connection.getRequest().addHeader(StringConstants.HEADER_ACCEPT_ENCODING, StringConstants.ACCEPT_ENCODING_VALUE);
		connection.getRequest().addHeader(StringConstants.HEADER_CONNECTION, StringConstants.CONNECTION_VALUE);
	}

	public String getTag() {
		return tag;
	}

	void setStatus(int newStatus) {
		if (newStatus != status) {
			status = newStatus;
			// A finish while the manager is paused, or a failure while it is stopped, removes the
			// task instead of saving it. Because stop() itself sets status 0, the listener then
			// hears 0 before the new status.
			if (newStatus == 4 && manager.isPaused() 
					|| newStatus == 5 && manager.isStopped()) {
				stop();
			} else {
				manager.update(this);
			}
			if (listener != null) {
				listener.onStatusChanged(this, newStatus);
			}
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStatusChanged(final RequestTask conn, int newStatus) {
		// Reacts only while this task is queued or streaming; callbacks in any other state are
		// ignored.
		switch (status) {
		case 1:
		case 2:
			switch (newStatus) {
			// Both codes retry with the connection's error; -2 is ignored, and any other non-200
			// code cancels the connection.
			case -4:
			case -3:
				retry(conn.getError());
				break;
			case -2:
				break;
			case 200:
				setStatus(2);
				InputStream downloadStream = conn.getStream();
				input = new BufferedInputStream(downloadStream, 4096);
				// Cleared so that getTotalBytes reads the Content-Range of this response instead
				// of an earlier total.
				totalBytes = -1;
				getTotalBytes();
				// Streams synchronously on the callback's thread until the stream ends, the status
				// leaves 2, or an error occurs.
				writeStream(input);
				break;
			default:
				conn.cancel();
			}
			break;
		default:
			break;
		}
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
	

	public void setTitle(String title) {
		this.title = title;
	}

	public RequestTask getConnection() {
		return connection;
	}

	public File getFile() {
		return file;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void verify() {
		// An existing target file counts as finished, without any download.
		if (fileExists()) {
			setStatus(4);
		} else {
			switch (status) {
			case 0: {
				DownloadTask old = manager.find(this);
				if (old == null) {
					downloadedBytes = 0;
					// The status is set before add so the inserted row already holds 1; update()
					// writes nothing for a task that is not yet listed.
					setStatus(1);
					manager.add(this);
					break;
				}
				// If an equal listed task has finished or failed, this one is queued again
				// alongside it.
				if (old.getStatus() == 4 || old.getStatus() == 5) {
					if (file == null) {
					} else {
						setStatus(1);
						manager.add(this);
					}
				}
				break;
			}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) obj;
			String url = getUrl();
			// Two tasks are equal only when both URL and target file are non-null and match; the
			// manager's contains, find and remove compare tasks this way.
			if (url != null && file != null && url.equals(task.getUrl())
					&& file.equals(task.getFile())) {
				return true;
			}
		}
		return false;
	}

	public void resumeIfPossible() {
		switch (status) {
		case 3:
		case 5:
			restart();
			break;
		}
	}

	public void stop() {
		setStatus(0);
		manager.remove(this);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes the total from the text after the last "/" of Content-Range, only for a 200
	 * connection: "bytes 0-99/5000" gives 5000. It stays -1 without that header or with an
	 * unknown total ("bytes 0-99/*").
	 */
	public int getTotalBytes() {
		if (connection == null) {
			return totalBytes;
		} else if (totalBytes == -1
				&& connection.getStatus() == 200) {
			Map headers = connection.getHeaders();
			if (headers != null) {
				String value = (String) headers.get(StringConstants.HEADER_CONTENT_RANGE);
				if (value != null) {
					int pos = value.lastIndexOf("/");
					value = value.substring(pos + 1).trim();
					try {
						totalBytes = Integer.valueOf(value);
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return totalBytes;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public String getEtag() {
		// Caches the first ETag seen on a 200 response; later calls return it unchanged.
		if (etag == null
				&& connection.getStatus() == 200) {
			Map headers = connection.getHeaders();
			if (headers != null) {
				etag = (String) headers.get(StringConstants.HEADER_ETAG);
			}
		}
		return etag;
	}

	public String getTitle() {
		return title;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	public Object getUserData() {
		return userData;
	}

	public long getFileLength() {
		// Returns the temporary file's length, or 0 when that file is missing or is not a regular
		// file.
		File temporaryFile=new File(file.getAbsoluteFile()+StringConstants.TEMP_FILE_SUFFIX);
		if (temporaryFile.exists() && temporaryFile.isFile()) {
			return temporaryFile.length();
		}
		else {
			return 0;
		}
	}
	
	public boolean fileExists() {
		if (file!=null) {
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "[" + getUrl() + " " + file + " " + status + " " + downloadedBytes + " " + totalBytes + "]";
	}
}
