/*
 * Holds the app's settings as public static fields that other classes read and write directly, and
 * copies them to and from the private preferences file "prefs". loadSharedPreferences fills the
 * stored fields from the file, using a fixed default for each key that was never written.
 * saveSharedPreferences writes those same fields back under the same keys. Until load runs, the
 * fields hold Java's zero, false and 0.0 values, and changes to them survive a restart only after
 * save runs.
 */
package galmelio.lightmeter;

import android.content.Context;
import android.content.SharedPreferences;

//======================================================================================================================
public class SharedPref {
   // ------------------------------------------------------------------------------------------------------------------
   public static int SENSOR_SENSITIVITY;
   /**
    * Defaults to 190 when no value is stored.
    */
   public static int COLOR;
   public static float CAL_FACTOR;

   /**
    * Both read as -1 when the file has no stored value.
    */
   public static float MAX_LUX, MIN_LUX;
   /**
    * Both default to 1.0 when absent.
    */
   public static float CAL_MEASURED, CAL_REFERENCE;
   
   /**
    * Defaults to 60000 ms, one minute.
    */
   public static long CUSTOM_RECORD_TIME_IN_MSEC;
   public static int CUSTOM_RECORD_MAX_VALUES;
   
   /**
    * Defaults to 5000 ms.
    */
   public static long MAX_CHART_TIME_IN_MSEC;

   public static boolean IS_KEEPSCREENON;
   public static boolean IS_SHOWSTATUSBAR;
   public static boolean IS_LUX;
   public static boolean IS_PORTRAIT;
   public static boolean SHOW_MAX_CHART;
   public static boolean SHOW_MIN_CHART;
   public static boolean SHOW_AVE_CHART;
   public static boolean SHOW_CHART_RECORD;
   public static boolean SHOW_CHART_STANDARD;
   
   public static boolean DO_CALIBRATE;
   
   /**
    * In ValueReceiver, true switches to averaged updates. While recording, it also replaces the
    * sensitivity step with the recording's own period.
    */
   public static boolean DO_CUSTOM_RECORDING;

   public static boolean EXPORT_AS_TEXT;
   public static boolean EXPORT_DO_SAVE;


   // -------------------------------------------------------------------------------------------------------------------
   public static void loadSharedPreferences(Context context) {
      // Mode 0 is Context.MODE_PRIVATE. The file name and every key here must match
      // saveSharedPreferences exactly, or a saved value is never read back and its default is used
      // instead.
      SharedPreferences settings = context.getSharedPreferences("prefs", 0);
      
      IS_KEEPSCREENON = settings.getBoolean("screenOn", true);
      IS_SHOWSTATUSBAR = settings.getBoolean("statusBar", false);
      IS_LUX = settings.getBoolean("lux", true);
      
      COLOR = settings.getInt("color", 190);
      
      // Defaults to 0, which ValueReceiver treats as the per-sample mode and uses as a key into
      // its table of steps 0 to 8.
      SENSOR_SENSITIVITY = settings.getInt("sensorSens", 0);
      CAL_FACTOR = settings.getFloat("calFac", 1.0f);
      
      CAL_MEASURED = settings.getFloat("calMeas", 1.0f);
      CAL_REFERENCE = settings.getFloat("calRef", 1.0f);
      
      MAX_LUX = settings.getFloat("max", -1);
      MIN_LUX = settings.getFloat("min", -1);
      
      CUSTOM_RECORD_TIME_IN_MSEC = settings.getLong("maxRecordTime", 60000);
      CUSTOM_RECORD_MAX_VALUES = settings.getInt("maxRecordValues", 100);
      
      MAX_CHART_TIME_IN_MSEC = settings.getLong("maxChartTime", 5000);
      
      DO_CUSTOM_RECORDING = settings.getBoolean("recCust", false);
      SHOW_MAX_CHART = settings.getBoolean("maxChart", true);
      SHOW_MIN_CHART = settings.getBoolean("minChart", true);
      SHOW_AVE_CHART = settings.getBoolean("aveChart", false);
      
      SHOW_CHART_RECORD = settings.getBoolean("chartRecord", false);
      SHOW_CHART_STANDARD = settings.getBoolean("chartStandard", true);
      
      DO_CALIBRATE = settings.getBoolean("doCal", false);
      
      EXPORT_AS_TEXT = settings.getBoolean("exAsText", true);
      EXPORT_DO_SAVE = settings.getBoolean("exDoSave", true);
   }

   // -------------------------------------------------------------------------------------------------------------------
   public static void saveSharedPreferences(Context context) {
      SharedPreferences settings = context.getSharedPreferences("prefs", 0);
      SharedPreferences.Editor editor = settings.edit();
      
      // Each put uses the same key as the matching get in loadSharedPreferences, and nothing is
      // stored until the commit below.
      editor.putBoolean("screenOn", IS_KEEPSCREENON);
      editor.putBoolean("statusBar", IS_SHOWSTATUSBAR);
      editor.putBoolean("lux", IS_LUX);
      
      editor.putInt("color", COLOR);
      
      editor.putInt("sensorSens", SENSOR_SENSITIVITY);
      editor.putFloat("calFac", CAL_FACTOR);
      
      editor.putFloat("calMeas", CAL_MEASURED);
      editor.putFloat("calRef", CAL_REFERENCE);
      
      editor.putFloat("max", MAX_LUX);
      editor.putFloat("min", MIN_LUX);
      
      editor.putLong("maxRecordTime", CUSTOM_RECORD_TIME_IN_MSEC);
      editor.putInt("maxRecordValues", CUSTOM_RECORD_MAX_VALUES);
      
      editor.putLong("maxChartTime", MAX_CHART_TIME_IN_MSEC);
      
      editor.putBoolean("recCust", DO_CUSTOM_RECORDING);
      editor.putBoolean("maxChart", SHOW_MAX_CHART);
      editor.putBoolean("minChart", SHOW_MIN_CHART);
      editor.putBoolean("aveChart", SHOW_AVE_CHART);
      
      editor.putBoolean("chartRecord", SHOW_CHART_RECORD);
      editor.putBoolean("chartStandard", SHOW_CHART_STANDARD);
      
      editor.putBoolean("doCal", DO_CALIBRATE);
      
      editor.putBoolean("exAsText", EXPORT_AS_TEXT);
      editor.putBoolean("exDoSave", EXPORT_DO_SAVE);

      // commit writes synchronously, blocking the calling thread until done, and returns whether
      // it succeeded; that result is not checked here.
      editor.commit();
   }

} // class

//======================================================================================================================
