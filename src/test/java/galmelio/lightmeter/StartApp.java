/*
 * Runs the whole app once on Robolectric with a simulated light sensor. Each lux value from the
 * comma-separated "lux" system property (120 by default) is sent to the sensor listeners, the
 * window is drawn into a bitmap, and the value the meter shows is printed. The last drawing is
 * saved as target/screen.png, and native graphics mode makes the drawing produce real pixels.
 */
package galmelio.lightmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app on Robolectric, which stands in for the phone and its light sensor:
 * mvn -B test -Dtest=StartApp -Dlux=120,800,35000
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// The sensor is added before the activity is set up, so it is there when the activity's
		// lifecycle runs.
		SensorManager sensorManager = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensorManager).addSensor(light);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);

		for(String lux : System.getProperty("lux", "120").split(","))
		{
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
					.setValues(new float[] {Float.parseFloat(lux)}).setTimestamp(System.nanoTime()).build());
			screen.draw(new Canvas(bitmap));
			System.out.println("The meter shows " + main.valueAct.getValueString() + " " + (SharedPref.IS_LUX ? "LUX" : "FC"));
		}

		try(FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
