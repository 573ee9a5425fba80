/*
 * Drives the settings panel, its calibrate and info dialogs, and the options menu through view
 * clicks, seek bar moves and key events on the started activity. It then checks the static
 * SharedPref fields, the "prefs" shared preferences and what the main view draws. The small
 * helpers find views by id on the activity or on a dialog. The first test also rebuilds the
 * activity to show that saved settings are read back at start.
 */
package galmelio.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import galmelio.userconsentcbb.MyConsentDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, the calibrate and info dialogs that it opens, and the options menu.
 */
public class SettingsTest extends LightmeterTestBase
{
	private void click(int id)
	{
		main.findViewById(id).performClick();
	}

	private void seek(int id, int progress)
	{
		((SeekBar)main.findViewById(id)).setProgress(progress);
	}

	private void pressBack()
	{
		// Activity's default back handling starts tracking on the key-down and acts on the key-up,
		// so both events are sent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void changedSettingsAreAppliedByDoneAndBackAndReadAtTheNextStart()
	{
		start();
		touch(main.mainView.btnSettings);
		assertTrue(main.isOpenSettings);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rellay_settings).getVisibility());
		// Running the queued work lets the panel lay out, so the widths compared next are measured
		// ones.
		idle();
		ViewGroup settingsContainer = (ViewGroup)main.findViewById(R.id.rellay_settings);
		assertEquals(settingsContainer.getWidth(), settingsContainer.getChildAt(0).getWidth());

		click(R.id.set_radio_unit_fc);
		seek(R.id.set_seekbar_chart_time, 2);
		seek(R.id.set_seek_sens, 3);
		click(R.id.set_checkBox_chart_showRecord);
		click(R.id.set_chbx_keepScreenOn);
		click(R.id.set_chbx_showStatusBar);
		click(R.id.set_checkBox_chart_extendedView);
		click(R.id.set_radio_rec_customTime);
		((EditText)main.findViewById(R.id.set_editText_record_maxTime)).setText("3");
		seek(R.id.set_seekbar_rec_maxValues, 0);
		// Done applies all the changes at once. The checks below show that seek position 2 gives
		// 10000 ms of chart time, a custom time of 3 gives 3 × 60000 = 180000 ms, and max-values
		// position 0 gives 10.
		click(R.id.set_btn_done);

