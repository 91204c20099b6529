/*
 * Base for the life of one network request. It holds the Request, an integer status, the result
 * headers, stream and error, a timeout in seconds, and a proxy. Subclasses implement execute and
 * cancel and report progress through setStatus, which notifies the StatusListener only when the
 * value changes. It also asks the platform ConnectivityManager whether there is an active network
 * and picks a carrier proxy from that network's extra info.
 */
package com.zl.zxing.client.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zl.zxing.client.android.resources.StringConstants;

import java.io.InputStream;
import java.util.Map;

public abstract class RequestTask
{
	protected Context context;
	private Request request;
	private StatusListener listener;

	private InputStream stream;
	private Map headers;
	// -1 waiting, -2 running, -3 failed or cancelled, -4 no network, 200 done, or the code of an
	// answer other than 2xx
	private int status;
	private Exception error;
	private float timeout;
	private ProxyInfo proxy;

	public RequestTask(Context context, Request request)
	{
		this.context = context;
		this.request = request;
		this.status = -1;
		// Read as seconds by HttpRequestTask.
		this.timeout = 30;
	}

	public abstract boolean execute();

	public abstract void cancel();

	protected void setStatus(int v)
	{
		// Setting the same value twice notifies only once.
		if (v != status)
		{
			status = v;

			if (listener != null)
			{
				// Runs on the thread that calls setStatus; for queued tasks this is the
				// QueueWorker thread.
				listener.onStatusChanged(this, v);
			}
		}
	}

	public void setListener(StatusListener l)
	{
		listener = l;
	}

	protected void setStream(InputStream s)
	{
		stream = s;
	}

	protected void setError(Exception e)
	{
		error = e;
	}

	protected void setHeaders(Map v)
	{
		headers = v;
	}

	/**
	 * After no network (-4) or a failure (-3) the task can be executed again; -2, 200 and HTTP
	 * codes cannot.
	 */
	public boolean canStart()
	{
		switch (status)
		{
		case -4:
		case -1:
		case -3:
			return true;
		}

		return false;
	}

	public Request getRequest()
	{
		return request;
	}

	public void reset()
	{
		// cancel runs first so a running or finished task drops its client and results. The status
		// is then assigned directly, so the listener is not told about the return to -1.
		cancel();
		status = -1;
	}

	public InputStream getStream()
	{
		return stream;
	}

	public Map getHeaders()
	{
		return headers;
	}

	public int getStatus()
	{
		return status;
	}

	public Exception getError()
	{
		return error;
	}

	public float getTimeout()
	{
		return timeout;
	}

	public ProxyInfo getProxy()
	{
		// With no stored proxy, one is worked out on each call from the active network.
		if (proxy == null)
		{
			try
			{
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();

				if (info != null)
				{
					String s = info.getExtraInfo();
					// If the extra info matches any of these four constants, the first proxy host
					// on port 80 is used.
					if (	StringConstants.decodedString045.equals(s)
						|| 	StringConstants.decodedString047.equals(s)
						|| 	StringConstants.decodedString046.equals(s)
						||	StringConstants.decodedString127.equals(s)
					)
					{
						return new ProxyInfo(StringConstants.decodedString013, 80);
					}

					if (StringConstants.decodedString044.equalsIgnoreCase(s))
					{
						return new ProxyInfo(StringConstants.decodedString014, 80);
					}
				}
			}
			catch (Exception e)
			{
			}

			return null;
		}

		return proxy;
	}

	public boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null;
		}
		catch (Exception e)
		{
		}

		// If the lookup throws, the network is assumed to be available, so execute still tries.
		return true;
	}
}
