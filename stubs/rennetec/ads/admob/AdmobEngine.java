// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads.admob;

import rennetec.ads.SpaceAdEngine;

public class AdmobEngine extends SpaceAdEngine
{
	/**
	 * The ad unit is not asked for ads here.
	 */
	public AdmobEngine(String adUnitId)
	{
	}
}
