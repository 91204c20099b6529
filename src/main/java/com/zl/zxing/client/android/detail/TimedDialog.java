/*
 * Dialog whose back key does nothing until config.views seconds after construction, when
 * BackEnableTimer sets backEnabled. After that, a back press runs the normal dialog handling and
 * then notifies the DismissListener, which must be set first.
 */
package com.zl.zxing.client.android.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zl.zxing.client.android.model.ServerRecord;

public class TimedDialog extends Dialog {
    private ServerRecord config;
    private DismissListener dismissListener;
    /**
     * Package-visible so BackEnableTimer can set it; starts false.
     */
    boolean backEnabled;
    
    public TimedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, ServerRecord config) {
        super(context, cancelable, cancelListener);
        this.config = config;
        this.backEnabled = false;
        // The countdown starts in the constructor, not when the dialog is shown.
        BackEnableTimer timer = new BackEnableTimer(this, this.config.views * 1000, 1000);
        timer.start();
    }
    
    
    public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onBackPressed() {
		if (backEnabled) {
			super.onBackPressed();
			dismissListener.onDismiss();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
	}    
}
