package com.zl.zxing.client.android.resources;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {

	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int toPixels(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * external-storage/STORAGE_DIR/dir/name
	 */
	public static File resolveFile(Context context, String dir, String name) {
		return new File(Environment.getExternalStorageDirectory(), StringConstants.STORAGE_DIR
				+ "/" + dir + "/" + name);
	}

	/**
	 * The file at path when it is there, a directory when directory is true and a plain file
	 * otherwise; null when it is not.
	 */
	public static File findFile(Context context, String path, boolean directory) {
		File file = new File(path);
		return file.exists() && file.isDirectory() == directory ? file : null;
	}

	/**
	 * Writes the answer of a GET on url to path; an answer other than 2xx throws.
	 */
	public static void downloadTo(String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException(url + ": " + code);
			}
			writeTo(connection.getInputStream(), path);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes the stream to path, making its folders, and closes the stream.
	 */
	static void writeTo(InputStream in, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
