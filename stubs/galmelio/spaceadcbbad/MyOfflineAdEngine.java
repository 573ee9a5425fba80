// Stand-in for the offline ad engine of the ad library, which no registry serves: it shows no ads.
package galmelio.spaceadcbbad;

import rennetec.ads.SpaceAdEngine;

public class MyOfflineAdEngine extends SpaceAdEngine
{
	public static int FONT_COLOR;

	public static void setFontColor(int color)
	{
		FONT_COLOR = color;
	}
}
