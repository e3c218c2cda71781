/*
 * Shows the privacy statement in a themed WebView and lets the user agree or disagree. Agreeing
 * stores the current statement version as accepted and moves on to HomeServerActivity. Disagreeing
 * asks for confirmation first and then leads to RevokePrivacyStatementActivity. The WebViewStyler
 * takes its text colour from a template TextView, and its finish callback enables both buttons and
 * gives them the confirm text colour.
 */
package de.ralbetra.homeserver.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.LogUtil;
import de.ralbetra.homeserver.util.SettingsStore;
import de.ralbetra.homeserver.util.WebViewStyler;

public class AgreeToPrivacyStatementActivity  extends Activity{

    private static final String logTag = LogUtil.tag(AgreeToPrivacyStatementActivity.class);
	private WebView bodyWebView;

    /**
     * Records the current version as the accepted one before starting HomeServerActivity; finish
     * removes this screen so Back does not return to it.
     */
    public void agreeBtnClicked(View v) {
		SettingsStore settings = new SettingsStore(this);
    	settings.setAcceptedVersion(settings.getCurrentVersion());
    	startActivity(new Intent(this, HomeServerActivity.class));
    	finish();
	}

	public void disagreeBtnClicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.AgreeToPrivacyStatementEnsureQuestionText);
		builder.setCancelable(true);
        // The positive button is the disagree action: it leaves for RevokePrivacyStatementActivity
        // and finishes this activity, while the negative button only closes the dialog and keeps
        // the statement on screen.
        builder.setPositiveButton(R.string.AgreeToPrivacyStatementDisagreeBtnLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
				AgreeToPrivacyStatementActivity.this.startActivity(new Intent(AgreeToPrivacyStatementActivity.this, RevokePrivacyStatementActivity.class));
				AgreeToPrivacyStatementActivity.this.finish();
            }
        });
		builder.setNegativeButton(R.string.PrivacyStatementProceedBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

        AlertDialog alert = builder.create();
		alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so the day or night style applies to the inflated
		// layout.
		setTheme(Application.getInstance().getNightModeType() == NightModeType.DAY ? R.style.AgreeToPrivacyStatementActivityDayMode : R.style.AgreeToPrivacyStatementActivityNightMode);        

		// Hide action bar
		try {
			// requestFeature only works before setContentView; if it throws, or getActionBar
			// returns null, the catch logs it and the screen is still built.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			final ActionBar actionBar = getActionBar();
			actionBar.hide();	
		} catch (Exception e) {
			LogUtil.info(logTag, "cannot hide Action Bar because: "+ e.getMessage());
		}
        setContentView(R.layout.activity_agree_to_privacy_statement);
		
		TextView styleTemplate = (TextView) findViewById(R.id.StyleTemplateTextView);
		bodyWebView = (WebView) findViewById(R.id.AgreeToPrivacyStatementBodyTextView);
		
		WebViewStyler styler = new WebViewStyler(bodyWebView);
		styler.setAutoStyle(true);
		// The web text takes the colour the theme gave the template TextView, so it follows day or
		// night mode.
		styler.setTextColor(styleTemplate.getCurrentTextColor());
		styler.setTemplateView(styleTemplate);
		styler.apply();
		// Both buttons are enabled once styling has finished, whether or not the CSS changed.
		// The callback may arrive off the UI thread, hence runOnUiThread.
		styler.setStyleListener(new WebViewStyler.StyleListener() {
			@Override
			public void onStyleFinished(String newCss, final boolean cssChanged) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Button btnAgree = (Button)findViewById(R.id.AgreeToPrivacyStatementAgreeBtn);
						Button btnDisagree = (Button)findViewById(R.id.AgreeToPrivacyStatementDisagreeBtn);
						btnAgree.setEnabled(true);
						btnAgree.setTextColor(AgreeToPrivacyStatementActivity.this.getResources().getColor(R.color.ButtonTextConfirm));
						btnDisagree.setEnabled(true);
						btnDisagree.setTextColor(AgreeToPrivacyStatementActivity.this.getResources().getColor(R.color.ButtonTextConfirm));
					}
				});
			}
		});
		final String url = getResources().getString(R.string.PrivacyStatementUrl);
		// Only file: URLs are loaded; any other value leaves the WebView empty. The query string
		// questionmode is added here, while PrivacyStatementActivity loads the same URL without
		// it.
		if (url!=null && url.startsWith("file:")) {
			bodyWebView.loadUrl(url+"?questionmode");
		}
	}

}
