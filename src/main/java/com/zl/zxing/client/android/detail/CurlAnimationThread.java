package com.zl.zxing.client.android.detail;

/**
 * Steps the curl and requests a redraw, sleeping frameDelay between frames until running is false.
 */
public class CurlAnimationThread extends Thread
{

    final PageCurlView page;
    private volatile boolean running;

    public CurlAnimationThread(PageCurlView pagecurlview)
    {
        super();
        running = false;
        page = pagecurlview;
    }

    public void setRunning(boolean flag)
    {
        running = flag;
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
                // frameDelay is read after advanceFrame, so a side flip's 3000 ms pause applies to
                // this sleep.
                Thread.sleep(page.frameDelay);
            }
            catch(InterruptedException interruptedexception)
            {
                // An interrupt only cuts the current sleep short, and the loop goes on.
                interruptedexception.printStackTrace();
            }
        } while(true);
        super.run();
    }
}
