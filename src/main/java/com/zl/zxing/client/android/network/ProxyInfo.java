/*
 * Holds a proxy's host name and port, set once in the constructor.
 */
package com.zl.zxing.client.android.network;

public class ProxyInfo
{
	private String host;
	private int port;

	public ProxyInfo(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
