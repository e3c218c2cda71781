/*
 * After apply installs a WebViewClient, every finished page load calls style while autoStyle is
 * on. style builds CSS from textColor and the template's text size, injects it by JavaScript and
 * reports it to the StyleListener. The setters may be called before or after apply, because style
 * reads the fields anew at each load.
 */
package de.ralbetra.homeserver.util;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Styles the page a web view loads like a template text view: its text colour and size, on a
 * transparent background.
 */
public final class WebViewStyler {

    public interface StyleListener {
        void onStyleFinished(String newCss, boolean cssChanged);
    }

    private final WebView webView;

    private boolean autoStyle;

    private int textColor = Color.BLACK;

    private TextView templateView;

    private StyleListener styleListener;

    private String appliedCss = "";

    public WebViewStyler(WebView webView) {
        this.webView = webView;
    }

    public void setAutoStyle(boolean autoStyle) {
        this.autoStyle = autoStyle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTemplateView(TextView templateView) {
        this.templateView = templateView;
    }

    public void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    /**
     * Styles each page the web view finishes loading, when auto styling is on.
     */
    public void apply() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // This replaces any client set on the web view before, and autoStyle is checked at each
        // load rather than when apply runs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (autoStyle) {
                    style();
                }
            }
        });
    }

    private void style() {
        // The mask drops alpha, so 0xFF336699 becomes #336699.
        final StringBuilder css = new StringBuilder("body{color:").append(String.format("#%06X", 0xFFFFFF & textColor)).append(";");
        if (templateView != null) {
            final float density = templateView.getResources().getDisplayMetrics().scaledDensity;
            // getTextSize is in pixels; dividing by scaledDensity gives sp, written as CSS px, so
            // 42 at a density of 3 gives 14px.
            css.append("font-size:").append(Math.round(templateView.getTextSize() / density)).append("px;");
        }
        css.append("background-color:transparent;}");
        final String newCss = css.toString();
        // The first call compares with the empty string and so always reports a change.
        final boolean cssChanged = !newCss.equals(appliedCss);
        appliedCss = newCss;
        // Each load adds a new style element. The listener is called right after the script is
        // handed to the web view, not when the script has run.
        webView.evaluateJavascript("(function(){var s=document.createElement('style');s.innerHTML='" + newCss
                + "';document.head.appendChild(s);})()", null);
        if (styleListener != null) {
            styleListener.onStyleFinished(newCss, cssChanged);
        }
    }
}
