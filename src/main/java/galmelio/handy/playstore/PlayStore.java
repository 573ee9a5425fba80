/*
 * Opens a store page through an ACTION_VIEW intent. goToRateApp and goToDeveloperPage build the
 * paths, and openStore tries the market scheme first. It falls back to the store's web address
 * only when no activity handles the market intent.
 */
package galmelio.handy.playstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store's pages: the store app where one is installed, else its web address.
 */
public class PlayStore
{
	/**
	 * Public and not final, so a caller can change which publisher goToDeveloperPage searches for.
	 */
	public static String DEVELOPER_NAME = "galmelio";

	public static void goToRateApp(Activity activity, String packageName)
	{
		openStore(activity, "details?id=" + packageName, "apps/details?id=" + packageName);
	}

	public static void goToDeveloperPage(Activity activity)
	{
		openStore(activity, "search?q=pub:" + DEVELOPER_NAME, "search?q=pub:" + DEVELOPER_NAME);
	}

	private static void openStore(Activity activity, String marketPath, String webPath)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
		}
		catch(ActivityNotFoundException e)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + webPath)));
		}
	}
}
