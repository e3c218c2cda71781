/*
 * Shows the license text in a WebView styled after a template TextView and themed for day or night
 * mode, and reports its start and stop to the app's Tracker when one exists.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.LogUtil;
import de.ralbetra.homeserver.util.WebViewStyler;

public class LicenseActivity extends Activity {

    private static final String logTag = LogUtil.tag(LicenseActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setTheme(Application.getInstance().getNightModeType() == NightModeType.DAY ? R.style.LicenseActivityDayMode : R.style.LicenseActivityNightMode);        

        setContentView(R.layout.license);
		
		TextView styleTemplate = (TextView) findViewById(R.id.StyleTemplateTextView);
		WebView bodyWebView = (WebView) findViewById(R.id.LicenceTextView);
		
		WebViewStyler styler = new WebViewStyler(bodyWebView);
		styler.setAutoStyle(true);
		styler.setTextColor(styleTemplate.getCurrentTextColor());
		styler.setTemplateView(styleTemplate);
		styler.apply();
		String url;
        // The tested string is a fixed literal without "feller", so this always picks LicenseUrl,
        // not LicenseFellerUrl.
        if ("giraProduction".toLowerCase().contains("feller")) {
            url = getResources().getString(R.string.LicenseFellerUrl);
        } else {
            url = getResources().getString(R.string.LicenseUrl);
        }
		// A URL not starting with file: is not loaded and the WebView stays empty.
		if (url!=null && url.startsWith("file:")) {
			bodyWebView.loadUrl(url);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = Application.getInstance().getTracker();  
		// getTracker may return null, in which case tracking is skipped; onStop mirrors this
		// check.
		if (tracker!=null) {
			tracker.startTracking(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Tracker tracker = Application.getInstance().getTracker();  
		if (tracker!=null) {
			tracker.stopTracking(this);
		}
	}
 
	public void proceedButtonClicked(View v) {
		finish();
	}

}
