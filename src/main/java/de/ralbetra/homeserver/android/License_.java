/*
 * Binds the license WebView after the layout is set, then hands control to afterView. onCreate
 * sets the license layout, and every setContentView overload calls afterSetContentView_, which
 * looks the view up by its id before afterView runs.
 */
package de.ralbetra.homeserver.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class License_
    extends License
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license);
    }

    /**
     * There is nothing to prepare before super.onCreate for this screen.
     */
    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        webView = ((WebView) findViewById(R.id.LicenceTextView));
        afterView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }
}
