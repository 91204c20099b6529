package com.zl.zxing.client.android.resources;

public class StringDecoder {
	
	// placeholder: supply the decoding key values
	private static int[] key = new int[]{0x00};

	/**
	 * Decodes a string wrapped as "s...e" by subtracting the key from each character.
	 */
	public static String decode(String s) {
		if (s == null) {
			return "";
		}
		if (!s.startsWith("s") || !s.endsWith("e")) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s);
		sb.deleteCharAt(0);
		sb.deleteCharAt(sb.length() - 1);
		char[] chars = sb.toString().toCharArray();
		sb = new StringBuilder();
		try {
			for (int i = 0; i < chars.length; i++) {
				sb.append((char) (chars[i] - key[i % key.length]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
}
