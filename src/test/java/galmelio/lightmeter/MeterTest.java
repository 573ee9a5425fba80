/*
 * Each test may preset the prefs file, starts MainActivity with the sensor from the base class and
 * feeds lux readings through light. It then checks the texts that draw recorded, fields of the
 * activity and the static SharedPref values. Several tests sleep in real time, because reading
 * steps and chart points follow the clock.
 */
package galmelio.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What the meter does on the main screen: start, live reading, no sensor, chart, pause, reset and
 * what is kept over a restart.
 */
public class MeterTest extends LightmeterTestBase
{
	@Test
	public void startCreatesTheLayoutDrawsTheMeterAndListensToTheSensor()
	{
		// Set before start, so the value read at startup lands in SharedPref.COLOR.
		prefs().putInt("color", 77).commit();
		start();

		assertTrue(main.layoutWasCreated);
		// The main view must be added under rellay_main.
		assertSame(main.rellay_main, main.mainView.getParent());
		assertTrue(shadowOf(sensorManager()).hasListener(main.sensorEventListenerLight));
		assertEquals(77, SharedPref.COLOR);
		draw();
		assertTrue(drawnTexts.contains("LUX"));
		assertTrue(drawnTexts.contains("Settings"));
	}

	@Test
	public void readingsShowInLuxWithMinAndMax()
	{
		start();
		light(120);
		draw();
		assertTrue(drawnTexts.containsAll(Arrays.asList("LUX", "120", "Min 120", "Max 120")));

		light(80);
		light(300);
		draw();
		assertTrue(drawnTexts.containsAll(Arrays.asList("300", "Min 80", "Max 300")));
	}

	@Test
	public void readingsShowInFootCandlesWithOneDecimal()
	{
		prefs().putBoolean("lux", false).commit();
		start();
		light(120);
		draw();
		// 120 lx divided by about 10.764 lx per foot-candle is 11.15, which is shown with one
		// decimal as 11.1.
		assertTrue(drawnTexts.containsAll(Arrays.asList("FC", "11.1", "Min 11.1", "Max 11.1")));
	}

	@Test
	public void aHigherSensitivityShowsTheTimeWeightedAverageOfItsStep() throws Exception
	{
		prefs().putInt("sensorSens", 3).commit(); // shown as 4: a step of 500 ms
		start();
		light(100);
		Thread.sleep(100);
		light(200);
		draw();
		assertEquals("100", main.valueAct.getValueString()); // the step has not ended yet

		Thread.sleep(450);
		draw();
		float shown = main.valueAct.getSensorValue();
		assertTrue("100 held for 100 ms, then 200: " + shown, shown > 100 && shown < 200);
		assertTrue(drawnTexts.contains(main.valueAct.getValueString()));
	}

	@Test
	public void withoutALightSensorTheNoSensorTextShowsAndPlayRecordAndExportAreDisabled()
	{
		prefs().putBoolean("chartRecord", true).commit();
		startWithoutSensor();
		draw();

		// Only startWithoutSensor skips registering the light sensor. The base class adds the
		// sensor once per test, so a later restart still has it.
		assertFalse(main.isSensorAvailable);
		assertTrue(drawnTexts.contains("No light sensor available"));
		assertFalse(main.mainView.btnPlay.isEnabled);
		assertFalse(main.mainView.btnRecord.isEnabled);
		assertFalse(main.mainView.btnExport.isEnabled);
	}

	/** Two readings far enough apart to enter the chart as two points. */
	private void twoChartReadings() throws Exception
	{
		// The 40 ms sleeps put the two readings in separate chart steps, which the tests read back
		// by slot.
		light(100);
		draw();
		Thread.sleep(40);
		light(300);
		Thread.sleep(40);
		draw();
	}

	private float largestChartValue()
	{
		float max = 0;
		// Empty chart slots are null and are skipped.
		for(LightValue value : main.allLightValuesForChart)
			if(value != null)
				max = Math.max(max, value.getValue());
		return max;
	}

