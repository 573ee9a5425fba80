// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads;

/**
 * An ad that an engine delivered; the stand-in never delivers one.
 */
public class SpaceAd
{
}
