/*
 * Shows the consent layout for a ConsentManager, whose flags decide which parts are visible each
 * time the dialog opens. The constructor wires the two links and the three buttons. Agree and
 * disagree store the answer through setPolicyAccepted, which also ends the first run, and agree
 * then calls showTheAdNow. isDialogActive is true from show until the dialog is dismissed in any
 * way.
 */
package galmelio.userconsentcbb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import galmelio.userconsent.ConsentManager;

/**
 * The privacy and ads dialog: as information with OK, or asking the user to agree or disagree.
 */
public class MyConsentDialog extends Dialog
{
	/**
	 * Set just before super.show and cleared by the dismiss listener, so it also turns false when
	 * the information dialog is closed with Back.
	 */
	public boolean isDialogActive;
	private ConsentManager consentManager;
	private String textPolicyLink;

	public MyConsentDialog(ConsentManager consentManager)
	{
		super(consentManager.context);
		this.consentManager = consentManager;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consent_dialog);
		// Each link opens the text it shows as a URI, so the policy link opens whatever
		// setTextPolicyLink put there.
		openLinkOnTouch((TextView)findViewById(R.id.txt_cd_policy_link));
		openLinkOnTouch((TextView)findViewById(R.id.txt_cd_hint_link));

		// An answer is needed, so only the information can be closed with Back.
		setCancelable(consentManager.showAsInfo);

		findViewById(R.id.button_cd_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		findViewById(R.id.button_cd_agree).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The answer is committed before the dismiss and the ad call, so showTheAdNow
				// already sees the policy as accepted.
				consentManager.setPolicyAccepted(true);
				dismiss();
				consentManager.showTheAdNow();
			}
		});

		findViewById(R.id.button_cd_disagree).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				consentManager.setPolicyAccepted(false);
				dismiss();
			}
		});

		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				isDialogActive = false;
			}
		});
	}

	public void setTextPolicyLink(String textPolicyLink)
	{
		this.textPolicyLink = textPolicyLink;
	}

	@Override
	public void show()
	{
		// With null, the link keeps the text from the layout.
		if(textPolicyLink != null)
			((TextView)findViewById(R.id.txt_cd_policy_link)).setText(textPolicyLink);

		// Worked out again on every show, so the EU text follows the current SIM, network or
		// locale country.
		findViewById(R.id.txt_cd_euText).setVisibility(consentManager.checkIfEuCountry() ? View.VISIBLE : View.GONE);
		setVisible(consentManager.showPolicy, R.id.txt_cd_policy, R.id.txt_cd_policy_link);
		setVisible(consentManager.showHint, R.id.txt_cd_hint, R.id.txt_cd_hint_link);
		// One button row is shown and the other is hidden: OK for information, agree and disagree
		// when asking.
		setVisible(consentManager.showAsInfo, R.id.linlay_cd_buttonOk);
		setVisible(!consentManager.showAsInfo, R.id.linlay_cd_buttonsMustAccept);

		isDialogActive = true;
		super.show();
	}

	private void setVisible(boolean visible, int... ids)
	{
		for(int id : ids)
			findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void openLinkOnTouch(final TextView txtLink)
	{
		txtLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(txtLink.getText().toString())));
			}
		});
	}
}
