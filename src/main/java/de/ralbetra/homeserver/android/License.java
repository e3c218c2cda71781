/*
 * Activity that shows the license page named by Constants.LICENSE_URL in a WebView with zoom
 * controls, and reports its start and stop to the analytics tracker when one exists. It gives
 * SplashScreen as its display type.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

public class License
        extends Activity
        implements IActivity {

    private static final String TAG = Log.getLogTag(License.class);
    WebView webView;

    /**
     * webView must be assigned before this is called, since it is dereferenced directly; zoom
     * support and the built-in controls are set before the page starts loading.
     */
    void afterView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.loadUrl(Constants.getInstance().LICENSE_URL.toString());
    }

    @Override
    public IActivity.DisplayType getDisplayType() {
        return IActivity.DisplayType.SplashScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Starting the analytics tracker
        super.onStart();
        // The tracker is optional; when it is null, nothing is reported.
        Tracker mgr = ManagerFactory.getAnalyticsManager();
        if (mgr != null) {
            mgr.activityStart(this);
        }
    }

    @Override
    public void onStop() {
        // now take care of the analytics tracker
        super.onStop();
        // Unlike HomeServerActivity, the tracker is stopped only after super.onStop has run.
        Tracker mgr = ManagerFactory.getAnalyticsManager();
        if (mgr != null) {
            mgr.activityStop(this);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(100);
        builder.append(License.class.getSimpleName()).append('{');
        builder.append("\nsuper=").append(super.toString());
        builder.append(",\nwebView=").append(webView);
        builder.append('}');

        return builder.toString();
    }
}
