/*
 * Boots the app as the platform would: it resolves the launcher activity from the package
 * manager's launch intent instead of naming it, then follows it past the splash image to the trial
 * check. One path ends at the refusal dialog, whose negative button finishes the splash. The other
 * path, with a later expiration date configured, hands on to HomeServerActivity_. Each screen
 * reached is printed to standard output.
 */
package de.ralbetra.homeserver.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.TestApp;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start as Android does it: Application_, then the manifest's launcher. Each screen reached
 * is printed; the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    private static Activity startLauncher() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("screen: application " + app.getClass().getName());
        // The launch intent comes from the manifest, so moving the launcher to another activity
        // needs no change here; the cast assumes that class is an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ImageView splash = activity.findViewById(R.id.splash);
        System.out.println("screen: " + launcher.getSimpleName() + " showing the splash image " + splash.getDrawable());
        assertNotNull(splash.getDrawable());
        // the splash waits three seconds on a worker thread before the trial check
        Thread.sleep(3600);
        // The sleep leaves 600 ms beyond the splash's wait. Idling then runs whatever was posted
        // to the main looper, such as the refusal dialog or the next activity start.
        TestApp.idle();
        return activity;
    }

    @Test
    public void shippedConfigEndsAtTheTrialRefusal() throws Exception {
        Activity splash = startLauncher();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(refusal);
        TextView message = refusal.findViewById(android.R.id.message);
        System.out.println("screen: dialog \"" + message.getText() + "\" with button "
                + refusal.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("Trial period expired.", message.getText().toString());
        // A refused trial must not start any further activity.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        // Pressing the negative button is expected to finish the splash activity.
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configNotYetExpiredOpensTheHomeServerActivity() throws Exception {
        // A far-future expiration date makes the trial check pass, so the splash starts
        // HomeServerActivity_ instead of showing the refusal.
        TestApp.useConfig("EXPIRATION_DATE", "2999-12-31");

        Activity splash = startLauncher();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeServerActivity_.class.getName(), next.getComponent().getClassName());
    }
}
