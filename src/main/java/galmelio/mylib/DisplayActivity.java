package galmelio.mylib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base activity that sets the content view from layoutIdPortrait, locks the orientation, keeps
 * the screen on if wanted and lets the subclass build its layout in doCreateLayout.
 */
public abstract class DisplayActivity extends Activity
{
	public boolean layoutWasCreated;
	public boolean isKeepScreenOn;
	public boolean isPortrait;
	public int layoutIdPortrait;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// layoutIdPortrait is read here, so a subclass must set it before calling super.onCreate.
		setContentView(layoutIdPortrait);

		if(isPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		manageKeepScreenOn(isKeepScreenOn);

		// Runs after the content view is set, so doCreateLayout can find its views.
		// layoutWasCreated only becomes true once doCreateLayout returns.
		doCreateLayout();
		layoutWasCreated = true;
	}

	public abstract void doCreateLayout();

	public void manageKeepScreenOn(boolean keepScreenOn)
	{
		isKeepScreenOn = keepScreenOn;

		if(keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