	@Test
	public void theExtendedChartPlotsTheReadingsWithMinMaxAndAverage() throws Exception
	{
		prefs().putBoolean("chartStandard", false).putBoolean("aveChart", true).commit();
		start();
		twoChartReadings();

		// The first slot holds the first reading, and the newest filled slot holds the largest
		// value.
		assertEquals(100, main.allLightValuesForChart[0].getValue(), 0);
		float max = largestChartValue();
		assertTrue(max > 100);
		assertEquals(max, main.allLightValuesForChart[main.latestChartFilledIndex].getValue(), 0);
		String lines = drawnTexts.stream().filter(t -> t.contains(" Ave ")).findFirst().get();
		// The max text is built with LightValue.getValueString, so the check follows the app's own
		// number formatting.
		assertTrue(lines, lines.startsWith(" Min 100  Max " + LightValue.getValueString(max, -1, false) + "  Ave "));
		assertTrue(drawnTexts.contains("-5 s"));
	}

	@Test
	public void thePlayButtonFreezesTheChartAndResumesIt() throws Exception
	{
		prefs().putBoolean("chartStandard", false).commit();
		start();
		twoChartReadings();
		assertTrue(main.mainView.btnPlay.isVisible);

		touch(main.mainView.btnPlay);
		draw(); // the freeze starts in this frame, and the next shows it
		draw();
		assertTrue(main.mainView.drawableChart.doFreeze);
		assertTrue(drawnTexts.contains("paused"));
		// The array reference is kept so that assertSame can prove no new array was taken while
		// frozen.
		LightValue[] frozen = main.mainView.drawableChart.lightValues;

		Thread.sleep(40);
		light(700);
		Thread.sleep(40);
		draw();
		assertSame(frozen, main.mainView.drawableChart.lightValues);

		touch(main.mainView.btnPlay);
		draw();
		assertFalse(main.mainView.drawableChart.doFreeze);
		assertFalse(drawnTexts.contains("paused"));
		// assertNotEquals on arrays compares references, so this checks that a new array was taken
		// after resuming.
		assertNotEquals(frozen, main.mainView.drawableChart.lightValues);

		restart(); // paused before any reading, so the first chart drawn is frozen
		touch(main.mainView.btnPlay);
		light(100);
		Thread.sleep(40);
		light(300);
		Thread.sleep(40);
		draw();
		assertTrue(main.mainView.drawableChart.doFreeze);
	}

	@Test
	public void theResetButtonClearsMinMaxAndChartAndStartsFromTheCurrentReading() throws Exception
	{
		start();
		twoChartReadings();
		// The 250 reading comes after the chart readings, so the reset has to start min, max and
		// the chart from it.
		light(250);

		touch(main.mainView.btnReset);
		draw();
		assertEquals(250, SharedPref.MIN_LUX, 0);
		assertEquals(250, SharedPref.MAX_LUX, 0);
		assertTrue(drawnTexts.containsAll(Arrays.asList("Min 250", "Max 250")));
		// The chart array may be null after a reset; when it exists, every filled slot must hold
		// 250.
		if(main.allLightValuesForChart != null)
			for(LightValue value : main.allLightValuesForChart)
				assertTrue(value == null || value.getSensorValue() == 250);
	}

	@Test
	public void settingsAreSavedOnStopAndLoadedOnStartWhileMinAndMaxAreClearedOnExit()
	{
		start();
		// With default settings the window keeps the screen on and is full screen.
		assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		light(150);
		// These are changed in memory only, so the stop below must be what writes them to the
		// file.
		SharedPref.CAL_FACTOR = 1.5f;
		SharedPref.EXPORT_AS_TEXT = false;
		SharedPref.IS_KEEPSCREENON = false;
		SharedPref.IS_SHOWSTATUSBAR = true;

		controller.pause().stop();
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// The stop writes the 150 reading as max.
		assertEquals(150, stored.getFloat("max", 0), 0);

		restart();
		// -1 stands for no reading yet: the stored max is not loaded back into MAX_LUX on start.
		assertEquals(-1, SharedPref.MAX_LUX, 0);
		assertEquals(-1, SharedPref.MIN_LUX, 0);
		assertEquals(1.5f, SharedPref.CAL_FACTOR, 0);
		assertFalse(SharedPref.EXPORT_AS_TEXT);
		// IS_KEEPSCREENON false and IS_SHOWSTATUSBAR true were saved and applied on the new start,
		// so both flags are gone.
		assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
	}

	private boolean hasFlag(int flag)
	{
		// Checks the bit in the window's attribute flags.
		return (main.getWindow().getAttributes().flags & flag) != 0;
	}
}
