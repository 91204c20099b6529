/*
 * Holds a URL, ordered parameter and header maps, and a method code. The parameters become one
 * URL-encoded form string, which serves as the POST body and, through toString, as the GET query.
 */
package com.zl.zxing.client.android.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zl.zxing.client.android.resources.PercentEncoder;
import com.zl.zxing.client.android.resources.StringConstants;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Request
{
	private String url;
	private Map params;
	private Map headers;
	private int method;
	private boolean encoded;

	public Request(String url)
	{
		this.url = url;
		this.method = 0;
		// LinkedHashMap keeps insertion order, so parameters and headers go out in the order they
		// were added.
		this.params = new LinkedHashMap();
		this.headers = new LinkedHashMap();
	}

	public Map getHeaders()
	{
		return headers;
	}

	public void addHeader(String k, Object v)
	{
		headers.put(k, v);
	}

	public int getMethod()
	{
		return method;
	}

	public String getUrl()
	{
		return url;
	}

	public String getBody()
	{
		String s = "";

		if (!params.isEmpty())
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			for (Object k : params.keySet())
			{
				Object v = params.get(k);

				// Null values are skipped, so {a=1, b=null} formats as "a=1".
				if (v != null)
				{
					list.add(new BasicNameValuePair(k.toString(), v.toString()));
				}
			}

			s = URLEncodedUtils.format(list, StringConstants.decodedString115);

			// When encoded is set, the already formatted string goes through PercentEncoder once
			// more.
			if (encoded)
			{
				s = PercentEncoder.encode(s);
			}
		}

		return s;
	}

	@Override
	public String toString()
	{
		String q = this.getBody();
		// An empty body adds no "?".
		return q.equals("") ? this.url : this.url + "?" + q;
	}

}
