/*
 * Shows the privacy statement read-only in a WebView styled after a template TextView, with a day
 * or night theme; the proceed button just closes it.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.WebViewStyler;

public class PrivacyStatementActivity  extends Activity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setTheme(Application.getInstance().getNightModeType() == NightModeType.DAY ? R.style.PrivacyStatementActivityDayMode : R.style.PrivacyStatementActivityNightMode);        

        setContentView(R.layout.activity_privacy_statement);
		
		TextView styleTemplate = (TextView) findViewById(R.id.StyleTemplateTextView);
		WebView bodyWebView = (WebView) findViewById(R.id.PrivacyStatementBodyTextView);
		
		// Styling is set up from the template's text colour before the page is loaded, with the
		// same settings as the other statement screens.
		WebViewStyler styler = new WebViewStyler(bodyWebView);
		styler.setAutoStyle(true);
		styler.setTextColor(styleTemplate.getCurrentTextColor());
		styler.setTemplateView(styleTemplate);
		styler.apply();
		
		final String url = getResources().getString(R.string.PrivacyStatementUrl);
		// Unlike AgreeToPrivacyStatementActivity, no questionmode query is appended and no buttons
		// wait for styling.
		if (url!=null && url.startsWith("file:")) {
			bodyWebView.loadUrl(url);
		}
	}

    public void proceedButtonClicked(View v) {
		finish();
    }

}
