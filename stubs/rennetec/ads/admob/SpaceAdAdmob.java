// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads.admob;

public class SpaceAdAdmob
{
	public static boolean useSmartBanner;
}
