package galmelio.mylibsurfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn by a SurfaceViewThread while its surface exists; subclasses draw in onDraw.
 * With doAlwaysDraw every frame is drawn, otherwise only frames that are asked for.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public boolean doAlwaysDraw;
	private SurfaceViewThread surfaceViewThread;

	public MySurfaceView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A Java thread cannot be started twice, so each new surface gets a new one.
		surfaceViewThread = new SurfaceViewThread(this);
		surfaceViewThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// surfaceChanged always follows surfaceCreated, so the thread exists here. A new size
		// needs a redraw even without doAlwaysDraw.
		surfaceViewThread.setUpdateRequiredTrue();
	}

	/**
	 * Waits for the thread to end, as the surface must not be drawn on once this returns.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceViewThread.stopThread();

		try
		{
			surfaceViewThread.join();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
