/*
 * Counts down once and, when the full time has run out, sets the owning dialog's backEnabled flag
 * so its back key starts working. Ticks do nothing.
 */
package com.zl.zxing.client.android.detail;

import android.os.CountDownTimer;

class BackEnableTimer extends CountDownTimer
{

    final TimedDialog owner;

    BackEnableTimer(TimedDialog owner, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    public void onFinish()
    {
        owner.backEnabled = true;
    }

    public void onTick(long millisUntilFinished)
    {
    }
}
