/*
 * Drives MainActivity with start and restart from the base class and reads the dialogs that
 * Robolectric recorded as shown. The consent tests count MyConsentDialog shows across restarts and
 * answer with a button. They tell whether the ad strip was asked for by whether the meter's base
 * is laid out again. The rate tests restart the activity or call ManageRateApp directly. The store
 * tests read the next started intent, with activity checks on or off.
 */
package galmelio.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import galmelio.handy.rateapp.ManageRateApp;
import galmelio.spaceadcbbad.MyOfflineAdEngine;
import galmelio.userconsentcbb.MyConsentDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAdEngine;
import rennetec.ads.SpaceAds;
import rennetec.ads.admob.AdmobEngine;
import rennetec.ads.rennetec.RennetecAdEngine;

/**
 * The consent dialog, the ad strip that follows its answer, the rate prompt and the store links.
 */
public class ConsentAdRateTest extends LightmeterTestBase
{
	/**
	 * Counts the consent dialogs among all the dialogs shown so far in this test, closed ones
	 * included, so a restart raises the count only when the dialog comes again.
	 */
	private int consentDialogsShown()
	{
		int count = 0;
		for(Dialog dialog : ShadowDialog.getShownDialogs())
			if(dialog instanceof MyConsentDialog)
				count++;
		return count;
	}

