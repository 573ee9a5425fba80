/*
 * Runs a light-meter screen: it reads the device light sensor, passes each reading through a
 * ValueReceiver, tracks the lowest and highest lux in SharedPref, and keeps a growable ring buffer
 * of readings for the chart. The lifecycle callbacks register the sensor listener and start the
 * view thread only once the layout exists. During recording they keep both running across onPause,
 * but onStop always stops them. A settings panel overlays the main layout, and closing it resets
 * all collected values. Export runs on an AsyncTask, and ads and a consent dialog are set up on
 * start and resume.
 */
package galmelio.lightmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galmelio.handy.playstore.PlayStore;
import galmelio.handy.rateapp.ManageRateApp;
import galmelio.lightmeter.dialogs.DialogExportSavingFile;
import galmelio.lightmeter.layout.DrawableChart;
import galmelio.lightmeter.layout.MainView;
import galmelio.mylib.DisplayActivity;
import galmelio.spaceadcbbad.MyOfflineAdEngine;
import galmelio.userconsent.ConsentManager;
import galmelio.userconsentcbb.MyConsentDialog;

import java.util.ArrayList;

import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.admob.AdmobEngine;
import rennetec.ads.admob.SpaceAdAdmob;
import rennetec.ads.rennetec.RennetecAdEngine;

public class MainActivity extends DisplayActivity
{
	public static String PACKAGENAME = "galmelio.lightmeter";
	public static float FC_FACTOR = 0.092903f;

	/**
	 * Static reference set first in onCreate; the export task reads the dialog through it.
	 */
	public static MainActivity INSTANCE;
	public boolean isOpenSettings;
	protected SensorManager sensorManager;
	protected Sensor sensorLight;
	protected SensorEventListener sensorEventListenerLight;
	public boolean isSensorAvailable;
	/**
	 * Wall-clock milliseconds of the latest sensor event, stamped into the LightValue built from
	 * that event.
	 */
	private long timeLastSensorChanged;
	public LightValue valueAct;
	public LightValue lastValueAct;
	public LightValue valueActForChart;
	public LightValue lastValueActForChart;
	public DataRecording dataRecording;

	public MainView mainView;
	public ArrayList<Bitmap> allButtonBmps = new ArrayList<>();
	public ValueReceiver valueReceiver = new ValueReceiver(this);
	/**
	 * Ring buffer of chart values. currentChartArrayIndex is the next slot to write and
	 * latestChartFilledIndex the slot written last. It stays null until the first chart value
	 * arrives, and resetAllVals sets it back to null.
	 */
	public LightValue[] allLightValuesForChart;
	public int currentChartArrayIndex = 0;
	public int latestChartFilledIndex = 0;
	/**
	 * Capacity of the ring buffer; it grows in steps of 100 and returns to 100 whenever the buffer
	 * is recreated.
	 */
	private int arraySizeForChart = 100;
	public DialogExportSavingFile diaExportSavingFile;
	private RelativeLayout rellay_settings;
	public MySettings settings;
	private View viewSettings;
	public RelativeLayout rellay_main;
	public boolean isRecording;
	private ConsentManager consentManager;
	private MyConsentDialog myConsentDialog;
	public LinearLayout linlay_ad;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		INSTANCE = this;

		// Preferences are loaded first because the keep-screen-on and status-bar settings are read
		// just below.
		SharedPref.loadSharedPreferences(this);

		layoutWasCreated = false;
		isKeepScreenOn = SharedPref.IS_KEEPSCREENON;
		isPortrait = true;
		layoutIdPortrait = R.layout.activity_main;

		// Android only accepts requestWindowFeature before content is set, so this and the
		// fullscreen flag come before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		manageStatusBar();
		super.onCreate(savedInstanceState);

		initSensorLight();

		createAd();

