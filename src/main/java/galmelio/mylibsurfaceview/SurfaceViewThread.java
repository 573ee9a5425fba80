/*
 * Runs the render loop for a MySurfaceView. While running is set, each pass draws if the view's
 * doAlwaysDraw flag is set or a redraw was requested, and otherwise sleeps 10 ms. Requests from
 * other threads only set a buffer flag, which the loop copies into updateRequired at the start of
 * a pass, so a request made mid-draw is not cleared by that draw. start sets running before the
 * thread launches, and stopThread clears it so the loop ends after its current pass.
 */
package galmelio.mylibsurfaceview;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

// SurfaceViewThread is a Thread Class for the MySurfaceView Class

public class SurfaceViewThread extends Thread
{

    private MySurfaceView mySurfaceView;
    private SurfaceHolder surfaceHolder;
    private boolean updateRequired;
    private boolean updateRequiredBuffer;
    private boolean running;
    private int sleepTimeForDraw;

    public SurfaceViewThread(MySurfaceView mySurfaceView)
    {
        this.mySurfaceView = mySurfaceView;
        surfaceHolder = mySurfaceView.getHolder();
    }

    @Override
    public void run()
    {
        while (running)
        {
            // Moves a pending request into the flag that this pass reads.
            if (updateRequiredBuffer)
            {
                updateRequired = true;
                updateRequiredBuffer = false;
            }

            if (mySurfaceView.doAlwaysDraw || updateRequired)
            {
                draw();
            }
            else
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void start()
    {
        running = true;
        super.start();
    }

    public void stopThread()
    {
        running = false;
    }

    /**
     * Locks the canvas, clears it to black and calls the view's onDraw. It then sleeps
     * sleepTimeForDraw ms while still holding the lock, and the finally block always posts the
     * canvas.
     */
    @SuppressLint("WrongCall")
    public void draw()
    {
        Canvas canvas = null;

        try
        {
            canvas = surfaceHolder.lockCanvas();

            if (canvas != null)
            {
                synchronized (surfaceHolder)
                {
                    canvas.drawColor(0xff000000);

                    try
                    {
                        mySurfaceView.onDraw(canvas);
                        // Reached only when onDraw returns normally, so a draw that throws is
                        // retried on the next pass.
                        updateRequired = false;

                        // A delay of 0 is stored as 1, so every draw pauses for at least 1 ms.
                        if (sleepTimeForDraw == 0) sleepTimeForDraw = 1;
                        Thread.sleep(sleepTimeForDraw);
                    }
                    catch (RuntimeException ex)
                    {
                        ex.printStackTrace();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                // lockCanvas returned null, so the thread waits 10 ms before the loop tries again.
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        finally
        {
            if (canvas != null)
            {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setUpdateRequiredTrue()
    {
        updateRequiredBuffer = true;
    }

    public int isSleepTimeForDraw()
    {
        return sleepTimeForDraw;
    }

    public void setSleepTimeForDraw(int sleepTimeForDraw)
    {
        this.sleepTimeForDraw = sleepTimeForDraw;
    }
}
