/*
 * Encodes a string by adding key bytes, repeating cyclically, to its default-charset bytes and
 * writing each sum in decimal after a "%".
 */
package com.zl.zxing.client.android.resources;

import java.util.regex.Pattern;

/**
 * Percent Encoder <br>
 */
public class PercentEncoder {
	// 加密密钥
	private static final String key = StringConstants.ENCODE_KEY;
	
	// 正则表达式
	private static final Pattern pattern = Pattern.compile(StringConstants.ENCODE_PATTERN);

	/**
	 * 加密
	 * 
	 * @param src
	 *            要加密的内容
	 * @return String
	 */
	public static String encode(String src) {
		byte[] bytes = src.getBytes();
		byte[] keyBytes = key.getBytes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i ++) {
			// The sum of two signed bytes is an int from -256 to 254, so a token may be negative
			// or have three digits; e.g. byte 65 with key byte 10 gives "%75".
			sb.append("%" + (bytes[i] + keyBytes[i % keyBytes.length]));
		}
		return sb.toString();
	}

}
