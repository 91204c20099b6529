/*
 * Receives the ServerRecord of an item when it changes.
 */
package com.zxing.client.android;

import com.zl.zxing.client.android.model.ServerRecord;

public interface ItemListener {
	void onItemChanged(ServerRecord record);
}
