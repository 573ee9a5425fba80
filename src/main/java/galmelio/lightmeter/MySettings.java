/*
 * Builds the settings screen: it inflates a layout, binds every widget, fills each one from the
 * static SharedPref fields and attaches listeners. Some listeners write SharedPref at once,
 * because labels and fader visibility are computed from those fields: colour, record count, record
 * time, extended view, record display, recording mode and unit. finishSettings later copies the
 * remaining widget states into SharedPref, saves them and has MainActivity re-apply them.
 * createView must run before any other instance method, since it alone fills the widget fields.
 * Two seekbars hold integer keys into HashMaps, and getKeyFromValue maps a stored value back to
 * its key.
 */
package galmelio.lightmeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import galmelio.handy.playstore.PlayStore;
import galmelio.handy.stuff.Stuff;
import galmelio.lightmeter.dialogs.DialogCalibrate;
import galmelio.lightmeter.dialogs.DialogInfo;
import galmelio.lightmeter.dialogs.DialogInfoRecordMax;
import galmelio.lightmeter.dialogs.DialogInfoSensitivity;
import galmelio.lightmeter.layout.DrawableChart;

import java.util.HashMap;

/**
 * Holds all widgets and the layout from settings-screen
 *
 */
public class MySettings {

    /**
     * Root of the inflated layout. It stays null until createView runs, and updateColor calls
     * invalidate on it.
     */
    private View view;
    private CheckBox
            chbxKeppScreenOn = null, chbxShowStatusBar, chbxShowMin, chbxShowMax, chbxShowAve, chbxShowRecord,
            chbxCalibrate, chbxExtendedView;
    /**
     * seekColor's progress is the hue itself and seekbarSensorSens's is a zero-based level. The
     * chart-time and max-record seekbars hold map keys, not the times or counts they stand for.
     */
    private SeekBar
            seekColor = null, seekbarChartTime = null, seekbarSensorSens = null, seekbarMaxRecValues = null;
    private Button btnSave = null, btnRate, btnMoreApps, btnInfo, btnPolicy, btnCal, btnInfoSens, btnInfoRecordMax;
    private EditText editMaxRecord = null;
    private TextView txtChartTimeValue = null, txtColorValue = null, txtSensorSensValue = null, txtRecordMaxValue = null,
            txtRecordPeriodInfo = null, txtHeaderSettings, txtHeaderDisplay, txtHeaderChart, txtHeaderRecord;
    private RadioButton rdbtnRecTimeDefault, rdbtnRecTimeCustom, rdbtnLux, rdbtnFc;
    /**
     * Fader overlays that manageFader shows or hides. Each is made clickable, so while visible it
     * consumes the taps that land on it.
     */
    private View viewLine1, viewLine2, viewLine3, viewLine41, viewLine42, viewLine14, viewLine21, viewLine22, viewStandardFader,
            viewRecTimeFader, viewRecDisabledFader;

    /**
     * Does nothing; widgets are bound and filled only in createView.
     */
    public MySettings() {
    }

