// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads;

/**
 * An ad source; SpaceAds asks its engines in the order of their priorities.
 */
public abstract class SpaceAdEngine
{
	public int priority;
}
