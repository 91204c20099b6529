/*
 * Receives a NetworkRequestTask outcome: whether the status was 200, and the decrypted body or
 * null.
 */
package com.zl.ttpk.c.net;

public interface ResultCallback {
    void onResult(boolean isSuccess, String result);
}
