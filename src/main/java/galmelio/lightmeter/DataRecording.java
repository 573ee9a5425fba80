/*
 * Holds one recording session (its light values and its start and stop times) and turns the values
 * into the text and CSV strings that DataExport writes. The constructor takes the maximum record
 * time from SharedPref: either the custom time, with a sampling period derived from the chosen
 * value count, or the two-minute default. startRecording and stopRecording switch MainActivity's
 * recording flag and chart state, and values arrive through addValueToArray in between. Both
 * string builders check DataExport.CANCEL_SAVING before each value and post progress to the export
 * dialog through runOnUiThread.
 */
package galmelio.lightmeter;

import galmelio.handy.stuff.Stuff;
import galmelio.lightmeter.layout.DrawableChart;

import java.util.ArrayList;
import java.util.HashMap;

public class DataRecording {
    /**
     * 120000 ms, i.e. two minutes.
     */
    public static long DEFAULT_REC_TIME=120000;
    public static int MAX_CUSTOM_VALUES_NO = 100;
    /**
     * Maps setting indexes 0 to 8 to maximum value counts from 10 to 1000. It is static and filled
     * the first time a DataRecording is built.
     */
    public static HashMap<Integer,Integer> HM_MAX_REC_VALUES;
    public long startTime;
    public long stopTime;
    public long customTimePeriodMs;
    /**
     * The constructor assigns this in both branches, so the initial 10000 never survives.
     */
    public long currentMaxRecordTime=10000;
    public ArrayList<LightValue> allLightValues = new ArrayList<LightValue>();


    public DataRecording() {
        if (HM_MAX_REC_VALUES==null)
            createHashMap();
        if (SharedPref.DO_CUSTOM_RECORDING){
            currentMaxRecordTime=SharedPref.CUSTOM_RECORD_TIME_IN_MSEC;
            MAX_CUSTOM_VALUES_NO=HM_MAX_REC_VALUES.get( MySettings.getKeyFromValue(HM_MAX_REC_VALUES,SharedPref.CUSTOM_RECORD_MAX_VALUES));
            // The count minus one is the number of gaps between values. Example: 60000 ms with 25
            // values gives 60000 / 24 = 2500 ms. Every count in the map is at least 10, so the
            // divisor is at least 9.
            customTimePeriodMs=currentMaxRecordTime/(MAX_CUSTOM_VALUES_NO-1);
        }else
            currentMaxRecordTime=DEFAULT_REC_TIME;
    }



    /**
     * startTime is set before the next update times, since both are offsets from it. After
     * resetAllVals, the current value, if any, is restamped with startTime before it is handed on.
     */
    public void startRecording(MainActivity mainActivity) {
        startTime = System.currentTimeMillis();
        mainActivity.isRecording = true;
        mainActivity.valueReceiver.nextTimeValueUpdate = startTime + ValueReceiver.getTimeStepValues();
        mainActivity.valueReceiver.nextTimeValueUpdateForChart = startTime + ValueReceiver.getTimeStepValuesForChart();
        mainActivity.resetAllVals();
        if (mainActivity.valueAct != null) {
            mainActivity.valueAct.time = startTime;
            mainActivity.afterReceivingNewVal();
        }
        mainActivity.mainView.manageButtonsState();
    }

    /**
     * The stop time comes from the caller rather than the clock; the same instant freezes the
     * chart and later closes the average in createStringForTextFile.
     */
    public void stopRecording(MainActivity mainActivity, long stopTime) {
        this.stopTime = stopTime;
        mainActivity.isRecording = false;
        mainActivity.mainView.drawableChart.startFreezing(stopTime);
        DrawableChart.WAS_RECORDING_JUST_STOPPED = true;
        mainActivity.mainView.manageButtonsState();
    }

    public void addValueToArray(LightValue lightValue) {
        // A value with the same time as the last stored one is dropped. While the list holds at
        // most one value the check is skipped, so a repeated time can still enter as the second
        // entry.
        if (allLightValues.size() <= 1 || lightValue.time != allLightValues.get(allLightValues.size() - 1).time)
            allLightValues.add(lightValue);
    }

    public void displayArray() {
        if (isDataAvailable()){
        }
    }

    public boolean isDataAvailable(){
        return allLightValues != null && allLightValues.size() > 0;
    }

