/*
 * Stores one sensor reading in lux with its timestamp and formats readings for display and export.
 * getValue applies the optional calibration factor and then the foot-candle conversion, both taken
 * from SharedPref. getValueString picks a decimal count from the unit and the size of the value,
 * then uses one of the shared DecimalFormat patterns.
 */
package galmelio.lightmeter;

import galmelio.handy.stuff.Stuff;

import java.text.DecimalFormat;

public class LightValue {
    public long time;
    public float valueLUX;
    /**
     * The entry at index n shows exactly n decimals, for n from 0 to 10, with grouping separators
     * from the default locale.
     */
    public static DecimalFormat[] allDc={new DecimalFormat("#,##0"),new DecimalFormat("#,##0.0"),new DecimalFormat("#,##0.00"),new DecimalFormat("#,##0.000"),new DecimalFormat("#,##0.0000"),
            new DecimalFormat("#,##0.00000"),new DecimalFormat("#,##0.000000"),new DecimalFormat("#,##0.0000000"),new DecimalFormat("#,##0.00000000"),new DecimalFormat("#,##0.000000000"),
            new DecimalFormat("#,##0.0000000000")
    };

    public LightValue(float sensorValueinLUX, long updateTime) {
        valueLUX=sensorValueinLUX;
        time=updateTime;
    }

    public void update(float sensorValueinLUX, long updateTime) {
        valueLUX=sensorValueinLUX;
        time=updateTime;
    }


    public float getSensorValue(){
        return valueLUX;
    }

    public float getValue() {
        return getValueInSelUnit(getCalVal(valueLUX));
    }

    private static float getCalVal(float val){
        if (SharedPref.DO_CALIBRATE)
            val=val*SharedPref.CAL_FACTOR;
        return val;
    }

    public static float getValueInSelUnit(float val){
        if (!SharedPref.IS_LUX)
            val=val*MainActivity.FC_FACTOR;
        return val;
    }

    /**
     * Reverses getValueInSelUnit, turning a value shown in the selected unit back into lux.
     */
    public static float getValueInLux(float val){
        if (!SharedPref.IS_LUX)
            val=val/MainActivity.FC_FACTOR;
        return val;
    }

    public String getValueString() {
        return SharedPref.IS_LUX ? getValueString(getValue(), 0, false) : getValueString(getValue(), 1, false);
    }

    /**
     * dc of -1 means 0 decimals in lux and 1 in foot-candles; values of 1000 or more lose one
     * decimal, and addOneExtraDc adds one back. Example: lux, 12.34, -1, true gives dc 1 and
     * "12.3". Foot-candles, 1500, -1, true gives 1, then 0, then 1.
     */
    public static String getValueString(float val, int dc, boolean addOneExtraDc){
        if (dc==-1)
            dc=SharedPref.IS_LUX ? 0 : 1;

        if (val>=1000 && dc>0){
            dc--;
        }
        if (addOneExtraDc){
            dc++;
        }
        if (dc!=0) {
            String dcFormat = "";
            for (int i = 0; i < dc - 1; i++) {
                dcFormat.concat("0");
            }
            return allDc[dc].format(Stuff.round(val,dc));
        }else
            return allDc[0].format( Math.round(val));
    }


}
