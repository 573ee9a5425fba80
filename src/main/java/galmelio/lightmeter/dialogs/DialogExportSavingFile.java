/*
 * Progress dialog for an export that either saves to a file or prepares data for sending,
 * depending on SharedPref.EXPORT_DO_SAVE. It holds no progress state of its own:
 * updateTextSavedVals and updateSavingStateState read the static fields in DataExport
 * (COUNTER_SAVED_VALS, IS_SAVING, LAST_SAVED_FILE_NAME) and redraw from them. The single button
 * cancels while IS_SAVING is true by setting DataExport.CANCEL_SAVING, and closes the dialog
 * otherwise. The cancel is also remembered locally so the final state reports a cancellation
 * instead of checking the file.
 */
package galmelio.lightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galmelio.lightmeter.DataExport;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;

import java.io.File;

public class DialogExportSavingFile extends Dialog {
	
	private Button btnOk;
	
	private ImageView imgViewOk;
	
	private TextView txtSavedValsHeader;
	private TextView txtSavedVals;
	private TextView txtSavingState;
	
	private LinearLayout linlayMain;
	
	/**
	 * Set when the button is pressed during saving; updateSavingStateState then shows the
	 * cancelled message instead of checking whether the file exists.
	 */
	private boolean isSavingCanceledByUser;
	
	
	
	public DialogExportSavingFile(Context context) {
		super(context);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_export_savingfile);
		
		// The title, the state text and the button text all depend on the same save-or-send flag.
		if(SharedPref.EXPORT_DO_SAVE){
			setTitle(context.getResources().getString(R.string.diaExportSave_header));
		}else{
			setTitle(context.getResources().getString(R.string.diaExportSave_header_prep));
		}		
		if(!((Activity) context).isFinishing()){//show dialog
			
			show();
		
			createLayout();
		}
	}
	
	@Override 
	public void onStop(){
		super.onStop();
		
		
	}
	
	public void createLayout(){
	      	
		linlayMain = (LinearLayout)findViewById(R.id.diaExpSaved_linlay_main);
        btnOk = (Button)findViewById(R.id.button_diaExportSave_ok);	
        imgViewOk = (ImageView) findViewById(R.id.imgview_diaExportSave_ok);
		
        txtSavedValsHeader = (TextView)findViewById(R.id.diaExpSaved_text_savedValsHeader);
		txtSavedVals = (TextView)findViewById(R.id.diaExpSaved_text_number_savedValues);
		txtSavingState = (TextView)findViewById(R.id.diaExpSaved_text_savingState);
		
		if(SharedPref.EXPORT_DO_SAVE){
			txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1));
			txtSavedValsHeader.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text2));
			btnOk.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_buttonCancel));
		}else{
			txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1_prep));
			txtSavedValsHeader.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text2_prep));
			btnOk.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_buttonCancel_prep));
		}
		// The button text is cleared after the mode-specific text was set, so the button starts
		// empty until updateSavingStateState sets it.
		btnOk.setText("");
		
		//init Button Listener
		initListener();
	}
	
	/**
	 * Shows progress as "saved / total", e.g. "150 / 200" on a grey background, which turns green
	 * once the counter reaches or passes the list size.
	 */
	public void updateTextSavedVals(){
		if(MainActivity.INSTANCE.dataRecording.allLightValues != null){
			txtSavedVals.setText("" + DataExport.COUNTER_SAVED_VALS + " / " + MainActivity.INSTANCE.dataRecording.allLightValues.size());
			if(DataExport.COUNTER_SAVED_VALS >= MainActivity.INSTANCE.dataRecording.allLightValues.size()){
				txtSavedVals.setBackgroundColor(0xFF66FF66);
			}else{
				txtSavedVals.setBackgroundColor(0xFFeeeeee);
			}
		}else{
			// Without a value list there is no total, so only the counter is shown.
			txtSavedVals.setText("" + DataExport.COUNTER_SAVED_VALS);
		}
		txtSavedVals.invalidate();
	}
	
	/**
	 * Refreshes the state text, its colour, the button text and the OK icon. During IS_SAVING the
	 * button shows cancel text and the icon is hidden; after saving, the icon is shown with an
	 * empty button.
	 */
	public void updateSavingStateState(){
		if(SharedPref.EXPORT_DO_SAVE){
			if(DataExport.IS_SAVING){
				//text + cancel button
				txtSavingState.setTextColor(0xFFeeeeee);
				txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1));
				btnOk.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_buttonCancel));
				imgViewOk.setVisibility(View.GONE);
			}else{
				// When no file name has been recorded, the state text is left unchanged, but in
				// save mode the OK icon is still shown below.
				if(DataExport.LAST_SAVED_FILE_NAME != null){
					//check for file exists and set message
					File fParent = new File(DataExport.FILE_PATH,DataExport.FILE_NAME);
	      	   		File f = new File(fParent,DataExport.LAST_SAVED_FILE_NAME);
	      	   		
	      	   		// A user cancel takes precedence over the file check, so a partly written file
	      	   		// is not reported as saved.
	      	   		if(isSavingCanceledByUser){
	      	   			txtSavingState.setTextColor(0xFFFF6666);
						txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1c));
	      	   		}else{
	      	   			if(f.exists()){
		      	   			//saved
		      	   			txtSavingState.setTextColor(0xFF66FF66);
							txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1a));
		      	   		}else{
		      	   			//not saved
		      	   			txtSavingState.setTextColor(0xFFFF6666);
							txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1b));
		      	   		}
	      	   		}
	      	   		
				}
				//ok button
				btnOk.setText("");
				imgViewOk.setVisibility(View.VISIBLE);
			}
		}else{
			if(DataExport.IS_SAVING){
				//text + cancel button
				txtSavingState.setTextColor(0xFFeeeeee);
				txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1_prep));
				btnOk.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_buttonCancel_prep));
				imgViewOk.setVisibility(View.GONE);
			}else{
				// In send mode the OK icon appears only once a file name is set, and only a
				// missing file changes the message; an existing file keeps the previous text.
				if(DataExport.LAST_SAVED_FILE_NAME != null){
					//check for file exists and set message
					File fParent = new File(DataExport.FILE_PATH,DataExport.FILE_NAME);
	      	   		File f = new File(fParent,DataExport.LAST_SAVED_FILE_NAME);
	      	   		if(!f.exists()){
	      	   			//not saved
	      	   			txtSavingState.setTextColor(0xFFFF6666);
						txtSavingState.setText(MainActivity.INSTANCE.getResources().getString(R.string.diaExportSave_text1b_prep));
	      	   		}
					//ok button
					btnOk.setText("");
					imgViewOk.setVisibility(View.VISIBLE);
				}
			}
		}	
		// Forces a redraw of the whole layout after the texts and colours have changed.
		linlayMain.invalidate();
	}
	
	public void initListener(){
		
		//ok button clicked
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// While saving, the button only requests cancellation and leaves the dialog open
				// so the final state can be displayed.
				if(DataExport.IS_SAVING){
					isSavingCanceledByUser = true;
					DataExport.CANCEL_SAVING = true;
				}else{
					dismiss();
				}
				
				
			}
		});
		
		
		
			
	}
	
}