		assertFalse(main.isOpenSettings);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rellay_settings).getVisibility());
		assertFalse(SharedPref.IS_LUX);
		assertEquals(10000, SharedPref.MAX_CHART_TIME_IN_MSEC);
		assertEquals(3, SharedPref.SENSOR_SENSITIVITY);
		assertTrue(main.mainView.btnRecord.isVisible);
		assertFalse(SharedPref.SHOW_CHART_STANDARD);
		assertTrue(main.mainView.btnPlay.isVisible);
		assertTrue(SharedPref.DO_CUSTOM_RECORDING);
		assertEquals(180000, SharedPref.CUSTOM_RECORD_TIME_IN_MSEC);
		assertEquals(10, SharedPref.CUSTOM_RECORD_MAX_VALUES);
		int flags = main.getWindow().getAttributes().flags;
		// After both window checkboxes were clicked, neither keep-screen-on nor fullscreen stays
		// set on the window.
		assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
		light(120);
		draw();
		assertTrue(drawnTexts.contains("FC"));

		touch(main.mainView.btnSettings);
		seek(R.id.set_seek_color, 300);
		// Back saves the changes as Done does, and it also shows the "Settings saved" toast.
		pressBack();
		assertFalse(main.isOpenSettings);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertEquals(300, SharedPref.COLOR);
		assertEquals(0xFFFF00FF, main.mainView.colorMain);

		SharedPreferences stored = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		assertEquals(300, stored.getInt("color", 0));
		// The statics are set to other values and the activity is rebuilt, so the checks below
		// pass only if start reads them from the stored preferences.
		controller.pause().stop().destroy();
		SharedPref.COLOR = 0;
		SharedPref.IS_LUX = true;
		startWithoutSensor();
		assertEquals(300, SharedPref.COLOR);
		assertFalse(SharedPref.IS_LUX);
		assertEquals(10000, SharedPref.MAX_CHART_TIME_IN_MSEC);
		assertEquals(3, SharedPref.SENSOR_SENSITIVITY);
		assertTrue(SharedPref.SHOW_CHART_RECORD);
	}

	private void type(Dialog dialog, int id, String text)
	{
		EditText edit = (EditText)dialog.findViewById(id);
		// Focus goes to the field before its text changes, as when a user types into it.
		edit.requestFocus();
		edit.setText(text);
	}

	private String text(Dialog dialog, int id)
	{
		return ((EditText)dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void calibrateComputesFactorAndReferenceRejectsBadFieldsAndOkStoresWhileCancelRestores()
	{
		start();
		touch(main.mainView.btnSettings);
		click(R.id.set_btn_diaCalibrate);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.button_diaCal_ok);
		View warning = dialog.findViewById(R.id.textViewWarning);

		type(dialog, R.id.diaCal_editText_measuredVal, "400");
		type(dialog, R.id.diaCal_editText_referenceVal, "500");
		// Reference 500 over measured 400 gives the factor 1.25.
		assertEquals("1.25", text(dialog, R.id.diaCal_editText_factor));
		type(dialog, R.id.diaCal_editText_factor, "1.5");
		// Typing a factor works the other way: 400 × 1.5 = 600.0 for the reference.
		assertEquals("600.0", text(dialog, R.id.diaCal_editText_referenceVal));

		// A non-number and a too large value each disable OK, show the warning and color the
		// field.
		for(String bad : new String[] {"abc", "1000000"})
		{
			type(dialog, R.id.diaCal_editText_measuredVal, bad);
			assertFalse(bad, ok.isEnabled());
			assertEquals(bad, View.VISIBLE, warning.getVisibility());
			assertEquals(bad, 0xFFCC5555, ((EditText)dialog.findViewById(R.id.diaCal_editText_measuredVal)).getCurrentTextColor());
		}
		type(dialog, R.id.diaCal_editText_measuredVal, "400");
		assertTrue(ok.isEnabled());
		assertEquals(View.GONE, warning.getVisibility());
		// OK closes the dialog and stores the factor and reference both in SharedPref and under
		// "calFac" in the stored preferences.
		ok.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1.5f, SharedPref.CAL_FACTOR, 0);
		assertEquals(600f, SharedPref.CAL_REFERENCE, 0);
		assertEquals(1.5f, main.getSharedPreferences("prefs", Context.MODE_PRIVATE).getFloat("calFac", 0), 0);

		click(R.id.set_btn_diaCalibrate);
		dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.diaCal_editText_factor, "3");
		dialog.findViewById(R.id.button_diaCal_cancel).performClick();
		assertEquals(1.5f, SharedPref.CAL_FACTOR, 0);

		CheckBox calibrate = (CheckBox)main.findViewById(R.id.set_checkBox_calibrate);
		assertEquals("Calibrate, factor 1.5", calibrate.getText().toString());
		// Clicking the box turns calibration on; with factor 1.5, a reading of 400 then draws as
		// 600.
		calibrate.performClick();
		click(R.id.set_btn_done);
		light(400);
		draw();
		assertTrue(drawnTexts.contains("600"));
	}

	@Test
	public void eachInfoDialogOpensFromItsSettingsButtonAndClosesWithOk()
	{
		start();
		touch(main.mainView.btnSettings);
		int[][] buttonAndOk = {{R.id.set_btn_info, R.id.button_diaInfo_ok}, {R.id.set_btn_diaSensInfo, R.id.button_diaSens_ok},
				{R.id.set_btn_diaRecordInfo, R.id.button_diaRecordMax_ok}};
		for(int[] ids : buttonAndOk)
		{
			click(ids[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(ids[1]).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void theOptionsMenuOpensSettingsPolicyAndTheStoreButNotWhileRecording()
	{
		start();
		// The menu is created while the app is idle; the last check shows it is refused while
		// recording.
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));

		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertTrue(main.isOpenSettings);
		pressBack();

		// The first run's consent dialog is answered first, so the next latest dialog is the
		// policy.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cd_agree).performClick(); // the first run's question
		idle();
		shadowOf(main).clickMenuItem(R.id.menu_policy);
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy instanceof MyConsentDialog);
		// Opened from the menu, the policy hides the buttons that ask for acceptance and closes
		// with OK.
		assertEquals(View.GONE, policy.findViewById(R.id.linlay_cd_buttonsMustAccept).getVisibility());
		policy.findViewById(R.id.button_cd_ok).performClick();
		assertFalse(policy.isShowing());

		shadowOf(main).clickMenuItem(R.id.menu_rateApp);
		// Each store item starts an activity whose data is a market URI, for the app or for the
		// publisher's apps.
		Intent store = nextStarted();
		assertEquals("market://details?id=galmelio.lightmeter", store.getDataString());
		shadowOf(main).clickMenuItem(R.id.menu_moreApps);
		store = nextStarted();
		assertEquals("market://search?q=pub:galmelio", store.getDataString());

		// Showing the record button lets the touch below start a recording.
		SharedPref.SHOW_CHART_RECORD = true;
		main.mainView.manageButtonsState();
		touch(main.mainView.btnRecord);
		assertTrue(main.isRecording);
		assertFalse(main.onCreateOptionsMenu(new RoboMenu(main)));
	}
}
