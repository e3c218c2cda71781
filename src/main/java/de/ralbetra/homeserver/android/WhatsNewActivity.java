/*
 * Shows the what's-new page in a styled, themed WebView, and on proceed sends the user either
 * straight to HomeServerActivity or first to AgreeToPrivacyStatementActivity, depending on the
 * stored privacy statement versions.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.LogUtil;
import de.ralbetra.homeserver.util.SettingsStore;
import de.ralbetra.homeserver.util.WebViewStyler;

public class WhatsNewActivity extends Activity {

    private static final String logTag = LogUtil.tag(WhatsNewActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setTheme(Application.getInstance().getNightModeType() == NightModeType.DAY ? R.style.WhatsNewActivityDayMode : R.style.WhatsNewActivityNightMode);        

        setContentView(R.layout.activity_whats_new);
		
		TextView styleTemplate = (TextView) findViewById(R.id.StyleTemplateTextView);
		WebView bodyWebView = (WebView) findViewById(R.id.WhatsNewBodyTextView);
		
		WebViewStyler styler = new WebViewStyler(bodyWebView);
		styler.setAutoStyle(true);
		styler.setTextColor(styleTemplate.getCurrentTextColor());
		styler.setTemplateView(styleTemplate);
		styler.apply();
		
		final String url = getResources().getString(R.string.WhatsNewUrl);
		// Only file: URLs are loaded; an exception from loadUrl is logged and printed, leaving the
		// WebView empty instead of ending onCreate.
		if(url!=null && url.startsWith("file:")){
    		try {
    			bodyWebView.loadUrl(url);
			}
			catch (Exception e) {
				Log.d(logTag, "loading URL '"+url+"' to webview throwed exception: " + e);;
				e.printStackTrace();
			}
		}
    }

    /**
     * Check whether the user already agreed to the current privacy statement version, otherwise he will be forced to do so.
     */
    public void proceedButtonClicked(View v) {
		SettingsStore settings = new SettingsStore(this);
    	int privacyStatementVersion = settings.getLastSeenVersion();
    	int currentVersion = settings.getCurrentVersion();
    	// A last-seen version of zero or lower counts as never agreed. Example: last seen 3 and
    	// current 3 goes to HomeServerActivity; last seen 3 and current 4, or last seen 0, goes to
    	// the agree screen.
    	if (privacyStatementVersion > 0  && privacyStatementVersion == currentVersion) {
			// already agreed to current statement, nothing to do
	    	startActivity(new Intent(this, HomeServerActivity.class));
    	}
    	else {
    		// never agreed to current statement, so do it now
    		startActivity(new Intent(this, AgreeToPrivacyStatementActivity.class));
    	}
    	// finish runs on both paths so this screen is not left on the back stack.
    	finish();
    }
}
