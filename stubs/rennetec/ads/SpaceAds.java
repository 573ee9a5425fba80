// Stand-in for the ad library, which no registry serves: this copy shows no ads.
package rennetec.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the registered engines in priority order and tells the listener about each ad request.
 * Here no engine has an ad, so every request fails totally.
 */
public class SpaceAds
{
	public static SpaceAds instance;

	public Config config = new Config();
	private SpaceAdListener listener;

	public interface SpaceAdListener
	{
		void onSuccess(SpaceAd ad);

		void onFail(SpaceAd ad, boolean failedTotally);
	}

	public static class Config
	{
		private List<SpaceAdEngine> engines = new ArrayList<>();

		/**
		 * Without ads there is nothing to credit to the publisher.
		 */
		public void setPublisher(String publisher)
		{
		}

		public List<SpaceAdEngine> getEngines()
		{
			return engines;
		}

		public void registerEngine(SpaceAdEngine engine, int priority)
		{
			engine.priority = priority;
			engines.add(engine);
		}

		/**
		 * Lower priorities are asked first.
		 */
		public void applyAdOrder()
		{
			Collections.sort(engines, new Comparator<SpaceAdEngine>()
			{
				@Override
				public int compare(SpaceAdEngine a, SpaceAdEngine b)
				{
					return Integer.compare(a.priority, b.priority);
				}
			});
		}
	}

	/**
	 * The instance is kept over repeated calls, with its engines; the flag (test ads) has no use
	 * without ads.
	 */
	public static void init(Context context, boolean testAds)
	{
		if(instance == null)
			instance = new SpaceAds();
	}

	public void setAdListener(SpaceAdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * No engine here has an ad for the container, so the listener hears of a total failure.
	 */
	public void displayAd(int containerId)
	{
		if(listener != null)
			listener.onFail(null, true);
	}

	public void displayAd(int containerId, boolean reload)
	{
		displayAd(containerId);
	}

	/**
	 * Ends the requests: the listener hears of none until a new one is set.
	 */
	public void dispose()
	{
		listener = null;
	}
}