		ManageRateApp.countOnCreatForRateDialog(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStop disposes the ad instance, so it is built again here; createAd clears the engine
		// list, so calling it from both onCreate and onStart registers no engine twice.
		createAd();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Everything below needs mainView and the buttons, so nothing is registered before the
		// layout exists.
		if(layoutWasCreated)
		{
			registerSensorListeners();

			if(mainView != null)
				mainView.startThread();

			ManageRateApp.manageRateDialog(this, PACKAGENAME, 10, true, false);

			// showConsentDialog creates consentManager when it is missing, so it must run before
			// the ad check below dereferences it.
			showConsentDialog(false);

			if(consentManager.checkIfAdMayBeShown() && (SpaceAds.instance != null))
				SpaceAds.instance.displayAd(R.id.linlay_ad);

			DrawableChart.createHashMap();
			DataRecording.createHashMap();
		}
	}

	@Override
	protected void onPause()
	{
		if(layoutWasCreated)
		{
			// While recording, the sensor and the drawing thread stay active in the background so
			// readings keep being recorded; onStop still stops them.
			if(!isRecording)
			{
				unregisterSensorListener();

				if(mainView != null)
					mainView.stopThread();
			}
		}

		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if(layoutWasCreated)
		{
			unregisterSensorListener();

			if(mainView != null)
				mainView.stopThread();

			SharedPref.saveSharedPreferences(this);
		}

		if(SpaceAds.instance != null)
			SpaceAds.instance.dispose();
	}

