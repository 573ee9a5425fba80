/*
 * Each test turns the record button on and mounts external storage before it starts. It records
 * readings with real sleeps so that each one falls in a step of its own. The export dialog is then
 * driven by its radio buttons and OK. Saved files are read back from the Lightmeter folder on
 * external storage, named from the date and time of the first recorded value. Sent exports are
 * read from the chooser intent. Background work runs inline, so its results exist once export
 * returns.
 */
package galmelio.lightmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording from the record button and exporting it from the export button.
 */
public class RecordExportTest extends LightmeterTestBase
{
	@Before
	public void showRecordAndMountStorage()
	{
		// Must be set before start for the record button to be shown.
		prefs().putBoolean("chartRecord", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The export's background work runs where the test can follow it.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Records the readings, each in a step of its own, and stops. */
	private void record(float... readings) throws Exception
	{
		// The first touch starts recording and the second stops it. The 25 ms sleeps put each
		// reading in its own step.
		touch(main.mainView.btnRecord);
		for(float lux : readings)
		{
			Thread.sleep(25);
			light(lux);
		}
		Thread.sleep(25);
		draw();
		touch(main.mainView.btnRecord);
	}

	private float[] recorded()
	{
		// Reads sensor values, not shown values, so checks stay in lux whatever unit is displayed.
		float[] values = new float[main.dataRecording.allLightValues.size()];
		for(int i = 0; i < values.length; i++)
			values[i] = main.dataRecording.allLightValues.get(i).getSensorValue();
		return values;
	}

	@Test
	public void theRecordButtonRecordsTheReadingsThatDifferUntilItIsStopped() throws Exception
	{
		start();
		light(100);
		touch(main.mainView.btnRecord);
		draw();
		assertTrue(main.isRecording);
		assertTrue(drawnTexts.containsAll(Arrays.asList("Recording", "Max. time: 02:00")));
		// While recording, export, reset and settings must all be disabled.
		assertFalse(main.mainView.btnExport.isEnabled || main.mainView.btnReset.isEnabled || main.mainView.btnSettings.isEnabled);

		for(float lux : new float[] {200, 200, 300})
		{
			Thread.sleep(25);
			light(lux);
		}
		Thread.sleep(25);
		draw();
		touch(main.mainView.btnRecord);
		draw();

		assertFalse(main.isRecording);
		// The 100 is the reading when recording began, and the repeated 200 adds no value because
		// only readings that differ are recorded.
		assertArrayEquals(new float[] {100, 200, 300}, recorded(), 0);
		assertTrue(drawnTexts.containsAll(Arrays.asList("Stopped", "Values: 3")));
		assertTrue(main.mainView.btnExport.isEnabled);
	}

	@Test
	public void aRecordingStopsAtItsMaximumTime()
	{
		start();
		light(100);
		touch(main.mainView.btnRecord);
		// Moving startTime back past DEFAULT_REC_TIME makes the next frame find the time run out.
		// stopTime is then clamped to start plus the maximum, not to the current time.
		main.dataRecording.startTime -= DataRecording.DEFAULT_REC_TIME + 1000;
		draw();

		assertFalse(main.isRecording);
		assertEquals(main.dataRecording.startTime + DataRecording.DEFAULT_REC_TIME, main.dataRecording.stopTime);
	}

	@Test
	public void aCustomRecordingSpreadsItsCountOverItsTime()
	{
		prefs().putBoolean("recCust", true).putLong("maxRecordTime", 60000).putInt("maxRecordValues", 10).commit();
		start();
		light(100);
		touch(main.mainView.btnRecord);
		draw();

		assertEquals(60000, main.dataRecording.currentMaxRecordTime);
		// 10 values over 60000 ms leave 9 gaps, so each gap is 60000 / 9 = 6666 ms by integer
		// division, and ValueReceiver uses the same step.
		assertEquals(60000 / 9, main.dataRecording.customTimePeriodMs);
		assertEquals(60000 / 9, ValueReceiver.getTimeStepValues());
		// The first value is taken at once, so it shows as 00:00 and as 1 of the 10.
		assertTrue(drawnTexts.toString(), drawnTexts.contains("00:00  (1/10)"));
	}

	/** Opens the export dialog, chooses format and target, and presses OK. */
	private Dialog export(int format, int target)
	{
		touch(main.mainView.btnExport);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The format, then the target, then OK; idle runs the work that the click posted.
		dialog.findViewById(format).performClick();
		dialog.findViewById(target).performClick();
		dialog.findViewById(R.id.button_diaExport_ok).performClick();
		idle();
		return dialog;
	}

	private File exportFolder()
	{
		return new File(Environment.getExternalStorageDirectory(), "Lightmeter");
	}

	private String fileStem()
	{
		long first = main.dataRecording.allLightValues.get(0).time;
		// The stem is Light_, then the date and the time without seconds of the first recorded
		// value.
		return "Light_" + TimeAndDate.getDate(first) + "_" + TimeAndDate.getTime(first, TimeAndDate.TIME_WITHOUT_SECONDS_FOR_FILE);
	}

	@Test
	public void savingWritesTextAndCsvFilesUnderFreeNames() throws Exception
	{
		start();
		light(100);
		record(250);
		Dialog dialog = export(R.id.radio_diaExport_text, R.id.radio_diaExport_save);
		assertFalse(dialog.isShowing());

		// Two values: the 100 reading when recording began and the recorded 250.
		String text = new String(Files.readAllBytes(new File(exportFolder(), fileStem() + ".txt").toPath()), "utf-8");
		assertTrue(text, text.startsWith("+ Light values in Lux (lx), "));
		assertTrue(text, text.contains("\n-1- 100.0 lx - time: "));
		assertTrue(text, text.contains("\n-2- 250.0 lx - time: "));
		TextView state = (TextView)main.diaExportSavingFile.findViewById(R.id.diaExpSaved_text_savingState);
		assertEquals("The file has been saved.", state.getText().toString());
		assertEquals("2 / 2", ((TextView)main.diaExportSavingFile.findViewById(R.id.diaExpSaved_text_number_savedValues)).getText().toString());

		export(R.id.radio_diaExport_text, R.id.radio_diaExport_save);
		// A second text save finds the name taken and adds _1 to it.
		assertTrue(new File(exportFolder(), fileStem() + "_1.txt").exists());

		export(R.id.radio_diaExport_csv, R.id.radio_diaExport_save);
		String csv = new String(Files.readAllBytes(new File(exportFolder(), fileStem() + ".csv").toPath()), "utf-8");
		// The CSV uses semicolons and a header that names the unit.
		assertTrue(csv, csv.startsWith("No.;Value[lx];Time\n1;100.0;"));
		assertTrue(csv, csv.contains("\n2;250.0;"));
	}

	@Test
	public void sendingOpensAChooserWithTheTextOrTheCsvFile() throws Exception
	{
		prefs().putBoolean("lux", false).commit(); // foot-candles: 250 lx is 23.23 fc
		start();
		light(100);
		record(250);

		export(R.id.radio_diaExport_text, R.id.radio_diaExport_send);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// 250 lx is shown in foot-candles with two decimals.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("-2- 23.23 fc"));

		export(R.id.radio_diaExport_csv, R.id.radio_diaExport_send);
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The CSV goes as a file Uri in EXTRA_STREAM, and its path is read directly from disk.
		File csv = new File(((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		String csvText = new String(Files.readAllBytes(csv.toPath()), "utf-8");
		assertTrue(csvText.startsWith("No.;Value[fc];Time\n"));
		assertTrue(csvText.contains("\n2;23.23;"));
	}

	@Test
	public void cancellingWhileSavingLeavesNoFile() throws Exception
	{
		start();
		light(100);
		record(200, 300, 400);

		// The user presses cancel once the saving dialog counts two saved values.
		final boolean[] cancelled = {false};
		// The watcher is added just before the save runs inline, so it sees each update of the
		// count. The flag keeps it to one press, even if the count changes later.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			TextView count = (TextView)main.diaExportSavingFile.findViewById(R.id.diaExpSaved_text_number_savedValues);
			count.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int c, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int c) {}
				public void afterTextChanged(Editable s)
				{
					if(s.toString().startsWith("2 /") && !cancelled[0])
					{
						cancelled[0] = true;
						main.diaExportSavingFile.findViewById(R.id.button_diaExportSave_ok).performClick();
					}
				}
			});
			runnable.run();
		});
		export(R.id.radio_diaExport_text, R.id.radio_diaExport_save);

		assertTrue(cancelled[0]);
		// A cancelled save leaves no partial text file.
		assertFalse(new File(exportFolder(), fileStem() + ".txt").exists());
		assertEquals("Saving was cancelled.", ((TextView)main.diaExportSavingFile.findViewById(R.id.diaExpSaved_text_savingState)).getText().toString());
	}

