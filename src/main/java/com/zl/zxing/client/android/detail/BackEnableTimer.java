package com.zl.zxing.client.android.detail;

import android.os.CountDownTimer;

class BackEnableTimer extends CountDownTimer
{

    final TimedDialog owner;

    BackEnableTimer(TimedDialog timeddialog, long l, long l1)
    {
        super(l, l1);
        owner = timeddialog;
    }

    public void onFinish()
    {
        // From here on, the next back press closes the dialog.
        owner.backEnabled = true;
    }

    public void onTick(long l)
    {
    }
}
