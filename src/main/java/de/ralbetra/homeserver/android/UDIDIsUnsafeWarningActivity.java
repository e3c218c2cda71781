/*
 * Warns that the device UDID is unsafe, with links in the text, and on proceed marks the warning
 * as accepted and forwards to the startup target.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.ralbetra.homeserver.util.SettingsStore;
import de.ralbetra.homeserver.util.StartupTargetResolver;

import java.util.regex.Pattern;

public class UDIDIsUnsafeWarningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udid_is_unsafe_warning);
        TextView view = (TextView) findViewById(R.id.udidwarningtextview);
        // The tested literal does not contain "feller", so the FELLER texts are not set and the
        // layout's texts stay.
        if ("giraProduction".toLowerCase().contains("feller")) {
            view.setText(R.string.FELLERUDIDIsUnsafeWarningText);

            TextView textView = (TextView) findViewById(R.id.udidwarningheadline);
            textView.setText(R.string.FELLERUDIDIsUnsafeWarningHeadline);

            Button btn = (Button) findViewById(R.id.proceedButton);
            btn.setText(R.string.FELLERUDIDIsUnsafeWarningProceedBtnLabel);
        }
        Linkify.addLinks(view, Pattern.compile("partner.vendor-a.example/kontakt/mail.html"), "https://");
        Linkify.addLinks(view, Pattern.compile("hotline@vendor-a.example"), "mailto:");
        Linkify.addLinks(view, Pattern.compile("customercare@vendor-b.example"), "mailto:");
    }

    public void proceedButtonClicked(View v) {
        SettingsStore settings = new SettingsStore(UDIDIsUnsafeWarningActivity.this);
        // The next activity is started before the acceptance flag is stored through a second
        // SettingsStore; finish then closes the warning.
        startActivity(new Intent(UDIDIsUnsafeWarningActivity.this, StartupTargetResolver.resolve(settings)));
        new SettingsStore(UDIDIsUnsafeWarningActivity.this).setUdidWarningAccepted(true);
        finish();
    }
}
