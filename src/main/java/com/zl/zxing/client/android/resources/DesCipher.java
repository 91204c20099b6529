/*
 * Encrypts and decrypts strings with a secret key built from the key string's bytes through
 * DESKeySpec, using the algorithm named by StringConstants.CIPHER_ALGORITHM for both the key
 * factory and the Cipher. encrypt returns the ciphertext as uppercase hex, two characters per
 * byte, and decrypt parses that hex back into bytes before decrypting. The two are inverses only
 * with the same key and the same default charset on both sides, since both text conversions use
 * it.
 */
package com.zl.zxing.client.android.resources;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密算法应用<br>
 */
public class DesCipher {
	/**
	 * 加密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            要加密的内容
	 * @return String
	 * @throws InvalidKeySpecException, 
	 * @throws InvalidKeyException, 
	 * @throws BadPaddingException, 
	 * @throws IllegalBlockSizeException, 
	 * @throws NoSuchPaddingException 
	 */
	public static String encrypt(String key, String src) throws InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = null;
		StringBuffer sb = new StringBuffer();
		// DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException when the
		// key has fewer than 8 bytes.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = null;
		try {
			keyFactory = SecretKeyFactory.getInstance(StringConstants.CIPHER_ALGORITHM);
			// 得到Cipher对象来实现对源数据的DES加密
			cipher = Cipher.getInstance(StringConstants.CIPHER_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		SecretKey securekey = keyFactory.generateSecret(desKeySpec);
		cipher.init(Cipher.ENCRYPT_MODE, securekey);
		// The plaintext bytes come from the platform default charset.
		byte[] encrypted = cipher.doFinal(src.getBytes());
		for (int i = 0; i < encrypted.length; i++) {
			// Masking turns the signed byte into 0..255, so a byte of -1 becomes "ff" instead of
			// "ffffffff".
			String hex = Integer.toHexString(0xFF & encrypted[i]);
			// Pads one-digit values, e.g. 0x0A gives "a" and then "0a", so every byte takes
			// exactly two characters, which decrypt relies on.
			if (hex.length() == 1) {
				sb.append("0" + hex);
			} else {
				sb.append(hex);
			}
		}
		// Uppercasing does not affect decrypt, because parseInt with radix 16 accepts either case.
		return sb.toString().toUpperCase();
	}

	/**
	 * 解密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            要解密的内容
	 * @return String
	 * @throws InvalidKeySpecException, 
	 * @throws InvalidKeyException, 
	 * @throws BadPaddingException, 
	 * @throws IllegalBlockSizeException, 
	 * @throws NoSuchPaddingException
	 */
	public static String decrypt(String key, String src)
			throws InvalidKeyException,InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {
		Cipher cipher = null;
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = null;
		try {
			keyFactory = SecretKeyFactory.getInstance(StringConstants.CIPHER_ALGORITHM);
			// 得到Cipher对象来实现对源数据的DES解密
			cipher = Cipher.getInstance(StringConstants.CIPHER_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		SecretKey securekey = keyFactory.generateSecret(desKeySpec);
		cipher.init(Cipher.DECRYPT_MODE, securekey);
		// Each pair of hex characters is one byte, so "0AFF" becomes two bytes and src is expected
		// to have even length.
		byte[] encryptedBytes = new byte[src.length() / 2];
		int length = src.length();
		for (int i = 0; i < length; i += 2) {
			// parseInt yields 0..255 and the cast wraps values above 127, e.g. "FF" = 255 becomes
			// (byte) -1, undoing the mask used in encrypt.
			encryptedBytes[i / 2] = (byte) Integer.parseInt(src.substring(i, i + 2), 16);
		}
		// The decrypted bytes are turned into text with the platform default charset.
		return new String(cipher.doFinal(encryptedBytes));
	}
}
