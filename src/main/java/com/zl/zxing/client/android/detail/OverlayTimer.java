/*
 * Countdown started by CountdownOverlay.startCountdown. When the whole time has passed, it makes
 * the overlay's close button visible; ticks do nothing.
 */
package com.zl.zxing.client.android.detail;

import android.os.CountDownTimer;
import android.view.View;

class OverlayTimer extends CountDownTimer {

    final CountdownOverlay owner;

    OverlayTimer(CountdownOverlay owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    public void onFinish() {
        owner.closeButton.setVisibility(View.VISIBLE);
    }

    public void onTick(long millisUntilFinished) {
    }
}
