/*
 * Receives each status change of a RequestTask, with the new value.
 */
package com.zl.zxing.client.android.network;

public interface StatusListener
{
	public void onStatusChanged(RequestTask task, int newStatus);
}
