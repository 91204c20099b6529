/*
 * Background loop that drives PageCurlView's animation. While running is true, it advances the
 * page one frame, asks for a redraw from off the UI thread through postInvalidate, and sleeps for
 * the page's current frameDelay. Clearing running through setRunning ends the loop after the
 * current pass.
 */
package com.zl.zxing.client.android.detail;

public class CurlAnimationThread extends Thread
{

    final PageCurlView page;
    /**
     * volatile so a change made on the UI thread is seen by the loop.
     */
    private volatile boolean running;

    public CurlAnimationThread(PageCurlView page)
    {
        super();
        running = false;
        this.page = page;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public void run()
    {
        do
        {
            if(!running)
                break;
            try
            {
                page.advanceFrame();
                page.postInvalidate();
                Thread.sleep(page.frameDelay);
            }
            catch(InterruptedException e)
            {
                // An interrupt is only logged; the loop carries on while running stays true.
                e.printStackTrace();
            }
        } while(true);
        super.run();
    }
}
