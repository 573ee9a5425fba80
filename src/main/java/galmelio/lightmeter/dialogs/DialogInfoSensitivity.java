/*
 * Shows a dialog with information on sensitivity, which its OK button closes.
 */
package galmelio.lightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import galmelio.lightmeter.R;

public class DialogInfoSensitivity extends Dialog {
	private Button btnOk;
	
	public DialogInfoSensitivity(Context context) {
		super(context);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_info_sensitivity);
		setTitle(context.getResources().getString(R.string.diaSens_header));
		// The context is cast to Activity. The dialog is shown and its button wired only while
		// that activity is not finishing, so otherwise btnOk stays null.
		if((!((Activity) context).isFinishing())) {
			show();
			createLayout();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void createLayout() {
		// This runs after setContentView, so the button can be found in the inflated layout.
		btnOk = (Button) findViewById(R.id.button_diaSens_ok);
		initListener();
	}
	
	public void initListener() {
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}			
		});
	}
}
