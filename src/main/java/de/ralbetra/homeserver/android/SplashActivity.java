/*
 * Shows a vendor- and mode-themed splash icon, waits, and then forwards to the next screen. The
 * first creation in the process skips the fade-in and starts ShowNextActivityTask on a thread
 * right away. Later creations fade the content in and start the task from SplashAnimationListener
 * when the animation ends. The task polls the active flag, which a touch clears to cut the wait
 * short, then opens UDIDIsUnsafeWarningActivity or the screen StartupTargetResolver picks, and
 * finishes the splash.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.ralbetra.homeserver.Vendor;
import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.manager.SplashIconFactory;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.ActivityGate;
import de.ralbetra.homeserver.util.LogUtil;
import de.ralbetra.homeserver.util.SettingsStore;
import de.ralbetra.homeserver.util.StartupTargetResolver;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends Activity {

    /**
     * Static, so it is shared by all SplashActivity instances in the process; getAndSet in
     * onCreate lets exactly one creation see true.
     */
    private final static AtomicBoolean firstLaunch = new AtomicBoolean(true);

    private final static String logTag = LogUtil.tag(SplashActivity.class);

    ImageView splashImageView;

    /**
     * Cleared by a touch; the waiting loop in ShowNextActivityTask reads it from a worker thread
     * to stop early.
     */
    private boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final NightModeType mode = Application.getInstance().getNightModeType();
        if (VendorConfig.VENDOR == Vendor.FELLER) {
            setTheme(mode == NightModeType.DAY ? R.style.SplashActivityFellerDayMode : R.style.SplashActivityFellerNightMode);
        } else {
            setTheme(mode == NightModeType.DAY ? R.style.SplashActivityDayMode : R.style.SplashActivityNightMode);
        }

        setContentView(R.layout.splash);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        FileManager fileManager = new FileManager(this, -1L, 0);

        SplashIconFactory splashFactory = new SplashIconFactory(this, fileManager, mode, dm);

        splashImageView = (ImageView) findViewById(R.id.splash);
        // The icon is built for the full screen width in pixels from the display metrics read
        // above.
        splashImageView.setImageDrawable(splashFactory.createIcon(getString(R.string.Splash_Icon_Name), dm.widthPixels));

        final View rootView = findViewById(android.R.id.content);
        // The local copy shadows the static field; it is true only for the first creation since
        // the process started.
        final boolean firstLaunch = SplashActivity.firstLaunch.getAndSet(false);

        // register next activity task which will be done after the
        // animation was executed successfully
        if (!firstLaunch) {
            final Animation splashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            // The task is started from onAnimationEnd on a worker thread, so its sleep loop does
            // not block the UI thread.
            ShowNextActivityTask nextActivityTask = new ShowNextActivityTask(3000);
            splashAnimation.setAnimationListener(new SplashAnimationListener(nextActivityTask));

            // animation applied to the complete content view
            rootView.startAnimation(splashAnimation);
        } else {
            // On first launch the task runs on a plain thread without animation; the 100 passed
            // here only sets the field that toString reports.
            final Runnable nextActivityTask = new ShowNextActivityTask(100);
            final Thread thread = new Thread(nextActivityTask);
            thread.start();
        }

        LogUtil.info(logTag, "- afterView");
    }

    @Override
    public void onStart() {
        super.onStart();
		Tracker tracker = Application.getInstance().getTracker();  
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

	// disable splash screen with touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN clears active; every event is reported as handled by returning true.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            active = false;
        }
        return true;
    }

    @Override
    public String toString() {
        return logTag+"{" +
                "\nsuper="+super.toString()+",\n" +
                "active="+active+
                "}";
    }

    private final class ShowNextActivityTask implements Runnable {

        /**
         * Stored and shown by toString, but run computes its own wait time and does not read it.
         */
        int splashTime;

        private ShowNextActivityTask(int splashTime) {

            LogUtil.info(logTag, "+ ShowNextActivity\n"+ "splashTime = %1$d", splashTime);
            this.splashTime = splashTime;
            LogUtil.info(logTag, "- ShowNextActivity");
        }

        @Override
        public void run() {
            LogUtil.info(logTag, "+ ShowNextActivity.run");
            try {
                // This local shadows the field; the literal "release" does not contain "debug", so
                // the wait is 3000 ms.
                int splashTime = "release".toLowerCase().contains("debug")
                        ? 100
                        : 3000;

                LogUtil.debug(logTag,"+ ShowNextActivity.run with actualSplashTime = "+splashTime);
                int elapsedTime = 0;
                // Elapsed time grows by 100 per sleep while active, so without a touch the loop
                // ends after 31 sleeps, when 3100 exceeds 3000; a touch ends it after the current
                // sleep.
                while (active && (elapsedTime <= splashTime)) {

                    Thread.sleep(100);
                    if (active) {
                        elapsedTime += 100;
                    }
                }
            } catch (InterruptedException ignored) {
                LogUtil.debug(logTag,"LOG00011:", ignored);
            } finally {
                // The finally block runs after both a normal end and an interruption, so
                // forwarding happens either way, but only when ActivityGate.isReady accepts this
                // activity.
                if (ActivityGate.isReady(SplashActivity.this)) {
                    final SettingsStore settings = new SettingsStore(SplashActivity.this);
                    // An unsafe UDID takes precedence and shows the warning, whose proceed button
                    // then forwards to a target resolved the same way.
                    if (settings.isUdidUnsafe()) {
                        startActivity(new Intent(SplashActivity.this, UDIDIsUnsafeWarningActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, StartupTargetResolver.resolve(settings)));
                    }
                    // finish removes the splash from the back stack once the next screen has been
                    // started.
                    finish();
                }
            }
            LogUtil.info(logTag, "- ShowNextActivity.run");
        }

        @Override
        public String toString() {
            return "ShowNextActivity{" +
                    "\nsuper=" + super.toString() + ",\n" +
                    "splashTime=" + splashTime +
                    '}';
        }
    }

    /**
     * Static, so it holds no reference to the activity; it only owns the task to run.
     */
    private static class SplashAnimationListener implements Animation.AnimationListener {
        private final Runnable runnable;

        private SplashAnimationListener(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A null runnable starts nothing; otherwise a new thread is created each time the
            // animation ends.
            if (runnable != null) {
                new Thread(runnable).start();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public String toString() {
            return "SplashAnimationListener{\n" +
                    "super="+super.toString()+",\n" +
                    "runnable="+runnable +
                    '}';
        }
    }
}
