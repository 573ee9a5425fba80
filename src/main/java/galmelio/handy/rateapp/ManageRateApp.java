package galmelio.handy.rateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import galmelio.handy.playstore.PlayStore;
import galmelio.handycollection.R;

/**
 * Counts the app's launches and asks for a rating once a number of launches is reached, until
 * the user went to the store or ticked "never ask again".
 */
public class ManageRateApp
{
	private static final String PREFS = "rateApp";
	private static final String KEY_LAUNCHES = "launches";
	private static final String KEY_NEVER_ASK = "neverAsk";

	/**
	 * One dialog is shared by all calls, so a call made while it still shows adds no second one.
	 */
	private static Dialog dialog;

	public static void countOnCreatForRateDialog(Activity activity)
	{
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Every call adds one. The count only goes back to 0 when the dialog is cancelled with the
		// box unticked.
		prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).commit();
	}

	/**
	 * Shows the rate dialog once launchesUntilPrompt launches are counted. showNeverAskAgain shows
	 * the "never ask again" checkbox and neverAskAgainChecked is its first state.
	 */
	public static void manageRateDialog(final Activity activity, final String packageName, int launchesUntilPrompt,
			boolean showNeverAskAgain, boolean neverAskAgainChecked)
	{
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		// Returns without asking if: the user chose never to be asked, fewer launches are counted
		// than needed, this class's dialog is still up, or the activity is finishing.
		if(prefs.getBoolean(KEY_NEVER_ASK, false) || (prefs.getInt(KEY_LAUNCHES, 0) < launchesUntilPrompt)
				|| ((dialog != null) && dialog.isShowing()) || activity.isFinishing())
			return;

		dialog = new Dialog(activity);
		// The layout shows the title as its header.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate);

		final CheckBox chbxNeverAsk = (CheckBox)dialog.findViewById(R.id.checkBox_diaRate_neverAskAgain);
		chbxNeverAsk.setVisibility(showNeverAskAgain ? View.VISIBLE : View.GONE);
		chbxNeverAsk.setChecked(neverAskAgainChecked);

		((Button)dialog.findViewById(R.id.button_diaRate_goToPlayStore)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Going to the store ends the asking for good, whether or not the box is ticked.
				prefs.edit().putBoolean(KEY_NEVER_ASK, true).commit();
				dialog.dismiss();
				PlayStore.goToRateApp(activity, packageName);
			}
		});

		((Button)dialog.findViewById(R.id.button_diaRate_cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unticked, the counting starts again, so it asks after as many launches more.
				if(chbxNeverAsk.isChecked())
					prefs.edit().putBoolean(KEY_NEVER_ASK, true).commit();
				else
					prefs.edit().putInt(KEY_LAUNCHES, 0).commit();

				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
