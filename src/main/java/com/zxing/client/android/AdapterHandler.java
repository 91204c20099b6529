/*
 * Refreshes the image list when a message's bundle carries status -1 and a path that
 * AppUtils.findFile resolves; it ignores other messages. It runs on the looper of the thread that
 * built the adapter.
 */
package com.zxing.client.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.StringConstants;

class AdapterHandler extends Handler {
	final ImageItemAdapter adapter;
	
	AdapterHandler(ImageItemAdapter imageItemAdapter) {
		adapter = imageItemAdapter;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle msgBundle=msg.getData();
		int status=msgBundle.getInt(StringConstants.KEY_STATUS);
		String path=msgBundle.getString(StringConstants.KEY_PATH);
		if (path!=null && AppUtils.findFile(adapter.context,path,false)!=null
				&& status==-1) {
			adapter.notifyDataSetChanged();
		}
	}
}
