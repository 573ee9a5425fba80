/*
 * Lets the user edit three calibration numbers: a factor, a measured value and a reference value.
 * They are loaded from the static fields in SharedPref, and any two of them determine the third.
 * Typing a measured or reference value recomputes factor = reference / measured, and typing a
 * factor recomputes reference = measured × factor. The pressedButton field records which field
 * last gained focus, so only that field's text watcher recomputes. Every recomputation
 * re-validates all three fields, which enables or disables OK. OK writes the parsed values back
 * and persists them, while Cancel restores the snapshot taken when the layout was built.
 */
package galmelio.lightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galmelio.handy.stuff.Stuff;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;

import java.text.DecimalFormat;

public class DialogCalibrate extends Dialog {
	
	private EditText editFactor;
	private EditText editMeasured;
	private EditText editReference;
	
	private Button btnOk;
	private Button btnCancel;
	
	private ImageView imgViewOk;
	
	private TextView txtWarning;
	
	/**
	 * Both flags are recomputed by checkForWrongRange: hasWrongSign when a field does not parse as
	 * a float, hasWrongRange when a parsed value falls outside [0, 1E06). Either one disables OK.
	 */
	private boolean hasWrongSign;
	private boolean hasWrongRange;
	
	private int colorEditText;
	/**
	 * Starts at 0, which equals BTN_FACTOR, so the factor watcher is the active one until another
	 * field gains focus. Gating the watchers on this value keeps a programmatic setText on another
	 * field from starting a second recomputation.
	 */
	private int pressedButton;
	/**
	 * Snapshot of the SharedPref values taken in createLayout; the Cancel listener writes these
	 * back.
	 */
	private float oldFactor;
	private float oldMeasured;
	private float oldReference;
	
	private static int BTN_FACTOR = 0;
	private static int BTN_MEAS = 1;
	private static int BTN_REF = 2;
	
	private DecimalFormat df = new DecimalFormat("#,##0");
	
	public DialogCalibrate(Context context) {
		super(context);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_calibrate);
		setTitle(context.getResources().getString(R.string.diaCal_header));
		
