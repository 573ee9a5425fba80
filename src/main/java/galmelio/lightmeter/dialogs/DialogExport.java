/*
 * Lets the user choose the export format (text or CSV) and the export target (save to a file or
 * send). The choices are written straight into the static SharedPref fields as radio buttons
 * change, and they are persisted in onStop. The constructor makes sure a DataRecording exists and
 * prepares the file name before the layout reads them. The dialog shows how many values are
 * recorded and when the first one was taken. OK closes this dialog and asks MainActivity to open
 * the saving dialog.
 */
package galmelio.lightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import galmelio.lightmeter.DataExport;
import galmelio.lightmeter.DataRecording;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;
import galmelio.lightmeter.TimeAndDate;

public class DialogExport extends Dialog {
	
	private Button btnOk;
	private Button btnCancel;
	
	private TextView txtHeaderDataInfo;
	private TextView txtCacheValues;
	private TextView txtCacheDate;
	
	private MainActivity main;
	
	private RadioButton rdbtnText;
	private RadioButton rdbtnCsv;
	private RadioButton rdbtnSave;
	private RadioButton rdbtnSend;
	
	
	private TextView txtSaveSendExtra;
	
	
	
	
	public DialogExport(Context context) {
		super(context);
		
		main = (MainActivity)context;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_export);
		setTitle(context.getResources().getString(R.string.diaExport_header));
		
		
		// Creates an empty recording if none exists, so the value count read in createLayout has
		// an object to read from.
		if(main.dataRecording == null){
			main.dataRecording = new DataRecording();
		}
		// Prepares DataExport.FILE_PATH and FILE_NAME before manageSaveSendText shows them in the
		// save hint.
		DataExport.setUpFileName();
		
		
		if(!((Activity) context).isFinishing()){//show dialog
			
			show();
		
			createLayout();
		}
	}
	
	@Override 
	public void onStop(){
		super.onStop();
		
		// Persists the export choices on every stop, whether the dialog was closed with OK or with
		// Cancel.
		if(main != null){
			SharedPref.saveSharedPreferences(main);
		}
	}
	
	public void createLayout(){
	      	
        btnOk = (Button)findViewById(R.id.button_diaExport_ok);	
		btnCancel = (Button)findViewById(R.id.button_diaExport_cancel);
		
		rdbtnText = (RadioButton) findViewById(R.id.radio_diaExport_text);
		rdbtnCsv = (RadioButton) findViewById(R.id.radio_diaExport_csv);
		
		rdbtnSave = (RadioButton) findViewById(R.id.radio_diaExport_save);
		rdbtnSend = (RadioButton) findViewById(R.id.radio_diaExport_send);
		
		txtSaveSendExtra = (TextView) findViewById(R.id.textView2x);
		
		txtHeaderDataInfo = (TextView) findViewById(R.id.txt_diaExport_headerDataInfo);
		txtCacheValues = (TextView) findViewById(R.id.textView0aValues);
		txtCacheDate = (TextView) findViewById(R.id.textView0aDate);	
		
		
		
		
		// The radio buttons are preset before initListener registers any listeners, so these
		// setChecked calls do not write back to SharedPref.
		if(SharedPref.EXPORT_AS_TEXT){
			rdbtnText.setChecked(true);
		}else{
			rdbtnCsv.setChecked(true);
		}
		
		
		//data
		if(main.dataRecording.allLightValues != null && main.dataRecording.allLightValues.size() > 0){
			txtCacheValues.setText("" + main.dataRecording.allLightValues.size());
			txtCacheDate.setText(TimeAndDate.getDate(main.dataRecording.allLightValues.get(0).time) + "  " + TimeAndDate.getTime(main.dataRecording.allLightValues.get(0).time, TimeAndDate.TIME_WITHOUT_SECONDS));
		}else{
			txtCacheValues.setText(R.string.diaExport_text0a_noData);
			txtCacheDate.setText(R.string.diaExport_text0a_noData);
		}
		
		txtHeaderDataInfo.setText(R.string.diaExport_text0_recorded); 
			
		
		
		manageSaveSendText();
		
		//init Button Listener
		initListener();
	}
	
	/**
	 * Sets the save or send radio button and the hint text from SharedPref.EXPORT_DO_SAVE. When
	 * saving is chosen but DataExport.IS_FILE_WRITABLE is false, OK is disabled and a no-storage
	 * message is shown. Sending always keeps OK enabled.
	 */
	public void manageSaveSendText(){
		String txt;
		if(SharedPref.EXPORT_DO_SAVE){
			rdbtnSave.setChecked(true);
			if(DataExport.IS_FILE_WRITABLE){
				btnOk.setEnabled(true);
				txt = main.getResources().getString(R.string.diaExport_text2xSave) + " " + DataExport.FILE_PATH + "/" + DataExport.FILE_NAME;
			}else{
				btnOk.setEnabled(false);
				txt = main.getResources().getString(R.string.diaExport_no_storage);
			}
			txtSaveSendExtra.setText(txt);
		}else{
			rdbtnSend.setChecked(true);
			btnOk.setEnabled(true);
			txtSaveSendExtra.setText(R.string.diaExport_text2xSend);
		}
	}
	
	public void initListener(){
		
		//ok button clicked
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				dismiss();
				
				// Dismisses this dialog first, then hands off to MainActivity to open the saving
				// dialog.
				main.openDialogExportSavingData();
				
			}
		});
		
		//cancel button clicked
		btnCancel.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		// Only the text button is listened to, so a CSV choice is recorded as EXPORT_AS_TEXT =
		// false when text becomes unchecked.
		rdbtnText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPref.EXPORT_AS_TEXT = isChecked;
			}
		});
		
		// Re-running manageSaveSendText keeps OK's enabled state and the path hint in step with
		// the new save or send choice.
		rdbtnSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPref.EXPORT_DO_SAVE = isChecked;
				manageSaveSendText();
			}
		});
			
	}
}
