/*
 * Runnable that posts one encrypted payload and hands the decrypted reply to a ResultCallback.
 * configure and setCallback must be called before run. run checks connectivity, picks an HTTP
 * proxy on proxied mobile networks, encrypts the payload with the abbreviated key, and posts it
 * with the full key as the appkey header. It then decrypts the body with the same abbreviated key.
 */
package com.zl.ttpk.c.net;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public final class NetworkRequestTask implements Runnable {
    private Context context;
    private URL url = null;
    private String key;
    private String payload;
    private ResultCallback callback;

    public final void configure(Context context, String url, String key, String payload) {
        this.context = context;
        this.key = key;
        this.payload = payload;
        try {
             // A malformed URL leaves url null.
             this.url = new URL(url);
        } catch (MalformedURLException e) {
        }
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        int networkType = NetworkUtils.getNetworkType2(context);
        // With no connected Wi-Fi or mobile network (type 0), run returns without calling the
        // callback.
        if (networkType != 0) {
            String host = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            Proxy proxy = null;
            if (1 == networkType && null != host && port > 0) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                Log.i("SDK", "user Proxy, proxyHost: " + host + ", port: " + port);
            }

            String encryptedPayload = CryptUtils.encrypt(payload, CryptUtils.abbreviate(key), false);
            HttpResult result = HttpPoster.post(proxy, url.toString(), key, encryptedPayload);
            // Any status other than 200, including 0 for a failed request, reports false; the body
            // is still decrypted, and a null body yields null.
            if (result.statusCode != 200) {
                callback.onResult(false, CryptUtils.decrypt(
                        result.body, CryptUtils.abbreviate(key)));
            } else {
                callback.onResult(true, CryptUtils.decrypt(result.body, CryptUtils.abbreviate(key)));
            }
        }
    }
}