	@Override
	protected void onDestroy()
	{
		if(layoutWasCreated)
		{
			// -1 marks min and max as unset, so the next launch starts with fresh extremes.
			SharedPref.MAX_LUX = -1;
			SharedPref.MIN_LUX = -1;
			SharedPref.saveSharedPreferences(this);

			mainView.drawableChart.doFreeze = false;
			DrawableChart.WAS_RECORDING_JUST_STOPPED = false;
		}

		recycleButtonBmps();

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if(isOpenSettings)
		{
			closeSettings();
			Toast.makeText(this, getResources().getString(R.string.set_savedSettings), Toast.LENGTH_SHORT).show();
		}
		else
			super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false shows no menu, so settings, whose closing resets all values, can't be
		// opened during a recording.
		if(isRecording)
			return false;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		if(item.getItemId() == R.id.menu_settings)
			openSettings();
		else if(item.getItemId() == R.id.menu_policy)
			showConsentDialog(true);
		else if(item.getItemId() == R.id.menu_rateApp)
			PlayStore.goToRateApp(this, PACKAGENAME);
		else if(item.getItemId() == R.id.menu_moreApps)
			PlayStore.goToDeveloperPage(this);
		else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	public void doCreateLayout()
	{
		rellay_main = (RelativeLayout)findViewById(R.id.rellay_main);
		rellay_settings = (RelativeLayout)findViewById(R.id.rellay_settings);
		linlay_ad = (LinearLayout)findViewById(R.id.linlay_ad);

		// MainView is built in code and added to rellay_main; updateLayout and updateColors both
		// need it.
		mainView = new MainView(this);
		rellay_main.addView(mainView);

		updateLayout();

		updateColors();
	}

	public void updateColors()
	{
		mainView.setColors();

		// set AdColor as opposite to SharedPref.Color
		int colorInv = SharedPref.COLOR + 180;

		if(colorInv > 360)
			colorInv -= 360;

		float[] hsv = new float[3];
		hsv[0] = colorInv;
		hsv[1] = 0.85f;
		hsv[2] = 1f;

		MyOfflineAdEngine.setFontColor(Color.HSVToColor(hsv));
	}

	public void updateLayout()
	{
		mainView.setDimensions();
	}

	public void recycleButtonBmps()
	{
		// Nothing to recycle when the list is null or empty.
		if(allButtonBmps == null || allButtonBmps.size() == 0)
			return;

		for(Bitmap bmp : allButtonBmps)
			bmp.recycle();

		allButtonBmps.clear();
	}

	public void registerSensorListeners()
	{
		// SENSOR_DELAY_GAME asks for frequent events so the display and chart follow changes
		// quickly.
		sensorManager.registerListener(sensorEventListenerLight, sensorLight, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterSensorListener()
	{
		sensorManager.unregisterListener(sensorEventListenerLight);
	}

	/**
	 * Returns true and builds the listener only when a light sensor exists; otherwise
	 * isSensorAvailable is false and the listener stays null.
	 */
	public boolean initSensorLight()
	{
		boolean result = false;
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		if(sensorManager != null)
		{
			//get light-sensor
			sensorLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

			if(sensorLight != null)
			{
				result = true;
				isSensorAvailable = true;

				sensorEventListenerLight = new SensorEventListener()
				{
					@Override
					public void onSensorChanged(SensorEvent event)
					{
						// Readings that arrive before the layout is built are dropped.
						if(!layoutWasCreated)
							return;

						timeLastSensorChanged = System.currentTimeMillis();
						valueReceiver.manageValues(new LightValue(event.values[0], MainActivity.this.timeLastSensorChanged));
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) { }
				};

				// Button states depend on sensor availability, so they are refreshed when the
				// buttons already exist.
				if((mainView != null) && (mainView.btnRecord != null))
					mainView.manageButtonsState();
			}
			else
				isSensorAvailable = false;
		}
		else
			isSensorAvailable = false;

		return result;
	}

	/**
	 * Clears the collectors, the chart, the ring buffer and min/max. It then feeds the last raw
	 * reading back in with the current time so a value shows at once.
	 */
	public void resetAllVals()
	{
		valueReceiver.resetCollectors();
		mainView.drawableChart.resetChart();
		allLightValuesForChart = null;

		lastValueAct = null;
		lastValueActForChart = null;

		SharedPref.MAX_LUX = -1;
		SharedPref.MIN_LUX = -1;

		if(valueAct != null)
			valueReceiver.manageValues(new LightValue(valueAct.getSensorValue(), System.currentTimeMillis()));
	}

	public void afterReceivingNewVal()
	{
		// valueAct is in the selected unit while MAX_LUX and MIN_LUX are stored in lux, so the
		// stored value is converted to compare and the reading is converted back to store it.
		if(valueAct.getValue() > LightValue.getValueInSelUnit(SharedPref.MAX_LUX))
			SharedPref.MAX_LUX = LightValue.getValueInLux(valueAct.getValue());

		// MIN_LUX needs the explicit -1 check, since -1 would otherwise stay below every reading.
		if((SharedPref.MIN_LUX == -1) || (valueAct.getValue() < LightValue.getValueInSelUnit(SharedPref.MIN_LUX)))
			SharedPref.MIN_LUX = LightValue.getValueInLux(valueAct.getValue());

		//check recording stuff
		if(isRecording && (dataRecording != null))
		{
			// Only a changed raw value is recorded. It goes to the chart collector, to
			// dataRecording and to the ring buffer, with force true because the change was already
			// checked here.
			if((lastValueAct == null) || (lastValueAct.getSensorValue() != valueAct.getSensorValue())) //record VALUES ONLY, if the lightvalue differs from the previous one
			{
				valueReceiver.lightValueCollectorForChart.add(valueAct); //add the value to the collector used by the chart
				valueActForChart = valueAct;

				dataRecording.addValueToArray(valueAct);
				afterReceivingNewChartVal(true);
			}
		}

		lastValueAct = valueAct;
	}

	public void afterReceivingNewChartVal(boolean forceAddValue)
	{
		// forceAddValue skips the duplicate check; otherwise an unchanged raw value is left out of
		// the ring buffer.
		if(forceAddValue || (lastValueActForChart == null) || (lastValueActForChart.getSensorValue() != valueActForChart.getSensorValue())) //record VALUES ONLY, if the lightvalue differs from the previous one
			manageChartArrayIndex(valueActForChart);

		lastValueActForChart = valueActForChart;
	}

	/**
	 * Writes a value at currentChartArrayIndex and advances it, wrapping at capacity. Before
	 * writing, it checks the slot after the write position. If that slot holds a value still
	 * within the chart's maximum time, the buffer grows by 100. The old contents are copied oldest
	 * first, starting at the write position, and writing resumes at the first new empty slot. For
	 * example, with capacity 100 and index 40, slots 40..99 become 0..59 and 0..39 become 60..99.
	 * Capacity becomes 200 and the new value lands at 100. A slot that is still null never
	 * triggers growth.
	 */
	public void manageChartArrayIndex(LightValue newLightValue)
	{
		if(allLightValuesForChart == null) //create a fixed Value-Array, where can be looped through
		{
			currentChartArrayIndex = 0;
			latestChartFilledIndex = 0;
			arraySizeForChart = 100;
			allLightValuesForChart = new LightValue[arraySizeForChart];
		}

		//grow the array while the value about to be overwritten is still within the chart's max time
		boolean arraySizeChanged = false;
		int oldestIndex = currentChartArrayIndex + 1;

		if(oldestIndex >= arraySizeForChart)
			oldestIndex = 0;

		if(allLightValuesForChart[oldestIndex] != null)
		{
			if(allLightValuesForChart[oldestIndex].time > (System.currentTimeMillis() - DrawableChart.getCurrentMaxChartTime()))
			{
				arraySizeForChart += 100; //increase the array's size
				arraySizeChanged = true;
			}

			if(arraySizeChanged)
			{
				LightValue[] oldLightValues = new LightValue[allLightValuesForChart.length];
				int counter = 0;

				for(int i = currentChartArrayIndex; i < allLightValuesForChart.length; i++)
				{
					oldLightValues[counter] = allLightValuesForChart[i];
					counter++;
				}

				for(int i = 0; i < currentChartArrayIndex; i++)
				{
					oldLightValues[counter] = allLightValuesForChart[i];
					counter++;
				}

				currentChartArrayIndex = counter;

				allLightValuesForChart = new LightValue[arraySizeForChart];

				for(int i = 0; i < oldLightValues.length; i++)
					allLightValuesForChart[i] = oldLightValues[i];
			}
		}

		allLightValuesForChart[currentChartArrayIndex] = newLightValue;
		latestChartFilledIndex = currentChartArrayIndex;

		currentChartArrayIndex++;

		if(currentChartArrayIndex == arraySizeForChart)
			currentChartArrayIndex = 0;
	}

	/**
	 * Exports dataRecording in the background, as text or CSV per EXPORT_AS_TEXT. EXPORT_DO_SAVE
	 * chooses between saving a file and starting a share intent; in the intent case the dialog is
	 * dismissed here.
	 */
	private class CustomTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if(SharedPref.EXPORT_AS_TEXT)
			{
				if(SharedPref.EXPORT_DO_SAVE)
					DataExport.saveText(dataRecording);
				else
				{
					Intent intent = DataExport.getIntentForExportingText(dataRecording);

					if(intent != null)
						startActivity(intent);

					if(diaExportSavingFile != null)
						diaExportSavingFile.dismiss();
				}
			}
			else //csv file
			{
				if(SharedPref.EXPORT_DO_SAVE)
					DataExport.saveCsv(dataRecording);
				else
				{
					Intent intent = DataExport.getIntentForExportingCsv(dataRecording);

					if(intent != null)
						startActivity(intent);

					if(diaExportSavingFile != null)
						diaExportSavingFile.dismiss();
				}
			}

			return null;
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the dialog exists when the export
			// starts.
			diaExportSavingFile = new DialogExportSavingFile(INSTANCE);
		}


		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);

			if(INSTANCE.diaExportSavingFile != null)
			{
				INSTANCE.diaExportSavingFile.updateTextSavedVals();
				INSTANCE.diaExportSavingFile.updateSavingStateState();
			}
		}


