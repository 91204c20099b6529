/*
 * Layers DES over the Base64 codec: encrypt turns a UTF-8 string into DES ciphertext and then
 * Base64 text, and decrypt reverses the two steps. Keys arrive as strings and are used as their
 * default-charset bytes; callers in this code pass the 8-character result of abbreviate. Each
 * checked crypto exception caught here surfaces only as a null return.
 */
package com.zl.ttpk.c.net;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptUtils {
    private static final String TAG = "CryptUtils.java_zl.cs".replace("_zl.cs", "");

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取密钥，取前4位和后4位
     */
    public static String abbreviate(String key) {
        // Requires key.length() >= 4, or substring throws. Example: "0123456789" gives "01236789";
        // keys of 4 to 7 chars overlap, so "abcdef" gives "abcdcdef".
        return new StringBuffer().append(key.substring(0, 4)).append(key.substring(key.length() - 4)).toString();
    }


    /**
     * Base64 解码后 DES 解密
     */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        } else {
            byte[] decryptData = decryptDes(data, key);
            // The decrypted bytes are turned into a String with the platform default charset.
            return decryptData == null ? null : new String(decryptData);
        }
    }

    /**
     * DES 加密后 Base64 编码
     *
     * @param data 明文
     * @param key key密钥。
     * @param isSource 未使用
     */
    public static String encrypt(String data, String key, boolean isSource) {
        if (data == null) {
            return null;
        } else {
            byte[] desData = encryptDes(data, key);
            return desData == null ? null : Base64Codec.encodeToString(desData, false);
        }
    }

    private static byte[] encryptDes(String data, String key) {
        byte[] result = null;
        if (data != null) {
            try {
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
                // "DES" alone leaves the mode and padding to the provider's defaults; decryptDes
                // uses the same transformation so the two calls match.
                Cipher cipher = Cipher.getInstance("DES");
                byte[] input = data.getBytes("utf-8");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                result = cipher.doFinal(input);
            } catch (NoSuchAlgorithmException e) {
            } catch (NoSuchPaddingException e) {
            } catch (InvalidKeyException e) {
            } catch (IllegalBlockSizeException e) {
            } catch (BadPaddingException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }

    private static byte[] decryptDes(String data, String key) {
        byte[] result = null;
        if (data != null) {
            try {
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                // Unlike encryptDes, the input here is Base64 text, decoded to raw ciphertext
                // before the cipher runs.
                byte[] encrypted = Base64Codec.decode(data);
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                result = cipher.doFinal(encrypted);
            } catch (NoSuchAlgorithmException e) {
            } catch (NoSuchPaddingException e) {
            } catch (InvalidKeyException e) {
            } catch (IllegalBlockSizeException e) {
            } catch (BadPaddingException e) {
            }
        }
        return result;
    }


}
