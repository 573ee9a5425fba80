// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads.rennetec;

import rennetec.ads.SpaceAdEngine;

public class RennetecAdEngine extends SpaceAdEngine
{
}