    /**
     * Builds a header (unit and date, first and last times, minimum, maximum, time-weighted
     * average) followed by numbered value lines, the last without a trailing newline. With an
     * empty list the header still appears, with zeros. Returns an empty string on cancel.
     */
    public String createStringForTextFile() {
        StringBuilder exportString = new StringBuilder();

        StringBuilder sbTextValues = new StringBuilder();
        float min=0, max=0, ave = 0;
        long firstValTime=0;
        float prevValue = -1;
        int valCount=1;
        if (allLightValues.size()>0) {
            for (int i = 0; i < allLightValues.size(); i++) {
                if (DataExport.CANCEL_SAVING)
                    return "";

                updateDiaExSaveVals();

                LightValue value = allLightValues.get(i);
                float valueFloat = value.getValue();
                if (i < allLightValues.size() - 1)
                    sbTextValues.append("-" + valCount + "- " + LightValue.getValueString(valueFloat, -1, true) + " " + getCurrentShortUnit() + " - " + MainActivity.INSTANCE.getString(R.string.export_text_time) + ": " + TimeAndDate.getTime(value.time, TimeAndDate.TIME_WITH_MILISECONDS) + " " + TimeAndDate.getDate(value.time) + "\n");
                else
                    sbTextValues.append("-" + valCount + "- " + LightValue.getValueString(valueFloat, -1, true) + " " + getCurrentShortUnit() + " - " + MainActivity.INSTANCE.getString(R.string.export_text_time) + ": " + TimeAndDate.getTime(value.time, TimeAndDate.TIME_WITH_MILISECONDS) + " " + TimeAndDate.getDate(value.time));

                valCount++;

                if (i == 0) {
                    firstValTime = value.time;
                    min = valueFloat;
                    max = valueFloat;
                } else {
                    if (valueFloat > max)
                        max = valueFloat;
                    if (valueFloat < min)
                        min = valueFloat;
                    if (stopTime > firstValTime && allLightValues.get(i) != null) {
                        // time-weighted share of the previous value
                        long helpLastTimePoint = allLightValues.get(i - 1).time;
                        // Example: 10 at t=0, 20 at t=1000 and stopTime 2000. This step adds 10 *
                        // 1000 / 2000 = 5, and the tail step below adds 20 * 1000 / 2000 = 10,
                        // giving an average of 15.
                        ave += Stuff.round(prevValue, 1) * (value.time - helpLastTimePoint) / (stopTime - firstValTime);
                    }
                }
                prevValue = valueFloat;
            }
        }
        // The last value's share runs from its own time up to stopTime. The guard keeps the
        // divisor positive.
        if (allLightValues.size() > 0 && stopTime > firstValTime) {
            float value = prevValue;
            value = Stuff.round(value, 1);
            ave += value * (stopTime - allLightValues.get(allLightValues.size() - 1).time) / (stopTime - firstValTime);
        }

        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_header) + " " + getCurrentUnit() + ", " + TimeAndDate.getDate(startTime) + " +\n");
        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_firstValAt) + " " + TimeAndDate.getTime(firstValTime, TimeAndDate.TIME_WITH_MILISECONDS) + " +\n");
        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_LastValAt)  + " " + TimeAndDate.getTime(stopTime, TimeAndDate.TIME_WITH_MILISECONDS) + " +\n");
        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_minVal) + " " + LightValue.getValueString(min, -1, true) + " " + getCurrentUnit() + " +\n");
        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_maxVal) + " " + LightValue.getValueString(max, -1, true) + " " + getCurrentUnit() + " +\n");
        exportString.append("+ " + MainActivity.INSTANCE.getString(R.string.export_text_aveVal) + " " + LightValue.getValueString(ave, -1, true) + " " + getCurrentUnit() + " +\n");
        exportString.append(sbTextValues.toString());

        return exportString.toString();
    }

    /**
     * Semicolon-separated: a header row, then one row per value with counter from 1, value, time,
     * date and raw millisecond time. An empty list still gives the header row; a cancel gives an
     * empty string.
     */
    public String createStringForCsvFile() {
        String sepCol = ";";
        StringBuilder exportString = new StringBuilder();

        exportString.append(MainActivity.INSTANCE.getString(R.string.export_csv_counter) + sepCol + MainActivity.INSTANCE.getString(R.string.export_csv_value) + "[" + getCurrentShortUnit() + "]" + sepCol + MainActivity.INSTANCE.getString(R.string.export_csv_time) + "\n");

        for (int i = 0; i < allLightValues.size(); i++) {
            if (DataExport.CANCEL_SAVING)
                return "";

            updateDiaExSaveVals();

            LightValue value = allLightValues.get(i);
            if (i < allLightValues.size() - 1)
                exportString.append((i + 1) + sepCol + LightValue.getValueString(value.getValue(), -1, true) + sepCol + TimeAndDate.getTime(value.time, TimeAndDate.TIME_WITH_MILISECONDS) + sepCol + TimeAndDate.getDate(value.time) + sepCol + value.time + "\n");
            else
                exportString.append((i + 1) + sepCol + LightValue.getValueString(value.getValue(), -1, true) + sepCol + TimeAndDate.getTime(value.time, TimeAndDate.TIME_WITH_MILISECONDS) + sepCol + TimeAndDate.getDate(value.time) + sepCol + value.time);
        }

        return exportString.toString();
    }

    /**
     * The counter is increased on the calling thread, while the dialog refresh is queued on the UI
     * thread and skipped when no dialog exists.
     */
    private void updateDiaExSaveVals() {
        DataExport.COUNTER_SAVED_VALS++;
        MainActivity.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.INSTANCE.diaExportSavingFile != null) {
                    MainActivity.INSTANCE.diaExportSavingFile.updateSavingStateState();
                    MainActivity.INSTANCE.diaExportSavingFile.updateTextSavedVals();
                }
            }
        });
    }

    public String getCurrentUnit() {
        return SharedPref.IS_LUX ? (MainActivity.INSTANCE.getString(R.string.unit_lux)) : MainActivity.INSTANCE.getString(R.string.unit_fc);
    }

    public String getCurrentShortUnit() {
        return SharedPref.IS_LUX ? ("lx") : "fc";
    }


    /**
     * Index-to-count table used by the constructor's custom-recording branch.
     */
    public static void createHashMap(){
        HM_MAX_REC_VALUES=new HashMap<Integer,Integer>();
        HM_MAX_REC_VALUES.put(0,10);
        HM_MAX_REC_VALUES.put(1,25);
        HM_MAX_REC_VALUES.put(2,50);
        HM_MAX_REC_VALUES.put(3,75);
        HM_MAX_REC_VALUES.put(4,100);
        HM_MAX_REC_VALUES.put(5,250);
        HM_MAX_REC_VALUES.put(6,500);
        HM_MAX_REC_VALUES.put(7,750);
        HM_MAX_REC_VALUES.put(8,1000);
    }

}
