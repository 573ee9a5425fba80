package galmelio.userconsent;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Keeps the user's answer to the privacy and ads question and decides whether ads may be shown:
 * a user in the EU or EEA must have accepted first.
 */
public abstract class ConsentManager
{
	private static final String PREFS = "userConsent";
	private static final String KEY_FIRST_RUN = "firstRun";
	private static final String KEY_POLICY_ACCEPTED = "policyAccepted";

	/**
	 * Upper-case ISO country codes of the EU members plus Iceland, Liechtenstein and Norway.
	 * checkIfEuCountry upper-cases its code before the lookup.
	 */
	private static final HashSet<String> EU_EEA_COUNTRIES = new HashSet<>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
			"MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

	public Context context;
	private SharedPreferences prefs;

	public boolean showAsInfo;
	public boolean showPolicy;
	public boolean showHint;
	private boolean showDialogAtStartIfNoEuUser;

	public ConsentManager(Context context)
	{
		this.context = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Called once the user agreed, so that an ad can be shown at once.
	 */
	public abstract void showTheAdNow();

	/**
	 * showAsInfo shows the dialog as information with an OK button instead of asking; showPolicy
	 * and showHint show the policy and the hint, each with its link.
	 */
	public void prepareConsentDialogStuff(boolean showAsInfo, boolean showPolicy, boolean showHint)
	{
		this.showAsInfo = showAsInfo;
		this.showPolicy = showPolicy;
		this.showHint = showHint;
	}

	public void setShowDialogAtStartIfNoEuUser(boolean showDialogAtStartIfNoEuUser)
	{
		this.showDialogAtStartIfNoEuUser = showDialogAtStartIfNoEuUser;
	}

	/**
	 * The country comes from the SIM, else from the network, else from the phone's locale.
	 */
	public boolean checkIfEuCountry()
	{
		String country = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm != null)
		{
			country = tm.getSimCountryIso();

			if((country == null) || country.isEmpty())
				country = tm.getNetworkCountryIso();
		}

		if((country == null) || country.isEmpty())
			country = context.getResources().getConfiguration().getLocales().get(0).getCountry();

		// Locale.ROOT keeps the upper-casing the same under every device language.
		return EU_EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
	}

	/**
	 * True until the user answered the dialog; a user outside the EU and EEA only gets it at the
	 * first run when setShowDialogAtStartIfNoEuUser asked for it.
	 */
	public boolean getIsFirstRun()
	{
		// Short-circuits, so the country is only looked up while the flag is still true and no
		// start dialog was asked for.
		return prefs.getBoolean(KEY_FIRST_RUN, true) && (showDialogAtStartIfNoEuUser || checkIfEuCountry());
	}

	public boolean getIsPolicyAccepted()
	{
		return prefs.getBoolean(KEY_POLICY_ACCEPTED, false);
	}

	/**
	 * Keeps the answer and ends the first run.
	 */
	public void setPolicyAccepted(boolean accepted)
	{
		// One commit writes both keys, so any answer, refusal included, ends the first run.
		prefs.edit().putBoolean(KEY_POLICY_ACCEPTED, accepted).putBoolean(KEY_FIRST_RUN, false).commit();
	}

	public boolean checkIfAdMayBeShown()
	{
		// Outside the EU and EEA, ads may show without any answer. Inside, they show only after
		// agreeing.
		return !checkIfEuCountry() || getIsPolicyAccepted();
	}
}
