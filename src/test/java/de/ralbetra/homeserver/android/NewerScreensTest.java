/*
 * Builds each screen of the newer start flow directly with Robolectric and follows the intents it
 * starts. The splash leads to the consent or the device-id warning; the warning and what's-new
 * lead on to the consent or the main activity; the consent leads to the revoke screen, which leads
 * back to the splash. Which screen follows depends on stored settings, mainly the accepted
 * statement version against the current one and the udidUnsafe flag. Web pages are not really
 * loaded, so the tests check the requested URL and call the page-finished callback themselves.
 */
package de.ralbetra.homeserver.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.SettingsStore;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The screens of the newer version, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class NewerScreensTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    /**
     * Consumes the recorded start, so a second call sees the start after it; fails if the activity
     * started nothing.
     */
    private static String next(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    /**
     * Idling afterwards runs anything the click posted to the main looper before the test checks
     * the effect.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestApp.idle();
    }

    private static String splashTarget() throws Exception {
        // firstLaunch is a static flag. Setting it back to true by reflection makes every call
        // behave like the first launch, whatever earlier calls or tests left in it.
        Field first = SplashActivity.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        ((AtomicBoolean) first.get(null)).set(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.splash)).getDrawable());
        long now = SystemClock.uptimeMillis();
        // A single touch-down at (1, 1) is enough to cut the splash's wait short.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = System.currentTimeMillis() + 2000;
        Intent started;
        // The start arrives some time after the tap, so the loop peeks without consuming it every
        // 20 ms, for at most 2000 ms; next() then consumes it.
        while ((started = Shadows.shadowOf(splash).peekNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("a tap ends the wait", started);
        return next(splash);
    }

    @Test
    public void splashLeadsToTheConsentOrToTheDeviceIdWarning() throws Exception {
        // Without the flag the splash goes to the consent screen; once udidUnsafe is stored as
        // true, the same start goes to the warning instead.
        assertEquals(AgreeToPrivacyStatementActivity.class.getName(), splashTarget());
        ManagerFactory.getSettingsManager().set("udidUnsafe", "true");
        assertEquals(UDIDIsUnsafeWarningActivity.class.getName(), splashTarget());
    }

    @Test
    public void deviceIdWarningLinksItsContactsAndProceeds() {
        Activity warning = Robolectric.buildActivity(UDIDIsUnsafeWarningActivity.class).setup().get();
        TextView text = warning.findViewById(R.id.udidwarningtextview);
        // The warning text must carry exactly two URL spans, the contacts named in the test.
        URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        // Marking the current version as accepted first makes proceeding go straight to
        // HomeServerActivity instead of to the consent screen.
        new SettingsStore(warning).setAcceptedVersion(new SettingsStore(warning).getCurrentVersion());
        click(warning, R.id.proceedButton);
        assertEquals(HomeServerActivity.class.getName(), next(warning));
        assertTrue(warning.isFinishing());
    }

    @Test
    public void whatsNewProceedsToTheConsentUntilTheCurrentStatementIsAccepted() {
        Activity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        ShadowWebView page = Shadows.shadowOf((WebView) whatsNew.findViewById(R.id.WhatsNewBodyTextView));
        assertEquals(whatsNew.getString(R.string.WhatsNewUrl), page.getLastLoadedUrl());
        // The button is found by its visible text, so relabelling it breaks this lookup.
        Button proceed = (Button) TestApp.find(whatsNew.getWindow().getDecorView(), "OK");
        proceed.performClick();
        assertEquals(AgreeToPrivacyStatementActivity.class.getName(), next(whatsNew));

        // Once the current version is accepted, a new what's-new instance proceeds to
        // HomeServerActivity instead.
        SettingsStore settings = new SettingsStore(whatsNew);
        settings.setAcceptedVersion(settings.getCurrentVersion());
        Activity again = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        TestApp.find(again.getWindow().getDecorView(), "OK").performClick();
        assertEquals(HomeServerActivity.class.getName(), next(again));
    }

    @Test
    public void agreeingStoresTheVersionAndDisagreeingLeadsToTheRevokeScreen() {
        Activity consent = Robolectric.buildActivity(AgreeToPrivacyStatementActivity.class).setup().get();
        WebView body = consent.findViewById(R.id.AgreeToPrivacyStatementBodyTextView);
        // In question mode the statement URL carries the suffix shown. The page-finished callback
        // is invoked by hand, after which both buttons are expected to be enabled.
        assertEquals(consent.getString(R.string.PrivacyStatementUrl) + "?questionmode", Shadows.shadowOf(body).getLastLoadedUrl());
        Shadows.shadowOf(body).getWebViewClient().onPageFinished(body, Shadows.shadowOf(body).getLastLoadedUrl());
        TestApp.idle();
        assertTrue(consent.findViewById(R.id.AgreeToPrivacyStatementAgreeBtn).isEnabled());
        assertTrue(consent.findViewById(R.id.AgreeToPrivacyStatementDisagreeBtn).isEnabled());

        click(consent, R.id.AgreeToPrivacyStatementDisagreeBtn);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer to the confirmation leaves the consent screen open; the positive
        // answer leads to RevokePrivacyStatementActivity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(consent.isFinishing());
        click(consent, R.id.AgreeToPrivacyStatementDisagreeBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(RevokePrivacyStatementActivity.class.getName(), next(consent));

        Activity revoke = Robolectric.buildActivity(RevokePrivacyStatementActivity.class).setup().get();
        // The revoke screen's back button, found by its string resource text, returns to
        // SplashActivity.
        TestApp.find(revoke.getWindow().getDecorView(), revoke.getString(R.string.RevokePrivacyStatementBackBtn)).performClick();
        assertEquals(SplashActivity.class.getName(), next(revoke));

        Activity consentAgain = Robolectric.buildActivity(AgreeToPrivacyStatementActivity.class).setup().get();
        // A fresh consent screen is used, and its agree button is clicked without calling the
        // page-finished callback; the current version must then be stored as the last seen one.
        click(consentAgain, R.id.AgreeToPrivacyStatementAgreeBtn);
        SettingsStore settings = new SettingsStore(consentAgain);
        assertEquals(settings.getCurrentVersion(), settings.getLastSeenVersion());
        assertEquals(HomeServerActivity.class.getName(), next(consentAgain));
    }

    @Test
    public void statementAndLicencePagesAreStyledLikeTheTemplateText() throws Exception {
        Activity statement = Robolectric.buildActivity(PrivacyStatementActivity.class).setup().get();
        WebView body = statement.findViewById(R.id.PrivacyStatementBodyTextView);
        assertEquals(statement.getString(R.string.PrivacyStatementUrl), Shadows.shadowOf(body).getLastLoadedUrl());
        Shadows.shadowOf(body).getWebViewClient().onPageFinished(body, Shadows.shadowOf(body).getLastLoadedUrl());
        int color = ((TextView) statement.findViewById(R.id.StyleTemplateTextView)).getCurrentTextColor();
        // The injected script must carry the template text's colour as six hex digits without
        // alpha: a colour of 0xFF336699 gives color:#336699.
        assertTrue(Shadows.shadowOf(body).getLastEvaluatedJavascript().contains(String.format("color:#%06X", 0xFFFFFF & color)));

        Activity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        WebView licenceBody = licence.findViewById(R.id.LicenceTextView);
        assertEquals(licence.getString(R.string.LicenseUrl), Shadows.shadowOf(licenceBody).getLastLoadedUrl());

        // the same pages as content, for whoever asks the provider
        ParcelFileDescriptor page = RuntimeEnvironment.getApplication().getContentResolver()
                .openFileDescriptor(Uri.parse("content://de.ralbetra.homeserver.android.html/privacy_statement.html"), "r");
        // Reads the descriptor from the app's html content provider in full as UTF-8 and checks
        // for the statement heading; try-with-resources closes the stream.
        try (FileInputStream in = new FileInputStream(page.getFileDescriptor())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy statement"));
        }
    }
}