	@Test
	public void withoutStorageSavingIsDisabledAndAFailedSaveShowsAToast() throws Exception
	{
		start();
		light(100);
		record(250);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		touch(main.mainView.btnExport);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The date shown is the 10 characters after the 6 of Light_ in the file stem.
		assertEquals("2", ((TextView)dialog.findViewById(R.id.textView0aValues)).getText().toString());
		assertTrue(((TextView)dialog.findViewById(R.id.textView0aDate)).getText().toString().startsWith(fileStem().substring(6, 16)));
		// With storage unmounted, OK is disabled while saving is the chosen target.
		assertFalse(dialog.findViewById(R.id.button_diaExport_ok).isEnabled());
		assertEquals("No writable storage available.", ((TextView)dialog.findViewById(R.id.textView2x)).getText().toString());
		dialog.findViewById(R.id.radio_diaExport_send).performClick();
		assertTrue(dialog.findViewById(R.id.button_diaExport_ok).isEnabled()); // sending needs no storage
		dialog.dismiss();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		exportFolder().getParentFile().mkdirs();
		// A plain file with the export folder's name makes saving fail for both formats, each with
		// the same toast.
		assertTrue(exportFolder().createNewFile()); // a file where the folder should be
		export(R.id.radio_diaExport_text, R.id.radio_diaExport_save);
		assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
		// Reset so that the second check sees a new toast and not the first one.
		ShadowToast.reset();
		export(R.id.radio_diaExport_csv, R.id.radio_diaExport_save);
		assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
	}
}