		@Override
		protected void onPostExecute(Void param)
		{
			// Refreshes the dialog's state and saved-value text once the export finishes.
			if(diaExportSavingFile != null)
			{
				diaExportSavingFile.updateSavingStateState();
				diaExportSavingFile.updateTextSavedVals();
			}
		}
	}

	public void openDialogExportSavingData()
	{
		// A new task per export, since an AsyncTask can execute only once.
		new CustomTask().execute();
	}

	public void openSettings()
	{
		// The main layout stops taking clicks while the settings overlay is shown; a new
		// MySettings and view are built on each opening.
		isOpenSettings = true;

		rellay_main.setClickable(false);
		rellay_settings.setClickable(true);
		settings = new MySettings();
		viewSettings = settings.createView();
		rellay_settings.addView(viewSettings);
		rellay_settings.setVisibility(View.VISIBLE);
	}

	public void closeSettings()
	{
		isOpenSettings = false;
		// The settings are finished before the values are reset, and the collected values and
		// min/max are discarded on every close.
		settings.finishSettings();
		resetAllVals();

		rellay_main.setClickable(true);
		rellay_settings.setClickable(false);
		rellay_settings.removeAllViews();
		rellay_settings.setVisibility(View.INVISIBLE);
		mainView.drawableChart.doFreeze = false;

		updateColors();
		// The ad is shown again, with the extra flag, only when consent allows it.
		if(consentManager.checkIfAdMayBeShown() && (SpaceAds.instance != null))
			SpaceAds.instance.displayAd(R.id.linlay_ad, true);
	}

	public void manageStatusBar()
	{
		// Fullscreen hides the status bar; clearing the flag shows it again.
		if((!SharedPref.IS_SHOWSTATUSBAR))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}


	/**
	 * Builds consentManager on first use. doShowAsInfo forces the dialog; otherwise an EU user
	 * sees it on the first run or while the policy isn't accepted, and any other user only on the
	 * first run. For example, an EU user who accepted on an earlier run gets none. A new dialog is
	 * made only when none is active, and it isn't shown while the activity is finishing.
	 */
	public void showConsentDialog(boolean doShowAsInfo)
	{
		if(consentManager == null)
		{
			consentManager = new ConsentManager(this)
			{
				@Override
				public void showTheAdNow()
				{
					if(SpaceAds.instance != null)
						SpaceAds.instance.displayAd(R.id.linlay_ad);
				}
			};
		}

		consentManager.prepareConsentDialogStuff(doShowAsInfo, true, false);
		consentManager.setShowDialogAtStartIfNoEuUser(true);

		boolean show = doShowAsInfo; //show it as info
		if(!show) //otherwise check if it has to be shown
		{
			if(consentManager.checkIfEuCountry())
				show = consentManager.getIsFirstRun() || !consentManager.getIsPolicyAccepted(); //show at the first run or if the policy isn't accepted
			else
				show = consentManager.getIsFirstRun(); //show only at the first run if not an EU-Country
		}

		if(show && ((myConsentDialog == null) || ((myConsentDialog != null) && !myConsentDialog.isDialogActive)))
		{
			myConsentDialog = new MyConsentDialog(consentManager);
			myConsentDialog.setTextPolicyLink(getResources().getString(R.string.userContent_policy_link));

			if(!((Activity)consentManager.context).isFinishing())
				myConsentDialog.show();
		}
	}


	public void createAd()
	{
		// The engines registered below are ranked by the second argument, 0 first, and the order
		// takes effect only after applyAdOrder.
		SpaceAds.init(this, true);

		SpaceAds.instance.config.setPublisher("cbb");

		//clear previously registered engines, so they aren't registered twice
		SpaceAds.instance.config.getEngines().clear();

		SpaceAds.instance.config.registerEngine(new MyOfflineAdEngine(), 0); //first priority is the offline ad
		SpaceAds.instance.config.registerEngine(new RennetecAdEngine(), 1);
		SpaceAdAdmob.useSmartBanner = true;
		SpaceAds.instance.config.registerEngine(new AdmobEngine("ca-app-pub-0000000000000000/0000000000"), 2);
		SpaceAds.instance.config.applyAdOrder(); //at the end, we need to apply the ad-order

		// Both outcomes change the ad area's size, so the layout is redone; the work is posted to
		// the UI thread because updateLayout touches views.
		SpaceAds.instance.setAdListener(new SpaceAds.SpaceAdListener()
		{
			@Override
			public void onSuccess(SpaceAd ad)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateLayout(); //relayout once the ad is loaded
					}
				});
			}

			@Override
			public void onFail(SpaceAd ad, boolean failedTotally)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateLayout(); //relayout if the ad failed
					}
				});
			}
		});
	}

	public void setAdMyAdColor(int color)
	{
		MyOfflineAdEngine.setFontColor(color);
	}
}