    /**
     * Inflates, binds, fills and wires the screen in that order and returns the root. The view is
     * not attached to any parent here, so the caller must add it.
     */
    public View createView() {

        // The settings container only supplies layout params; attachToRoot is false, so inflate
        // returns the new root instead of the container.
        this.view = MainActivity.INSTANCE.getLayoutInflater().inflate(
                R.layout.settings, (ViewGroup) MainActivity.INSTANCE.findViewById(R.id.rellay_settings), false);

        // disable all click-actions on the surface
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches reach this listener only when no child consumed them. Returning true
                // keeps them from falling through to the screen behind the settings.
                return true;
            }
        });

        // Link widgets with code
        txtHeaderSettings = view.findViewById(R.id.set_txt_header_settings);
        txtHeaderDisplay = view.findViewById(R.id.set_txt_header_display);
        txtHeaderChart = view.findViewById(R.id.set_txt_header_chart);
        txtHeaderRecord = view.findViewById(R.id.set_txt_header_record);
        txtChartTimeValue = view.findViewById(R.id.set_text_chart_time_value);
        txtSensorSensValue = view.findViewById(R.id.set_txt_sens_value);
        txtRecordMaxValue = view.findViewById(R.id.set_text_rec_maxValues_value);
        txtRecordPeriodInfo = view.findViewById(R.id.set_text_rec_periodInfo);
        txtColorValue = view.findViewById(R.id.set_txt_color_value);
        chbxKeppScreenOn = view.findViewById(R.id.set_chbx_keepScreenOn);
        chbxShowStatusBar = view.findViewById(R.id.set_chbx_showStatusBar);
        chbxShowMin = view.findViewById(R.id.set_checkBox_chart_showMin);
        chbxShowMax = view.findViewById(R.id.set_checkBox_chart_showMax);
        chbxShowAve = view.findViewById(R.id.set_checkBox_chart_showAve);
        chbxShowRecord = view.findViewById(R.id.set_checkBox_chart_showRecord);
        chbxCalibrate = view.findViewById(R.id.set_checkBox_calibrate);
        chbxExtendedView = view.findViewById(R.id.set_checkBox_chart_extendedView);
        rdbtnRecTimeDefault = view.findViewById(R.id.set_radio_rec_standardTime);
        rdbtnRecTimeCustom = view.findViewById(R.id.set_radio_rec_customTime);
        rdbtnLux = view.findViewById(R.id.set_radio_unit_lx);
        rdbtnFc = view.findViewById(R.id.set_radio_unit_fc);
        seekbarChartTime = view.findViewById(R.id.set_seekbar_chart_time);
        seekbarSensorSens = view.findViewById(R.id.set_seek_sens);
        seekbarMaxRecValues = view.findViewById(R.id.set_seekbar_rec_maxValues);
        seekColor = view.findViewById(R.id.set_seek_color);
        btnSave = view.findViewById(R.id.set_btn_done);
        btnRate = view.findViewById(R.id.set_btn_rate);
        btnMoreApps = view.findViewById(R.id.set_btn_moreApps);
        btnInfo = view.findViewById(R.id.set_btn_info);
        btnPolicy = view.findViewById(R.id.set_btn_policy);
        btnCal = view.findViewById(R.id.set_btn_diaCalibrate);
        btnInfoSens = view.findViewById(R.id.set_btn_diaSensInfo);
        btnInfoRecordMax = view.findViewById(R.id.set_btn_diaRecordInfo);
        editMaxRecord = view.findViewById(R.id.set_editText_record_maxTime);
        viewStandardFader = view.findViewById(R.id.set_text_chart_standard_fader);
        viewRecDisabledFader = view.findViewById(R.id.set_view_record_disabled_fader);
        viewRecTimeFader = view.findViewById(R.id.set_view_record_standard_fader);
        viewLine1 = view.findViewById(R.id.set_view_line1);
        viewLine41 = view.findViewById(R.id.set_view_line41);
        viewLine42 = view.findViewById(R.id.set_view_line42);
        viewLine14 = view.findViewById(R.id.set_view_line14);
        viewLine2 = view.findViewById(R.id.set_view_line2);
        viewLine21 = view.findViewById(R.id.set_view_line21);
        viewLine22 = view.findViewById(R.id.set_view_line22);
        viewLine3 = view.findViewById(R.id.set_view_line3);

        // pre-init every widget
        chbxKeppScreenOn.setChecked(SharedPref.IS_KEEPSCREENON);
        chbxShowStatusBar.setChecked(SharedPref.IS_SHOWSTATUSBAR);
        chbxShowMin.setChecked(SharedPref.SHOW_MIN_CHART);
        chbxShowMax.setChecked(SharedPref.SHOW_MAX_CHART);
        chbxShowAve.setChecked(SharedPref.SHOW_AVE_CHART);
        chbxShowRecord.setChecked(SharedPref.SHOW_CHART_RECORD);
        chbxCalibrate.setChecked(SharedPref.DO_CALIBRATE);
        // Inverted mapping: the box is checked when the standard chart is off.
        chbxExtendedView.setChecked(!SharedPref.SHOW_CHART_STANDARD);
        // Only one button of each pair is set checked, the one matching the stored flag.
        if (SharedPref.DO_CUSTOM_RECORDING) {
            rdbtnRecTimeCustom.setChecked(true);
        } else {
            rdbtnRecTimeDefault.setChecked(true);
        }
        if (SharedPref.IS_LUX) {
            rdbtnLux.setChecked(true);
        } else {
            rdbtnFc.setChecked(true);
        }
        txtColorValue.setText("" + SharedPref.COLOR);
        seekColor.setProgress(SharedPref.COLOR);
        // Integer division to seconds: 45500 ms shows as "45 s.".
        txtChartTimeValue.setText(SharedPref.MAX_CHART_TIME_IN_MSEC / 1000 + " s.");
        // Reverse lookup from stored milliseconds to seekbar key. A value not found in the map
        // lands on key 0.
        seekbarChartTime.setProgress(getKeyFromValue(DrawableChart.HM_CHART_TIME, SharedPref.MAX_CHART_TIME_IN_MSEC));
        // Stored zero-based, shown one-based: level 0 displays as "1".
        txtSensorSensValue.setText("" + (SharedPref.SENSOR_SENSITIVITY + 1));
        seekbarSensorSens.setProgress(SharedPref.SENSOR_SENSITIVITY);
        txtRecordPeriodInfo.setText(getRecordPeriodInfoText());
        txtRecordMaxValue.setText(getRecSeekbarValueText());
        seekbarMaxRecValues.setProgress(getKeyFromValue(DataRecording.HM_MAX_REC_VALUES, SharedPref.CUSTOM_RECORD_MAX_VALUES));
        // Shown in whole minutes, truncated: 150000 ms shows "2".
        editMaxRecord.setText("" + SharedPref.CUSTOM_RECORD_TIME_IN_MSEC / 60000);

        // Runs after all widgets are filled, because these read both SharedPref and the bound
        // views.
        manageFader();
        updateColor();
        updateCalibrateText();
        createListener();

        return this.view;
    }

    /**
     * Label text followed by the calibration factor, passed through Stuff.round with two places.
     */
    public void updateCalibrateText() {
        chbxCalibrate.setText(
            MainActivity.INSTANCE.getResources().getString(R.string.set_calibrate_text) + " "
                + Stuff.round(SharedPref.CAL_FACTOR, 2)
        );
    }

    /**
     * Linear scan over the keys that returns the first key whose value equals the argument; the
     * long is boxed to Long for equals. With duplicate values the key returned depends on HashMap
     * iteration order. No match returns 0, which cannot be told apart from a real key 0.
     */
    public static int getKeyFromValue(HashMap<Integer, Long> hm, long value) {
        for (Integer i : hm.keySet()) {
            if (hm.get(i).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Integer counterpart: the argument is boxed to Integer, so it only matches Integer entries.
     * Missing values give 0 as above.
     */
    public static int getKeyFromValue(HashMap<Integer, Integer> hm, int number) {
        for (Integer i : hm.keySet()) {
            if (hm.get(i).equals(number)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Hue from SharedPref.COLOR with full saturation and brightness: COLOR 120 gives pure green, 0
     * gives red.
     */
    public void updateColor() {
        int col = Color.HSVToColor(new float[] {
                SharedPref.COLOR, 1, 1
        });

        // change text-colors
        txtHeaderSettings.setTextColor(col);
        txtHeaderDisplay.setTextColor(col);
        txtHeaderChart.setTextColor(col);
        txtHeaderRecord.setTextColor(col);
        txtColorValue.setTextColor(col);

        // set button-background and text

        btnRate.setTextColor(Color.WHITE);
        btnMoreApps.setTextColor(Color.WHITE);
        btnInfo.setTextColor(Color.WHITE);
        btnPolicy.setTextColor(Color.WHITE);

        // MULTIPLY tints each button's background drawable with the hue rather than replacing it.
        btnRate.getBackground().setColorFilter(col, PorterDuff.Mode.MULTIPLY);
        btnMoreApps.getBackground().setColorFilter(col, PorterDuff.Mode.MULTIPLY);
        btnInfo.getBackground().setColorFilter(col, PorterDuff.Mode.MULTIPLY);
        btnPolicy.getBackground().setColorFilter(col, PorterDuff.Mode.MULTIPLY);

        // set color of lines
        viewLine1.setBackgroundColor(col);
        viewLine14.setBackgroundColor(col);
        viewLine2.setBackgroundColor(col);
        viewLine21.setBackgroundColor(col);
        viewLine22.setBackgroundColor(col);
        viewLine3.setBackgroundColor(col);
        viewLine41.setBackgroundColor(col);
        viewLine42.setBackgroundColor(col);

        // Requests a redraw so the new colours appear at once while the hue seekbar is dragged.
        view.invalidate();
    }

    /**
     * Sets each fader's visibility from SharedPref alone, so callers must write the flag before
     * calling. The standard fader shows when the standard chart is on. The record-time fader shows
     * when default recording is chosen. The disabled fader shows when record display is off.
     */
    public void manageFader() {

        //if checkbox is checked, hide view
        viewStandardFader.setClickable(true);
        if (SharedPref.SHOW_CHART_STANDARD) {
            viewStandardFader.setVisibility(View.VISIBLE);
        } else {
            viewStandardFader.setVisibility(View.GONE);
        }

        //if checkbox is checked, hide view
        viewRecTimeFader.setClickable(true);
        if (SharedPref.DO_CUSTOM_RECORDING) {
            viewRecTimeFader.setVisibility(View.GONE);
        } else {
            viewRecTimeFader.setVisibility(View.VISIBLE);
        }

        //if checkbox is checked, hide view
        viewRecDisabledFader.setClickable(true);
        if (SharedPref.SHOW_CHART_RECORD) {
            viewRecDisabledFader.setVisibility(View.GONE);
        } else {
            viewRecDisabledFader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commits widget states to SharedPref, saves them and re-applies them in MainActivity.
     * DO_CUSTOM_RECORDING, IS_LUX, SHOW_CHART_STANDARD and CUSTOM_RECORD_TIME_IN_MSEC are not read
     * from widgets here; their listeners have already written them.
     */
    public void finishSettings() {

        // set data from widgets into vars
        SharedPref.IS_KEEPSCREENON = chbxKeppScreenOn.isChecked();
        SharedPref.IS_SHOWSTATUSBAR = chbxShowStatusBar.isChecked();
        SharedPref.COLOR = seekColor.getProgress();
        SharedPref.SHOW_MIN_CHART = chbxShowMin.isChecked();
        SharedPref.SHOW_MAX_CHART = chbxShowMax.isChecked();
        SharedPref.SHOW_AVE_CHART = chbxShowAve.isChecked();
        // Seekbar key to chart time in milliseconds. The progress must be a key of HM_CHART_TIME
        // for the lookup to return a value.
        SharedPref.MAX_CHART_TIME_IN_MSEC = DrawableChart.HM_CHART_TIME.get(seekbarChartTime.getProgress());
        SharedPref.SENSOR_SENSITIVITY = seekbarSensorSens.getProgress();
        // Same key-to-value lookup, giving the record count.
        SharedPref.CUSTOM_RECORD_MAX_VALUES = DataRecording.HM_MAX_REC_VALUES.get(seekbarMaxRecValues.getProgress());

        SharedPref.SHOW_CHART_RECORD = chbxShowRecord.isChecked();
        SharedPref.DO_CALIBRATE = chbxCalibrate.isChecked();

        // hide softkeyboard if not already
        InputMethodManager imm = (InputMethodManager) MainActivity.INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMaxRecord.getWindowToken(), 0);

        // save & manage everything
        SharedPref.saveSharedPreferences(MainActivity.INSTANCE);
        MainActivity.INSTANCE.manageStatusBar();
        MainActivity.INSTANCE.manageKeepScreenOn(SharedPref.IS_KEEPSCREENON);
        MainActivity.INSTANCE.mainView.manageButtonsState();
        MainActivity.INSTANCE.mainView.setDimensions();
    }

    /**
     * Interval between recorded values, as record time divided by count. Both are integers, so the
     * quotient is truncated to whole ms. Example: 3600000 ms / 120 = 30000 ms, which is under
     * 60000 and so shown in seconds, about 30 s. 7200000 / 60 = 120000 ms is shown in minutes,
     * about 2 min.
     */
    public String getRecMaxValuesText() {
        long timeOfMeasurement = SharedPref.CUSTOM_RECORD_TIME_IN_MSEC / SharedPref.CUSTOM_RECORD_MAX_VALUES;
        String mlsText = "";
        if (timeOfMeasurement < 60000) {
            mlsText = Stuff.round(timeOfMeasurement / 1000.0f, 1) + " s.";
        } else {
            mlsText = Stuff.round(timeOfMeasurement / 60000.0f, 1) + " min.";
        }

        return mlsText;
    }

    public String getRecSeekbarValueText() {
        return "" + SharedPref.CUSTOM_RECORD_MAX_VALUES;
    }

    /**
     * Combines the two resource strings with the count and the interval. The listeners call it
     * again whenever the count or the time changes, to refresh the label.
     */
    public String getRecordPeriodInfoText() {
        String expl1 = MainActivity.INSTANCE.getResources().getString(R.string.set_record_fixTime_custom_expl1);
        String expl2 = MainActivity.INSTANCE.getResources().getString(R.string.set_record_fixTime_custom_expl2);
        return expl1 + " " + SharedPref.CUSTOM_RECORD_MAX_VALUES + " " + expl2 + " " + getRecMaxValuesText();
    }

    /**
     * Parses the text of editMaxRecord. Empty, non-numeric or out-of-range text throws
     * NumberFormatException, which is caught and gives 0.
     */
    public long getLongFromEdittext(EditText edit) {
        long retLong = 0;
        try {
            retLong = Long.parseLong(editMaxRecord.getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return retLong;
    }

    /**
     * Called last in createView, after all widgets are bound and filled.
     */
    public void createListener() {
        seekColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The fromUser check ignores programmatic progress changes. COLOR is written live
                // so updateColor can preview the hue before saving.
                if (fromUser) {
                    SharedPref.COLOR = progress;
                    txtColorValue.setText(SharedPref.COLOR + "");
                    updateColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        seekbarChartTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only updates the label; finishSettings commits the chosen time.
                    txtChartTimeValue.setText(DrawableChart.HM_CHART_TIME.get(progress) / 1000 + " s.");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        seekbarSensorSens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Label only, one-based as in createView; finishSettings stores the raw
                    // progress.
                    txtSensorSensValue.setText("" + (progress + 1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarMaxRecValues.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Written live because both label texts below read
                    // SharedPref.CUSTOM_RECORD_MAX_VALUES.
                    SharedPref.CUSTOM_RECORD_MAX_VALUES = DataRecording.HM_MAX_REC_VALUES.get(progress);
                    txtRecordMaxValue.setText(getRecSeekbarValueText());
                    txtRecordPeriodInfo.setText(getRecordPeriodInfoText());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        chbxExtendedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This callback has no fromUser flag and fires on any change of checked state. The
                // flag is set before manageFader, which reads it.
                SharedPref.SHOW_CHART_STANDARD = !isChecked;
                manageFader();
            }
        });

        chbxShowRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written live so manageFader can show or hide the disabled fader.
                SharedPref.SHOW_CHART_RECORD = isChecked;
                manageFader();
            }
        });

        rdbtnRecTimeCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires with false when this button becomes unchecked, which clears
                // DO_CUSTOM_RECORDING without a listener on the default button.
                SharedPref.DO_CUSTOM_RECORDING = isChecked;
                manageFader();
            }
        });

        rdbtnLux.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An unchecked lux button leaves IS_LUX false, the foot-candle state.
                SharedPref.IS_LUX = isChecked;
            }
        });

        editMaxRecord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Minutes entered times 60000: "5" gives 300000 ms, and an empty field gives 0.
                // The text set in createView does not reach here, because the watcher is added
                // afterwards.
                SharedPref.CUSTOM_RECORD_TIME_IN_MSEC = getLongFromEdittext(editMaxRecord) * 60000;
                txtRecordMaxValue.setText(getRecSeekbarValueText());
                txtRecordPeriodInfo.setText(getRecordPeriodInfoText());
            }
        });

        // save values and close settings
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to MainActivity; this handler writes nothing itself.
                MainActivity.INSTANCE.closeSettings();
            }
        });

        // redirect user to app-google-play-page
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page through the PlayStore helper, using the package name.
                PlayStore.goToRateApp(MainActivity.INSTANCE, MainActivity.PACKAGENAME);
            }
        });

        // redirect user to google-play developer-page
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStore.goToDeveloperPage(MainActivity.INSTANCE);
            }
        });

        // show dialog with info-text
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog is the whole action; the reference goes unused.
                DialogInfo dialog = new DialogInfo(MainActivity.INSTANCE);
            }
        });

        // show dialog with policy-text
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the consent dialog, passing true.
                MainActivity.INSTANCE.showConsentDialog(true);
            }
        });

        // show dialog for calibration
        btnCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the calibration dialog by constructing it.
                DialogCalibrate dialog = new DialogCalibrate(MainActivity.INSTANCE);
            }
        });

        // show dialog with info-text for sensor-sensitivity
        btnInfoSens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfoSensitivity dialog = new DialogInfoSensitivity(MainActivity.INSTANCE);
            }
        });

        // show dialog with info-text for record-max-limit
        btnInfoRecordMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfoRecordMax dialog = new DialogInfoRecordMax(MainActivity.INSTANCE);
            }
        });

    }
}
