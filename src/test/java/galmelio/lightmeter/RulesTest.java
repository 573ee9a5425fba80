/*
 * Checks the meter's core rules on an activity started through LightmeterTestBase: step averages
 * in ValueReceiver weighted by how long each reading held, LightValue's formatting and lux to
 * foot-candle conversion, DataRecording's text and CSV export, and the chart ring buffer in
 * MainActivity. The tests set static SharedPref fields directly, and the formatting test sets
 * DO_CALIBRATE back to false at its end.
 */
package galmelio.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that the meter rests on: averaging, number formats, the recording's export and average,
 * and the chart's ring buffer.
 */
public class RulesTest extends LightmeterTestBase
{
	@Test
	public void eachStepShowsTheAverageOfItsReadingsWeightedByHowLongEachHeld()
	{
		start();
		SharedPref.SENSOR_SENSITIVITY = 1; // 100 ms
		ValueReceiver receiver = main.valueReceiver;
		// Clearing the collectors and setting the next update time to 0 gives a known start, so
		// the first reading, at time 1000, is already due and shows at once.
		receiver.resetCollectors();
		receiver.nextTimeValueUpdate = 0;

		receiver.manageValues(new LightValue(100, 1000));
		assertEquals(100, main.valueAct.getSensorValue(), 0); // the first reading shows at once
		receiver.manageValues(new LightValue(200, 1020));
		receiver.manageValues(1050);
		assertEquals(100, main.valueAct.getSensorValue(), 0); // within the step
		receiver.manageValues(1100);
		// The step from 1000 to 1100 held 100 for 20 ms and 200 for 80 ms, so it shows 100 × 0.2 +
		// 200 × 0.8 = 180.
		assertEquals(100 * 0.2f + 200 * 0.8f, main.valueAct.getSensorValue(), 0.01);
		receiver.manageValues(1200);
		assertEquals(200, main.valueAct.getSensorValue(), 0.01); // carried over the whole step
	}

	@Test
	public void valuesAreFormattedByUnitSizeAndCalibration()
	{
		SharedPref.IS_LUX = true;
		SharedPref.DO_CALIBRATE = false;
		assertEquals("1,235", LightValue.getValueString(1234.6f, -1, false));
		assertEquals("1,234.6", LightValue.getValueString(1234.56f, 2, false)); // one decimal less from 1000
		assertEquals("17.5", LightValue.getValueString(17.46f, -1, true));

		SharedPref.IS_LUX = false;
		// With IS_LUX false the value is shown in foot-candles: 120 lux / 10.764 ≈ 11.15.
		assertEquals("11.15", LightValue.getValueString(new LightValue(120, 0).getValue(), -1, true));
		SharedPref.DO_CALIBRATE = true;
		SharedPref.CAL_FACTOR = 2;
		// The factor is applied first: 120 × 2 = 240 lux, and 240 / 10.764 ≈ 22.3 fc.
		assertEquals("22.3", new LightValue(120, 0).getValueString()); // calibrated, then in fc
		assertEquals(120, LightValue.getValueInLux(LightValue.getValueInSelUnit(120)), 0.01); // min and max are kept in lux
		SharedPref.DO_CALIBRATE = false;
	}

	private DataRecording recording(long stopTime, float... luxEverySecond)
	{
		DataRecording recording = new DataRecording();
		for(int i = 0; i < luxEverySecond.length; i++)
			recording.addValueToArray(new LightValue(luxEverySecond[i], 100000 + i * 1000));
		recording.stopTime = stopTime;
		return recording;
	}

	@Test
	public void theExportTextHoldsMinMaxAndTheAverageWeightedUntilTheStop()
	{
		start();
		// Each value is weighted until the next value or the stop: 10 holds 1 s (100000 to 101000)
		// and 20 holds 3 s (101000 to 104000), so (10 + 60) / 4 = 17.5.
		String text = recording(104000, 10, 20).createStringForTextFile();
		assertTrue(text, text.contains("+ Minimum 10.0 Lux (lx) +\n+ Maximum 20.0 Lux (lx) +\n+ Average 17.5 Lux (lx) +\n-1- 10.0 lx"));

		text = recording(100000, 10, 20).createStringForTextFile(); // stopped at the first value
		assertTrue(text, text.contains("+ Average 0.0 Lux (lx) +"));

		String csv = recording(104000, 10, 20).createStringForCsvFile();
		String[] rows = csv.split("\n");
		assertEquals("No.;Value[lx];Time", rows[0]);
		assertTrue(rows[2], rows[2].startsWith("2;20.0;") && rows[2].endsWith(";101000"));
	}

	@Test
	public void theChartRingWrapsOverOldValuesAndGrowsInOrderOverVisibleOnes()
	{
		start();
		long now = System.currentTimeMillis();
		main.allLightValuesForChart = null;
		for(int i = 0; i < 150; i++)
			main.manageChartArrayIndex(new LightValue(i, now - 600000 + i));
		assertEquals(100, main.allLightValuesForChart.length);
		assertEquals(149, main.allLightValuesForChart[main.latestChartFilledIndex].valueLUX, 0);
		assertEquals(50, main.allLightValuesForChart[main.currentChartArrayIndex].valueLUX, 0); // the oldest is next

		main.allLightValuesForChart = null;
		for(int i = 0; i < 100; i++)
			main.manageChartArrayIndex(new LightValue(i, now));
		// With current times every value stays visible, so the array grows to 200 instead of
		// overwriting, and its non-null slots still hold 0 to 99 in order.
		assertEquals(200, main.allLightValuesForChart.length);
		int expected = 0;
		for(LightValue value : main.allLightValuesForChart)
			if(value != null)
				assertEquals(expected++, value.valueLUX, 0);
		assertEquals(100, expected);
		assertEquals(99, main.allLightValuesForChart[main.latestChartFilledIndex].valueLUX, 0);
	}
}
