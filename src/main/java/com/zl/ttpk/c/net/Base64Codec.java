/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. Encoding packs each 3 bytes into four 6-bit alphabet indices, pads the last partial
 * group, and can insert CRLF every 76 characters. Decoding first drops every character outside the
 * alphabet and '=', then reverses the packing through ASCII_DECODE_TABLE. Both tables are filled
 * once in the static initializer and only read afterwards.
 */
package com.zl.ttpk.c.net;

import java.util.Arrays;

public final class Base64Codec {
    private static final char[] ALPHABET;
    private static final int[] DECODE_INDEX;

    /**
     * Maps ASCII codes 0–127 to 6-bit values 0–63, with -1 marking non-alphabet characters; decode
     * uses it both to filter and to translate.
     */
    private static final byte[] ASCII_DECODE_TABLE;

    static {
        ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        DECODE_INDEX = new int[256];
        Arrays.fill(DECODE_INDEX, -1);
        for (int i = 0, iS = ALPHABET.length; i < iS; i++) {
            DECODE_INDEX[ALPHABET[i]] = i;
        }
        DECODE_INDEX['='] = 0;

        ASCII_DECODE_TABLE = new byte[0x80];
        for (int i = 0; i < ASCII_DECODE_TABLE.length; i++) {
            ASCII_DECODE_TABLE[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            ASCII_DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            ASCII_DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '0'; i <= '9'; i++) {
            ASCII_DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        ASCII_DECODE_TABLE['+'] = 62;
        ASCII_DECODE_TABLE['/'] = 63;
    }

    public static final String encodeToString(byte[] data, boolean wrap) {
        return new String(encodeToChars(data, wrap));
    }

    public static final byte[] decode(String s) {
        StringBuffer input0 = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            // The char is narrowed to a byte, so only values landing in 0–127 are looked up;
            // negative bytes are dropped without touching the table.
            byte c = (byte) s.charAt(i);

            boolean isOk = false;
            if (c == '=') {
                isOk = true;
            } else if (c >= 0 && c < 0x80) {
                isOk = ASCII_DECODE_TABLE[c] != -1;
            }
            if (isOk) {
                input0.append(s.charAt(i));
            }
        }
        String input = input0.toString();

        // Sizing assumes the filtered length is a multiple of 4: one trailing '=' keeps 2 bytes of
        // the last quartet, two keep 1. Example: "TWE=" gives (4/4-1)*3+2 = 2 bytes.
        byte[] output;
        if (input.charAt(input.length() - 2) == '=') {
            output = new byte[(input.length() / 4 - 1) * 3 + 1];
        } else if (input.charAt(input.length() - 1) == '=') {
            output = new byte[(input.length() / 4 - 1) * 3 + 2];
        } else {
            output = new byte[input.length() / 4 * 3];
        }
        int pos_input = 0;
        int pos_output = 0;
        // Stops before the last quartet, which the branch below decodes according to its padding.
        while (pos_input < input.length() - 4) {
            byte b1 = ASCII_DECODE_TABLE[input.charAt(pos_input)];
            byte b2 = ASCII_DECODE_TABLE[input.charAt(pos_input + 1)];
            byte b3 = ASCII_DECODE_TABLE[input.charAt(pos_input + 2)];
            byte b4 = ASCII_DECODE_TABLE[input.charAt(pos_input + 3)];
            // Each quartet's 24 bits are split into 3 bytes; the byte cast drops bits shifted
            // above bit 7.
            output[pos_output] = (byte) ((b1 << 2) | (b2 >> 4));
            output[pos_output + 1] = (byte) ((b2 << 4) | (b3 >> 2));
            output[pos_output + 2] = (byte) ((b3 << 6) | b4);
            pos_input += 4;
            pos_output += 3;
        }
        if (input.charAt(input.length() - 2) == '=') {
            byte b1 = ASCII_DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b2 = ASCII_DECODE_TABLE[input.charAt(input.length() - 3)];
            output[output.length - 1] = (byte) ((b1 << 2) | (b2 >> 4));
        } else if (input.charAt(input.length() - 1) == '=') {
            byte b1 = ASCII_DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b2 = ASCII_DECODE_TABLE[input.charAt(input.length() - 3)];
            byte b3 = ASCII_DECODE_TABLE[input.charAt(input.length() - 2)];
            output[output.length - 2] = (byte) ((b1 << 2) | (b2 >> 4));
            output[output.length - 1] = (byte) ((b2 << 4) | (b3 >> 2));
        } else {
            byte b1 = ASCII_DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b2 = ASCII_DECODE_TABLE[input.charAt(input.length() - 3)];
            byte b3 = ASCII_DECODE_TABLE[input.charAt(input.length() - 2)];
            byte b4 = ASCII_DECODE_TABLE[input.charAt(input.length() - 1)];
            output[output.length - 3] = (byte) ((b1 << 2) | (b2 >> 4));
            output[output.length - 2] = (byte) ((b2 << 4) | (b3 >> 2));
            output[output.length - 1] = (byte) ((b3 << 6) | b4);
        }
        return output;
    }

    private static char[] encodeToChars(byte[] data, boolean wrap) {
        // Null or empty input yields an empty array rather than an error.
        int dataLen = data != null ? data.length : 0;
        if (dataLen == 0) {
            return new char[0];
        }
        int resultLen;
        char[] encoded;
        int len4, lineFeedPos, eq;
        // eq is the byte count covered by full 3-byte groups; len4 is ceil(dataLen/3)*4, since +
        // binds tighter than <<. For dataLen=5: eq=3, len4=8.
        eq = dataLen / 3 * 3;
        len4 = (dataLen - 1) / 3 + 1 << 2;
        // two extra chars (CRLF) per 76 output chars when wrapping
        resultLen = len4 + (wrap ? (len4 - 1) / 76 << 1 : 0);
        encoded = new char[resultLen];
        int x = 0;
        lineFeedPos = 0;
        for (int i = 0; i < eq; i += 3) {
            int outBuff = (data[i] & 0xFF) << 16;
            outBuff |= (data[i + 1] & 0xFF) << 8;
            outBuff |= (data[i + 2] & 0xFF);
            encoded[x++] = ALPHABET[(outBuff >>> 18) & 0x3F];
            encoded[x++] = ALPHABET[(outBuff >>> 12) & 0x3F];
            encoded[x++] = ALPHABET[(outBuff >>> 6) & 0x3F];
            encoded[x++] = ALPHABET[outBuff & 0x3F];
            // lineFeedPos counts groups, and 19 groups make 76 chars. The x < resultLen - 2 test
            // skips a CRLF after the final group, so 57 bytes give 76 chars with no break, while
            // 60 bytes give 80 chars plus one CRLF.
            if (wrap && ++lineFeedPos == 19 && x < resultLen - 2) {
                encoded[x++] = '\r';
                encoded[x++] = '\n';
                lineFeedPos = 0;
            }
        }
        // The 0, 1 or 2 leftover bytes fill the last four slots, after any CRLF. For "Ma" (77,
        // 97): tail = 77<<10 | 97<<2 = 79236, whose 6-bit fields 19, 22, 4 give "TWE="; a single
        // byte leaves its low 2 bits in the second index and ends in "==".
        int rest = dataLen - eq;
        if (rest > 0) {
            int tail = (data[eq] & 0xFF) << 10;
            if (rest == 2) {
                tail |= (data[dataLen - 1] & 0xFF) << 2;
            }
            encoded[resultLen - 4] = ALPHABET[tail >> 12];
            encoded[resultLen - 3] = ALPHABET[(tail >>> 6) & 0x3F];
            encoded[resultLen - 2] = rest == 2 ? ALPHABET[tail & 0x3F] : '=';
            encoded[resultLen - 1] = '=';
        }
        return encoded;
    }
}
