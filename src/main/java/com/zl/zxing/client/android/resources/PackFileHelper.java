package com.zl.zxing.client.android.resources;

import java.io.IOException;
import java.io.InputStream;

public class PackFileHelper {

	/**
	 * Writes the image pack bundled with the library, the resource named key, to path.
	 */
	public static void handleLoadFailure(String key, String path) throws IOException {
		InputStream in = PackFileHelper.class.getResourceAsStream(key);
		if (in == null) {
			throw new IOException(key);
		}
		AppUtils.writeTo(in, path);
	}
}
