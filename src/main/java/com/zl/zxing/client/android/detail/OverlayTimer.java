package com.zl.zxing.client.android.detail;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Reveals the close button when the countdown ends. Ticks do nothing.
 */
class OverlayTimer extends CountDownTimer {

    final CountdownOverlay owner;

    OverlayTimer(CountdownOverlay countdownoverlay, long l, long l1) {
        super(l, l1);
        owner = countdownoverlay;
    }

    public void onFinish() {
        owner.closeButton.setVisibility(View.VISIBLE);
    }

    public void onTick(long l) {
    }
}