		// The layout is wired only while the host activity is still running; otherwise the view
		// fields stay null.
		if(!((Activity) context).isFinishing()){//show dialog
			
			show();
		
			createLayout();
		}
	}
	
	
	@Override 
	public void onStop(){
		super.onStop();
		
		// Hides the soft keyboard for each of the three edit fields so it does not remain on
		// screen once the dialog stops.
		InputMethodManager imm = (InputMethodManager)MainActivity.INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(editFactor.getWindowToken(),0);
		imm.hideSoftInputFromWindow(editMeasured.getWindowToken(),0);
		imm.hideSoftInputFromWindow(editReference.getWindowToken(),0);
	}
	
	
	public void createLayout(){
	      	
		
        btnOk = (Button)findViewById(R.id.button_diaCal_ok);	
		btnCancel = (Button)findViewById(R.id.button_diaCal_cancel);
		
		imgViewOk = (ImageView) findViewById(R.id.imgview_diaCal_ok);
		
		editFactor = (EditText)findViewById(R.id.diaCal_editText_factor);
		editMeasured = (EditText)findViewById(R.id.diaCal_editText_measuredVal);
		editReference = (EditText)findViewById(R.id.diaCal_editText_referenceVal);
		
		txtWarning = (TextView)findViewById(R.id.textViewWarning);
		// The fields are filled before initListener registers the watchers, so these setText calls
		// trigger no recomputation.
		editFactor.setText("" + SharedPref.CAL_FACTOR);
		editMeasured.setText("" + SharedPref.CAL_MEASURED);
		editReference.setText("" + SharedPref.CAL_REFERENCE);
		// The limit is formatted with grouping separators for the default locale, e.g. "1,000,000"
		// in an English locale, and it matches the 1E06F bound used in checkForWrongRange.
		txtWarning.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaCal_warning) + " " + df.format(1000000L) + ".");
		
		
      	// Text colour that a field returns to after it parses and passes the range check; invalid
      	// fields use red 0xFFcc5555 instead.
      	if(Build.VERSION.SDK_INT >= 11){
      		colorEditText = Color.WHITE;
      	}else{
      		colorEditText = Color.BLACK;
      	}
      	oldFactor = SharedPref.CAL_FACTOR;
      	oldMeasured = SharedPref.CAL_MEASURED;
      	oldReference = SharedPref.CAL_REFERENCE;
      	
      	
      	// Validates the stored values at once, so OK starts disabled if any of them is already out
      	// of range.
      	manageWrongStuff();
		
		
		//init Button Listener
		initListener();
	}
	
	public void initListener(){
		
		//ok button clicked
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The fields are parsed again at click time; a field that failed to parse would
				// store 0 here.
				SharedPref.CAL_FACTOR = checkAndGetFactor();
				SharedPref.CAL_MEASURED = checkAndGetMeasuredValue();
				SharedPref.CAL_REFERENCE = checkAndGetReferenceValue();
				
				// Refreshes the calibration text in the settings view, if one exists, before the
				// values are persisted.
				if(MainActivity.INSTANCE.settings != null){
					MainActivity.INSTANCE.settings.updateCalibrateText();
				}
					
				if(MainActivity.INSTANCE != null){
					SharedPref.saveSharedPreferences(MainActivity.INSTANCE);
				}
				
				dismiss();
			}
		});
		
		//cancel button clicked
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Writes the snapshot back, so any value set while the dialog was open is
				// discarded.
				SharedPref.CAL_FACTOR = oldFactor;
		      	SharedPref.CAL_MEASURED = oldMeasured;
		      	SharedPref.CAL_REFERENCE = oldReference;
		      	
				dismiss();
				
			}
		});
		
		//Text change listener
		editFactor.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
			
				// Runs only while the factor field holds focus, so the setText that actionMeasured
				// or actionReference issue on this field does not recompute the reference again.
				if(pressedButton == BTN_FACTOR){
					actionFactor();
				}
				
			}
		});
		
		//Text change listener
		editMeasured.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
	
			@Override
			public void afterTextChanged(Editable s) {
				if(pressedButton == BTN_MEAS){
					actionMeasured();
				}
				
			}
		});
		
		//Text change listener
		editReference.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
	
			@Override
			public void afterTextChanged(Editable s) {
				
				if(pressedButton == BTN_REF){
					actionReference();
				}
			}
		});
		
		
		
		
		// These three focus listeners only record which field is being edited; the text watchers
		// above read that value.
		editFactor.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					pressedButton = BTN_FACTOR;
				}
				
			}
		});
		
		
		editMeasured.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pressedButton = BTN_MEAS;
				}
				
			}
		});
		
		
		editReference.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){
					pressedButton = BTN_REF;
				}
			}
		});
		
		
		
		
		
	}
	
	/**
	 * Recomputes the factor from the other two fields, e.g. measured 200 and reference 500 give
	 * 500 / 200 = 2.5, which is passed through Stuff.round with 2L. A measured value of 0 yields a
	 * factor of 0 rather than a division. The setText on editFactor fires its watcher, but
	 * pressedButton is BTN_REF at that point, so actionFactor is not run.
	 */
	public void actionReference(){
		
		float meas = checkAndGetMeasuredValue();
		float ref = checkAndGetReferenceValue();
		
		float f = 0;
		if(meas != 0){
			f = Stuff.round(ref / meas, 2L);
		}
		editFactor.setText("" + f);
		
		manageWrongStuff();
	}
	
	/**
	 * Uses the same formula as actionReference; the only difference is that it is triggered by the
	 * measured field's watcher.
	 */
	public void actionMeasured(){
		
		float meas = checkAndGetMeasuredValue();
		float ref = checkAndGetReferenceValue();
		
		float f = 0;
		if(meas != 0){
			f = Stuff.round(ref / meas, 2L);
		}
		editFactor.setText("" + f);
		
		manageWrongStuff();
	}
	
	/**
	 * Recomputes the reference as measured × factor, e.g. 200 × 2.5 = 500, rounded through
	 * Stuff.round with 2L. The reference watcher stays inactive because focus is in the factor
	 * field.
	 */
	public void actionFactor(){
		
		
		try{
			float fac = checkAndGetFactor();
			editReference.setText("" + Stuff.round(checkAndGetMeasuredValue() * fac, 2L));
		}catch(NumberFormatException nfe){
			hasWrongSign = true;
			editFactor.setTextColor(0xFFcc5555);//red
		}
		
		
		manageWrongStuff();
	}
	
	/**
	 * Returns 0 when the text is empty or not a number, which sets hasWrongSign.
	 */
	public float checkAndGetFactor(){
		float ret = 0;
		try{
			ret = Float.parseFloat(editFactor.getText().toString());
			editFactor.setTextColor(colorEditText);
		}catch(NumberFormatException nfe){
			hasWrongSign = true;
			editFactor.setTextColor(0xFFcc5555);//red
		}
		return ret;
	}
	
	public float checkAndGetMeasuredValue(){
		float ret = 0;
		try{
			ret = Float.parseFloat(editMeasured.getText().toString());
			editMeasured.setTextColor(colorEditText);
		}catch(NumberFormatException nfe){
			hasWrongSign = true;
			editMeasured.setTextColor(0xFFcc5555);//red
		}
		return ret;
	}
	
	public float checkAndGetReferenceValue(){
		float ret = 0;
		try{
			ret = Float.parseFloat(editReference.getText().toString());
			editReference.setTextColor(colorEditText);
		}catch(NumberFormatException nfe){
			hasWrongSign = true;
			editReference.setTextColor(0xFFcc5555);//red
		}
		return ret;
	}
	
	
	/**
	 * Runs the full validation, then either disables OK and greys its icon with an SRC_IN colour
	 * filter, or re-enables OK and clears the filter.
	 */
	public void manageWrongStuff(){
		
		checkForWrongRange();
		
		if(hasWrongSign || hasWrongRange){
			
			btnOk.setEnabled(false);
			
			imgViewOk.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
		}else{
			
			btnOk.setEnabled(true);
			imgViewOk.setColorFilter(null);
			
		}
	}
	
	/**
	 * The colours and hasWrongSign are reset first, and then each field is re-parsed, so
	 * hasWrongSign tells whether any field does not parse.
	 */
	public void checkForWrongRange(){
		
		// The flag and the colours are reset before re-parsing; without this, a field once marked
		// red or invalid would stay so after being corrected.
		hasWrongSign = false;
		editFactor.setTextColor(colorEditText);
		editMeasured.setTextColor(colorEditText);
		editReference.setTextColor(colorEditText);
		
		float meas = checkAndGetMeasuredValue();
		float ref = checkAndGetReferenceValue();
		float fac = checkAndGetFactor();
			
		hasWrongRange = false;	
		// The accepted range is [0, 1E06): 999999 passes, while 1000000 or -1 fail. A field that
		// did not parse yields 0, which passes this check and is caught by hasWrongSign instead.
		if(fac >= 1E06F || fac < 0){
			hasWrongRange = true;
			editFactor.setTextColor(0xFFcc5555);//red
		}
		if(meas >= 1E06F || meas < 0){
			hasWrongRange = true;
			editMeasured.setTextColor(0xFFcc5555);//red
		}
		if(ref >= 1E06F || ref < 0){
			hasWrongRange = true;
			editReference.setTextColor(0xFFcc5555);//red
		}
		
		// The warning text is shown whenever either kind of error is present and is removed from
		// the layout otherwise.
		if(hasWrongRange || hasWrongSign){
			txtWarning.setVisibility(View.VISIBLE);
		}else{
			txtWarning.setVisibility(View.GONE);
		}
	}
}