	private void answerConsent(int button)
	{
		// The consent dialog must be the latest one shown. Idling the main looper runs the work
		// that the click posted before the dialog is checked as closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyConsentDialog);
		dialog.findViewById(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/** The ad strip's answer lays the meter out again; base is 0 until that happens. */
	private boolean adAskedForOnResume()
	{
		// Clearing base first means a positive value can only come from a layout after this
		// resume.
		main.mainView.base = 0;
		controller.pause().resume();
		idle();
		return main.mainView.base > 0;
	}

	@Test
	public void theFirstStartAsksForConsentAndAgreeingIsKept()
	{
		start();
		MyConsentDialog dialog = (MyConsentDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog.isDialogActive);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linlay_cd_buttonsMustAccept).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.linlay_cd_buttonOk).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.txt_cd_euText).getVisibility());

		dialog.findViewById(R.id.txt_cd_policy_link).performClick();
		// The policy link opens its own text as a view intent.
		assertEquals("https://example.com/privacy-policy", nextStarted().getDataString());

		answerConsent(R.id.button_cd_agree);
		assertFalse(dialog.isDialogActive);
		// Agreeing ended the first run, so the restart shows no new consent dialog and the count
		// stays at one.
		restart();
		assertEquals(1, consentDialogsShown());
	}

	@Test
	public void anEuUserWhoHasNotAcceptedIsAskedAgainAndGetsNoAdUntilAgreeing()
	{
		TelephonyManager telephony = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM country in the EU list makes checkIfEuCountry true, so the EU text shows and no ad
		// may be shown before the user agrees.
		shadowOf(telephony).setSimCountryIso("de");
		start();
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.txt_cd_euText).getVisibility());
		answerConsent(R.id.button_cd_disagree);
		assertFalse(adAskedForOnResume());
		assertEquals(2, consentDialogsShown()); // asked again on coming back
		final boolean[] adAsked = {false};
		// The listener flags any ad request that fails; closing the settings below must not make
		// one.
		SpaceAds.instance.setAdListener(new SpaceAds.SpaceAdListener()
		{
			public void onSuccess(SpaceAd ad) {}
			public void onFail(SpaceAd ad, boolean failedTotally) { adAsked[0] = true; }
		});
		touch(main.mainView.btnSettings);
		main.findViewById(R.id.set_btn_done).performClick();
		assertFalse(adAsked[0]); // nor on closing the settings

		restart();
		assertEquals(3, consentDialogsShown());
		// base is cleared before agreeing, so its growth shows that the agree click itself asked
		// for an ad through showTheAdNow.
		main.mainView.base = 0;
		answerConsent(R.id.button_cd_agree);
		assertTrue(main.mainView.base > 0); // the ad was asked for at once
		assertTrue(adAskedForOnResume());
	}

	@Test
	public void adEnginesAreRegisteredOnceInOrderAndTheFailedAdRelaysTheMeter()
	{
		start();
		// The second start on the same activity must not register the engines again: three in all,
		// with the offline engine first.
		controller.pause().stop().restart().start();
		List<SpaceAdEngine> engines = SpaceAds.instance.config.getEngines();
		assertEquals(3, engines.size());
		assertTrue(engines.get(0) instanceof MyOfflineAdEngine);
		assertTrue(engines.get(1) instanceof RennetecAdEngine);
		assertTrue(engines.get(2) instanceof AdmobEngine);
		assertTrue(adAskedForOnResume());
	}

	private Dialog rateDialogOrNull()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The rate dialog is told apart from other dialogs by its never-ask checkbox.
		return (dialog != null) && dialog.isShowing() && (dialog.findViewById(R.id.checkBox_diaRate_neverAskAgain) != null) ? dialog : null;
	}

	@Test
	public void theTenthLaunchAsksForARatingAndGoingToTheStoreEndsTheAsking()
	{
		start();
		answerConsent(R.id.button_cd_agree);
		// The first start counts as launch one, and launches two to nine must not prompt; the
		// tenth restart is expected to.
		for(int launch = 2; launch < 10; launch++)
		{
			restart();
			assertNull("launch " + launch, rateDialogOrNull());
		}
		restart();
		Dialog rate = rateDialogOrNull();
		rate.findViewById(R.id.button_diaRate_goToPlayStore).performClick();
		assertFalse(rate.isShowing());
		// The tap stored never-ask before opening the market scheme, so the next restart shows no
		// prompt.
		assertEquals("market://details?id=galmelio.lightmeter", nextStarted().getDataString());

		restart();
		assertNull(rateDialogOrNull());
	}

	@Test
	public void cancellingAsksAgainAfterAsManyLaunchesUnlessNeverAskAgainIsTicked()
	{
		start();
		// Round zero cancels with the box unticked, which resets the count so that as many
		// launches prompt again. Round one ticks never ask again, and round two finds no dialog.
		for(int round = 0; round < 3; round++)
		{
			for(int launch = 0; launch < 10; launch++)
			{
				assertNull(rateDialogOrNull());
				// Each step checks before it counts, as a launch does, so the call after the loop
				// is the one expected to prompt.
				ManageRateApp.manageRateDialog(main, MainActivity.PACKAGENAME, 10, true, false);
				ManageRateApp.countOnCreatForRateDialog(main);
			}
			ManageRateApp.manageRateDialog(main, MainActivity.PACKAGENAME, 10, true, false);
			Dialog rate = rateDialogOrNull();
			if(round == 2)
			{
				assertNull(rate); // never asked again
				return;
			}
			CheckBox neverAsk = (CheckBox)rate.findViewById(R.id.checkBox_diaRate_neverAskAgain);
			assertFalse(neverAsk.isChecked());
			if(round == 1)
				neverAsk.performClick();
			rate.findViewById(R.id.button_diaRate_cancel).performClick();
			assertFalse(rate.isShowing());
		}
	}

	@Test
	public void theStoreLinksOpenTheStoreOrItsWebPagesWhereNoStoreAppIsThere()
	{
		start();
		touch(main.mainView.btnSettings);
		main.findViewById(R.id.set_btn_rate).performClick();
		assertEquals("market://details?id=galmelio.lightmeter", nextStarted().getDataString());

		// With activity checks on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves. The market intent fails and PlayStore falls back to the web intent,
		// which the browser entry registered here resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:galmelio"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		main.findViewById(R.id.set_btn_moreApps).performClick();
		assertEquals(web.getData(), nextStarted().getData());
		// Only the web intent was started; the failed market intent left nothing behind.
		assertNull(nextStarted());
	}
}
