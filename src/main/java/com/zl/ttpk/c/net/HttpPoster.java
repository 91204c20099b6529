/*
 * Sends one string body as a UTF-8 HTTP/1.1 POST through a fresh Apache DefaultHttpClient per call
 * and reports the outcome in an HttpResult instead of throwing. An optional proxy becomes the
 * client's default route, and the request carries an appkey header and asks the server to close
 * the connection. The connection manager is shut down after the request, whether it succeeded or
 * failed.
 */
package com.zl.ttpk.c.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http client
 *
 */
public final class HttpPoster {
    public static HttpResult post(Proxy proxy, String urlStr, String appKey, String data) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        if (null != proxy) {
            // The proxy's address must be an InetSocketAddress; only its host name and port are
            // carried into HttpHost.
            String proxyHost = ((InetSocketAddress)proxy.address()).getHostName();
            int proxyPort = ((InetSocketAddress)proxy.address()).getPort();
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }

        // Create HttpPost request
        HttpResult result = new HttpResult();
        try {
            HttpPost request  = new HttpPost(urlStr);
            // Stripping the suffix leaves the header name "appkey".
            request.addHeader("appkey_zl.cs".replace("_zl.cs", ""), appKey);
            request.addHeader(HTTP.CONN_DIRECTIVE, "close");
            request.setEntity(new StringEntity(data, HTTP.UTF_8));
            // Execute
            HttpResponse response = httpClient.execute(request);

            // Status code
            result.statusCode = response.getStatusLine().getStatusCode();

            // Body
            result.body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
            // Any failure, even one while reading the body after a response arrived, resets
            // statusCode to 0; body is assigned last, so it stays null.
            result.exception = e;
            result.statusCode = 0;
        }
        // Shutdown has its own try so an error here cannot replace the result being returned.
        try {
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
        return result;
    }
}
