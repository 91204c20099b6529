/*
 * Callback that TimedDialog calls after a back press has closed it.
 */
package com.zl.zxing.client.android.detail;

public interface DismissListener {
	public void onDismiss();
}
