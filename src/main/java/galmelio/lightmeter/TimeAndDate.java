/*
 * Formats epoch-millisecond timestamps as a date or a clock time, and formats a duration in
 * milliseconds as minutes and seconds, adding hours only when nonzero. Each formatting call first
 * sets a shared static Date, then formats it with a shared SimpleDateFormat. These objects are
 * reused across all callers, so calls made from separate threads at the same time would share
 * them.
 */
package galmelio.lightmeter;

import java.text.SimpleDateFormat;
import java.util.Date;

//======================================================================================================================
public class TimeAndDate {
   // ------------------------------------------------------------------------------------------------------------------
	private static Date dt1 = new Date();
	private static SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Selector values for getTime's timeFormat. Any other value, including TIME_WITHOUT_SECONDS,
	 * yields HH:mm.
	 */
	public static int TIME_WITHOUT_SECONDS = 0;
	public static int TIME_WITHOUT_SECONDS_FOR_FILE = 1;
	public static int TIME_WITH_SECONDS = 2;
	public static int TIME_WITH_MILISECONDS = 3;
	
	private static Date dt2 = new Date();
	private static SimpleDateFormat df2HmsS = new SimpleDateFormat("HH:mm:ss.SSS");
	private static SimpleDateFormat df2Hms = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat df2HmMinus = new SimpleDateFormat("HH-mm");
	private static SimpleDateFormat df2HmColon = new SimpleDateFormat("HH:mm");

   // ------------------------------------------------------------------------------------------------------------------
	public static String getDate(long lTime) {
		dt1.setTime(lTime);
		return df1.format(dt1);
	}
   // ------------------------------------------------------------------------------------------------------------------
	public static String getTime(long lTime, int timeFormat) {
		String time;
      if (timeFormat == TIME_WITH_MILISECONDS) {
			dt2.setTime(lTime);
			time = df2HmsS.format(dt2);
		} else if (timeFormat == TIME_WITH_SECONDS) {
			dt2.setTime(lTime);
			time = df2Hms.format(dt2);
		} else if (timeFormat ==  TIME_WITHOUT_SECONDS_FOR_FILE){
			dt2.setTime(lTime);
			time = df2HmMinus.format(dt2);
		} else {
			dt2.setTime(lTime);
			time = df2HmColon.format(dt2);
		}
		return time;
	}
   // ------------------------------------------------------------------------------------------------------------------
	public static String getTimeAsString(long time) {
      // Treats time as a duration, not a clock time. For 3725000 ms: 3725 s gives seconds 3725 %
      // 60 = 5, then 62.08 min gives minutes 2, then 1.03 h gives hours 1, so the result is
      // "1:02:05". For 125000 ms the result is "02:05". The arithmetic is done in float.
      float timeInSec = time / 1000.0f;

      int seconds = (int) (timeInSec % 60);
      
      timeInSec /= 60;
      int minutes = (int) (timeInSec % 60);
      
      timeInSec /= 60;
      int hours = (int) (timeInSec);

      String s = "";
      if (hours > 0) {
         s += hours + ":";
      }
      s += String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

      return s;
	}
   // ------------------------------------------------------------------------------------------------------------------
}//class
//======================================================================================================================
