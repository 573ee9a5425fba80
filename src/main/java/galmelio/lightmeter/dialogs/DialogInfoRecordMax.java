/*
 * Shows the fixed layout about the recording limit under a title, with one OK button that simply
 * dismisses the dialog. The listener is attached only when the dialog is actually shown.
 */
package galmelio.lightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import galmelio.lightmeter.R;

public class DialogInfoRecordMax extends Dialog {
	
	private Button btnOk;
	
	public DialogInfoRecordMax(Context context) {
		super(context);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_info_record_max);
		
		
		
		setTitle(context.getResources().getString(R.string.diaRecordMax_header));
		
		
		// Shows and wires the dialog only while the host activity is not finishing; otherwise
		// btnOk stays null.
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
	      	
		
        btnOk = (Button)findViewById(R.id.button_diaRecordMax_ok);	
		
			
		
		//init Button Listener
		initListener();
	}
	
	
	
	public void initListener(){
		
		//ok button clicked
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		
		
	
		
	}
	
}
