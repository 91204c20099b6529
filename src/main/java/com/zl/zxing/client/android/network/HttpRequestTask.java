/*
 * Runs one Request with Apache HttpClient and records the outcome on the task through the base
 * class setters. execute() first checks that the task may start and that a network exists, then
 * marks it running. It builds a client with the task's timeout and any carrier proxy, sends a GET
 * (parameters in the query) or a POST (parameters as the body), copies the headers, and stores the
 * response headers and body stream. cancel() closes the client's connections and clears the
 * results. Every status change reaches any listener through setStatus.
 */
package com.zl.zxing.client.android.network;

import android.content.Context;

import com.zl.zxing.client.android.resources.StringConstants;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpRequestTask extends RequestTask
{
    private HttpClient client;

    public HttpRequestTask(Context context, Request request)
    {
        super(context, request);
    }

    @Override
    public boolean execute()
    {
        // canStart accepts only -1, -3 and -4, so a task that is running or already has a result
        // returns false and is left as it is.
        if (!canStart()) return false;

        if (!isNetworkAvailable())
        {
            // canStart still accepts -4, so the task can be executed again once a network appears.
            setStatus(-4);
            return false;
        }

        // Clears an exception left by an earlier failed attempt before this run.
        setError(null);
        setStatus(-2);

        client = new DefaultHttpClient();
        float timeout = getTimeout();

        if (timeout > 0)
        {
            // The timeout is in seconds: the default 30 gives 30000 ms for both the socket read
            // and the connect. Zero or less keeps the client's defaults.
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int)(timeout * 1000));
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int)(timeout * 1000));
        }

        ProxyInfo proxy = getProxy();

        if (proxy != null)
        {
            HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(), StringConstants.decodedString125);
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
        }

        HttpUriRequest httpRequest = null;
        Request request = getRequest();

        // 0 means GET and any other value sends a POST.
        if (request.getMethod() == 0)
        {   // GET
            // toString appends the encoded parameters, so a url u with a=1 and b=2 becomes
            // u?a=1&b=2.
            httpRequest = new HttpGet(request.toString());
        }
        else
        {   // POST
            HttpPost post = new HttpPost(request.getUrl());

            try
            {
                String body = request.getBody();
                // With no parameters the body is an empty string.
                post.setEntity(new StringEntity(body));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            httpRequest = post;
        }

        // The Request's headers come from a LinkedHashMap, so they are added in insertion order,
        // with keys and values converted by toString.
        Map headers = request.getHeaders();
        Set<?> keys = headers.entrySet();

        for (Object k: keys)
        {
            HashMap.Entry entry = (HashMap.Entry)k;
            httpRequest.addHeader(entry.getKey().toString(), entry.getValue().toString());
        }

        try
        {
            HttpResponse response = client.execute(httpRequest);
            int status = response.getStatusLine().getStatusCode();
            HashMap map = new HashMap();

            // A header name that repeats keeps only its last value, because put overwrites the
            // earlier one.
            for(Header h: response.getAllHeaders())
            {
                map.put(h.getName(), h.getValue());
            }

            setHeaders(map);
            // The body is not read here; the caller reads it through getStream().
            setStream(response.getEntity().getContent());

            // Any 2xx code is reported as 200. Other codes are reported as they are and return
            // false, with headers and stream still set.
            if (("" + status).startsWith("2"))
            {
                setStatus(200);
                return true;
            }
            setStatus(status);
        }
        catch (OutOfMemoryError e)
        {
            // Reports failure without recording an exception object.
            setError(null);
            setStatus(-3);
        }
        catch (Exception e)
        {
            // Connect, timeout and I/O failures are stored. Status -3 lets canStart accept a retry
            // and lets removeFailed drop the task from its queue.
            setError(e);
            setStatus(-3);
        }

        return false;
    }

    @Override
    public void cancel()
    {
        // Acts only on a running or finished task (-2, 200 or another HTTP code); a waiting or
        // failed task is left unchanged.
        if (!canStart())
        {
            // client is still null if execute never got this far.
            if(client != null) client.getConnectionManager().shutdown();

            setHeaders(null);
            setStream(null);
            setError(null);
            setStatus(-3);
        }
    }
}
