/*
 * Checks that MySurfaceView runs a SurfaceViewThread while its surface exists. Creating the
 * surface starts the thread, which locks the holder's canvas, lets onDraw paint it and posts it.
 * Destroying the surface stops the thread, so no more draws follow even with doAlwaysDraw set.
 * RedSurfaceView swaps in a fake holder whose canvas paints an 8 × 8 bitmap.
 */
package galmelio.mylibsurfaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySurfaceViewTest
{
	/** A surface whose canvas draws on a bitmap, with a view that paints it red. */
	static class RedSurfaceView extends MySurfaceView
	{
		final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		/**
		 * These are set on the drawing thread and read by the test thread, hence volatile.
		 */
		volatile Canvas posted;
		volatile int draws;
		private ShadowSurfaceView.FakeSurfaceHolder holder;

		RedSurfaceView()
		{
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public SurfaceHolder getHolder()
		{
			// The holder and its one canvas are made once, so every lockCanvas returns the same
			// object and the test can compare it with the posted one.
			if(holder == null)
				holder = new ShadowSurfaceView.FakeSurfaceHolder()
				{
					Canvas canvas;

					@Override
					public Canvas lockCanvas()
					{
						if(canvas == null)
							canvas = new Canvas(bitmap);
						return canvas;
					}

					@Override
					public void unlockCanvasAndPost(Canvas canvas)
					{
						posted = canvas;
					}
				};
			return holder;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.RED);
			draws++;
		}
	}

	private static boolean aThreadRuns()
	{
		for(Thread thread : Thread.getAllStackTraces().keySet())
			if(thread instanceof SurfaceViewThread && thread.isAlive())
				return true;
		return false;
	}

	@Test
	public void theThreadDrawsWhatIsAskedForWhileTheSurfaceExists() throws Exception
	{
		RedSurfaceView view = new RedSurfaceView();
		view.surfaceCreated(view.getHolder());
		assertTrue(aThreadRuns());
		view.surfaceChanged(view.getHolder(), 0, 8, 8);
		// Waits up to 500 × 10 ms = 5 s for the first post.
		for(int wait = 0; (view.posted == null) && (wait < 500); wait++)
			Thread.sleep(10);

		assertSame(view.getHolder().lockCanvas(), view.posted);
		assertEquals(Color.RED, view.bitmap.getPixel(4, 4));
		view.surfaceDestroyed(view.getHolder());
		assertFalse(aThreadRuns());
		int draws = view.draws;
		view.doAlwaysDraw = true;
		Thread.sleep(30);
		assertEquals(draws, view.draws);
	}
}
