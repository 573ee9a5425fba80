/*
 * Takes each light sample and routes it either straight to MainActivity or into a buffer. Once per
 * time step, that buffer is reduced to a time-weighted average stored in main.valueAct. A second
 * buffer feeds the chart the same way, using a step of chart time span divided by chart width,
 * while no recording runs. manageValues(LightValue) buffers a sample, then calls
 * manageValues(long), which decides whether a step has elapsed. The instance methods are
 * synchronized, while the scratch fields and the step table are static.
 */
package galmelio.lightmeter;

import galmelio.lightmeter.layout.DrawableChart;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueReceiver {
	/**
	 * Zero means not yet scheduled. The first manageValues call sets it to the current time, so
	 * the first step fires immediately.
	 */
	public  long nextTimeValueUpdate;
	public  long nextTimeValueUpdateForChart;
	private long time0, time100;
	private long time0Chart, time100Chart;
	private ArrayList<LightValue> allCollectedValues = new ArrayList<LightValue>();
	private ArrayList<LightValue> allCollectedValuesForChart = new ArrayList<LightValue>();
	/**
	 * Pending samples for the next window. After each window it holds one seed sample, the last
	 * value re-stamped at the window end, so the next average counts that value until the next
	 * sample arrives.
	 */
	public  ArrayList<LightValue> lightValueCollector = new ArrayList<LightValue>();
	public  ArrayList<LightValue> lightValueCollectorForChart = new ArrayList<LightValue>();
	private static int lastIndex = 0;
	private static float f, fLast, factor, factorLast;
	public long sleepTime;
	private static long threadSleep, timeStep;
	private MainActivity main;
	/**
	 * Maps SENSOR_SENSITIVITY 0 to 8 to a step in ms. The constructor builds it when still null,
	 * and getTimeStepValues reads it.
	 */
	public static HashMap<Integer, Long> HM_THREAD_SLEEP;
 // ========================================================================================
	public ValueReceiver(MainActivity main) {
		this.main = main;
		if (HM_THREAD_SLEEP == null) {
			createHashMap();
		}
	}
 // ========================================================================================
	public synchronized void manageValues(LightValue newLightValue) {
		if (SharedPref.SENSOR_SENSITIVITY == 0 && !main.isRecording && !SharedPref.DO_CUSTOM_RECORDING) {
			// mode with update each 20ms
      	main.valueAct = newLightValue;
      	main.afterReceivingNewVal();
      } else {
      	// other modes --> saving values for average calculation
      	lightValueCollector.add(newLightValue);
      }
      if(!main.isRecording){
      	// all modes -> fresh values for chart  
      	lightValueCollectorForChart.add(newLightValue);
      }
		manageValues(newLightValue.time);
	}
 // ========================================================================================
	public synchronized void manageValues(long now) {
		
		// on the first call, initialize the update times
		if (nextTimeValueUpdate == 0) {
			nextTimeValueUpdate = now;
		}
		if (nextTimeValueUpdateForChart == 0) {
			nextTimeValueUpdateForChart = now;
		}
    
      // Runs only in the buffered modes, the exact opposite of the direct-mode test in
      // manageValues(LightValue).
      if (now >= nextTimeValueUpdate && (SharedPref.SENSOR_SENSITIVITY != 0 || main.isRecording || SharedPref.DO_CUSTOM_RECORDING)) {
	      // check if there is anything to be updated in the value display
      	if (lightValueCollector != null && lightValueCollector.size() > 0) {
	         //we have received new sensor values
	         allCollectedValues.clear();
				allCollectedValues = (ArrayList<LightValue>) lightValueCollector.clone();
				time0 = time100;
	         time100 = now;
	         lightValueCollector.clear();
	         lightValueCollector.add(new LightValue(allCollectedValues.get(allCollectedValues.size()-1).getSensorValue(), time100));
	         // Example: a window from 1000 to 1500 with seed 10 at 1000, 20 at 1200 and 30 at 1400
	         // holds 10 for 200 ms, 20 for 200 ms and 30 for 100 ms. The average is (2000 + 4000 +
	         // 3000) / 500 = 18.
	         LightValue lv = getAveValue(allCollectedValues, time0, time100);
	         if (lv != null) {
	            main.valueAct = lv;
	            main.afterReceivingNewVal();
	         }
	         
	         // The schedule advances from its previous value, not from now. After a long gap,
	         // several following calls each fire a step until the schedule catches up.
	         nextTimeValueUpdate += getTimeStepValues();
	      }
      }
       
      // Chart updates pause while recording and while DrawableChart.WAS_RECORDING_JUST_STOPPED is
      // set.
      if(now>=nextTimeValueUpdateForChart && !main.isRecording && !DrawableChart.WAS_RECORDING_JUST_STOPPED){
      	// check if there is anything to be updated in the chart
          if(lightValueCollectorForChart != null && lightValueCollectorForChart.size() > 0){
              //we have received new sensor values
              allCollectedValuesForChart.clear();
              allCollectedValuesForChart = (ArrayList<LightValue>) lightValueCollectorForChart.clone();
              time0Chart = time100Chart;
              time100Chart = now;
              lightValueCollectorForChart.clear();
              lightValueCollectorForChart.add(new LightValue(allCollectedValuesForChart.get(
                 allCollectedValuesForChart.size() - 1).getSensorValue(),time100Chart));
              LightValue lvc = getAveValue(allCollectedValuesForChart, time0Chart, time100Chart);
              if (lvc != null) {
                  main.valueActForChart = lvc;
                  main.afterReceivingNewChartVal(false);
              }
             
              // Until the chart has a width, the schedule is not advanced, which also keeps
              // getTimeStepValuesForChart from dividing by zero. Each call in the meantime
              // averages again.
              if (main.mainView.drawableChart != null && main.mainView.drawableChart.getBounds().width() > 0) {
                 nextTimeValueUpdateForChart += getTimeStepValuesForChart();
              }
          }
      }
   }
 // =======================================================================
	public static long getTimeStepValues() {
		// SENSOR_SENSITIVITY must be one of the keys 0 to 8, since a missing key gives null, which
		// cannot be unboxed to long.
		threadSleep = HM_THREAD_SLEEP.get(SharedPref.SENSOR_SENSITIVITY);
		// While a custom recording runs, the recording's own period replaces the table step.
		if (SharedPref.DO_CUSTOM_RECORDING && MainActivity.INSTANCE.isRecording) {
			threadSleep = MainActivity.INSTANCE.dataRecording.customTimePeriodMs;
		}
		return threadSleep;
	}
 // =======================================================================
	public static long getTimeStepValuesForChart() {
		// Integer division gives milliseconds per chart pixel, truncated: a 5000 ms span over 300
		// pixels gives 16.
		timeStep = DrawableChart.getCurrentMaxChartTime() / MainActivity.INSTANCE.mainView.drawableChart.getBounds().width();
      return timeStep;
	}
 // ========================================================================================
	public void resetCollectors() {
		lightValueCollector.clear();
		// Zero window ends make the next average start at its first sample's time. The update
		// schedules are left unchanged.
		time100 = 0;
		lightValueCollectorForChart.clear();
		time100Chart = 0;
	}
 // ========================================================================================
	private static LightValue getAveValue(ArrayList<LightValue> allVals, long time0, long time100) {
		LightValue value;
      float sum = 0;
      if (allVals != null && allVals.size() > 0) {
      	if (time0 == 0) {
      		time0 = allVals.get(0).time;
      	}
         long timeDiff = time100 - time0;
         if (timeDiff != 0) {
            for (int i = 0; i < allVals.size(); i++) {
               sum += calcAverageValue(allVals, allVals.get(i), i, timeDiff, time0, time100);
            }
            // -444 marks the contribution of the last value up to time100
            sum += calcAverageValue(allVals, allVals.get(allVals.size()-1), -444, timeDiff, time0, time100);
         } else {
            // A zero-length window cannot be weighted, so the last value is used as is.
            sum = allVals.get(allVals.size()-1).getSensorValue();
         }
         value = new LightValue(sum, allVals.get(allVals.size()-1).time);
      } else {
         value = null;
      }
      return value;
   }
 // ========================================================================================
   private static float calcAverageValue(ArrayList<LightValue> allVals, LightValue lv, int i, long timeDiff, long time0, long time100) {
      float fLast;
      if(i == -444){
      	// we have the last value
      	factorLast = (float)(time100 - lv.time)/(float)timeDiff;
         ValueReceiver.fLast = lv.getSensorValue() * factorLast;
         fLast = ValueReceiver.fLast;
         return fLast;
      }else if (timeDiff > 0 && lv != null) {
         // Each value adds the previous one, held until this one came. Index 0 contributes
         // nothing, because its interval lies in the previous window and was counted there
         // through the carried-over value.
         lastIndex = i-1;
         if (lastIndex < 0) {
            fLast = 0;
         } else if (allVals.get(lastIndex) != null && allVals.get(lastIndex).time <= allVals.get(i).time) {
            factor = (float)(lv.time - allVals.get(lastIndex).time)/(float)timeDiff;
            f = allVals.get(lastIndex).getSensorValue() * factor;
            fLast = f;
          } else {
          	fLast = 0;
          }
      } else {
      	fLast = 0;
      }
      return fLast;
   }
 // ========================================================================================
 public static void createHashMap()
 {
 	HM_THREAD_SLEEP = new HashMap<>();
 	
 	HM_THREAD_SLEEP.put(0, 20L);
    HM_THREAD_SLEEP.put(1, 100L);
    HM_THREAD_SLEEP.put(2, 250L);
    
    HM_THREAD_SLEEP.put(3, 500L);
    HM_THREAD_SLEEP.put(4, 1000L);
    HM_THREAD_SLEEP.put(5, 2000L);
    HM_THREAD_SLEEP.put(6, 3000L);
    HM_THREAD_SLEEP.put(7, 4000L);
    HM_THREAD_SLEEP.put(8, 5000L);
 }
}
