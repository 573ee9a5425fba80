package galmelio.lightmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import galmelio.lightmeter.layout.MyButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts MainActivity as a user does, with Robolectric's light sensor standing in for the phone's,
 * and drives it through the sensor, touches on the main view and the clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LightmeterTestBase
{
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;
	protected Sensor light;
	/** What the last draw() wrote on the screen. */
	protected List<String> drawnTexts = new ArrayList<>();

	/** The app's settings file, to set before a start. */
	static SharedPreferences.Editor prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
	}

	protected SensorManager sensorManager()
	{
		return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	protected MainActivity start()
	{
		// The sensor is added once per test and reused by restarts. startWithoutSensor never adds
		// one.
		if(light == null)
		{
			light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
			shadowOf(sensorManager()).addSensor(light);
		}
		return startWithoutSensor();
	}

	protected MainActivity startWithoutSensor()
	{
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		draw(); // the first frame lays the meter out
		return main;
	}

	/** Stops the running activity and starts it again, as a user who leaves and comes back. */
	protected MainActivity restart()
	{
		// Destroyed first, so the next start creates a fresh MainActivity with the same stored
		// settings.
		controller.pause().stop().destroy();
		return startWithoutSensor();
	}

	@After
	public void finishActivity()
	{
		// Only the latest activity is still running after restarts. One already destroyed is not
		// destroyed twice.
		if((controller != null) && !main.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected void light(float lux)
	{
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
				.setValues(new float[] {lux}).setTimestamp(System.nanoTime()).build());
	}

	protected void advance(long ms)
	{
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	protected void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, or null. */
	protected Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Draws the main view as the screen does and keeps the texts that it wrote. */
	protected void draw()
	{
		drawnTexts.clear();
		// Needs a laid-out view: createBitmap throws for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(main.mainView.getWidth(), main.mainView.getHeight(), Bitmap.Config.ARGB_8888);
		main.mainView.draw(new Canvas(bitmap)
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Text is recorded instead of painted, so the assertions can read what was
				// written.
				drawnTexts.add(text);
			}

			@Override
			public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint)
			{
				drawnTexts.add(text);
			}
		});
	}

	/** A finger down and up in the middle of the button. */
	protected void touch(MyButton button)
	{
		float x = button.bounds.centerX();
		float y = button.bounds.centerY();
		// Down and up at the same point and time make a tap.
		main.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
