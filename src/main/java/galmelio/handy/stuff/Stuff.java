package galmelio.handy.stuff;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers shared by the apps.
 */
public class Stuff
{
	/**
	 * Rounds half up to the given number of decimals, for example round(1.245f, 2) gives 1.25.
	 * A value that is not a number (NaN or infinite) throws NumberFormatException.
	 */
	public static float round(float value, long decimals)
	{
		// Going through Float.toString rounds the printed decimal, 1.245, not the float's exact
		// binary value.
		return new BigDecimal(Float.toString(value)).setScale((int)decimals, RoundingMode.HALF_UP).floatValue();
	}
}
