/*
 * Shows a splash image, scaled to the screen width, on a background colour that depends on the
 * profile, and then hands over to the next activity after a wait. The subclass calls afterView
 * once the layout is set, and afterView chooses one of two paths. On the first show in the process
 * it starts the waiting thread at once. On later shows it fades in the content and starts the
 * thread when the animation ends. The thread polls the volatile active flag, which onTouchEvent
 * clears, so a touch cuts the wait short; it then posts the device check and the activity start
 * back to the UI thread.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.ralbetra.homeserver.manager.IconManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.util.DevicePolicy;
import de.ralbetra.homeserver.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash screen that is shown while starting the Homeserver App.
 */
public class Splash extends Activity implements IActivity
{

    private static final String TAG = Log.getLogTag(Splash.class);

    /**
     * onTouchEvent writes this flag on the UI thread and the waiting thread reads it, so it is
     * volatile. It starts true in each new instance, and nothing here sets it back.
     */
    private volatile boolean active = true;

    ImageView imageView;

    Animation fadeIn;

    int spashScreenBackground;

    int spashScreenBackgroundFeller;

    /**
     * It is static, so it outlives single activity instances: only the first afterView in the
     * process finds it true and skips the fade-in.
     */
    private static final AtomicBoolean showSpash = new AtomicBoolean(true);

    void afterView()
    {
        Log.d(TAG, "+ afterView> fadeIn                      = %1$s" + "> imageView                   = %2$s> spashScreenBackground       = %3$d> spashScreenBackgroundFeller = %4$d", fadeIn, imageView, spashScreenBackground, spashScreenBackgroundFeller);
        // Holt die Dimensionen des Bildschirms um die Größe des Splashscreens entsprechend
        // anzupassen.
        DisplayMetrics metrics = new DisplayMetrics();
        // The drawable is scaled to the screen width in pixels; the height is not used.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        IconManager iconManager = ManagerFactory.getIconManager();
        imageView.setImageDrawable(iconManager.getDrawableWidthOnly(Application.profile.getSpashScreenName(), metrics.widthPixels));

        int splashScreenBackground;
        // The Feller profile gets its own background colour; every other profile uses the default
        // one.
        if(Application.profile == Application.Profile.Feller)
        {
            splashScreenBackground = this.spashScreenBackgroundFeller;
        } else
        {
            splashScreenBackground = this.spashScreenBackground;
        }

        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundColor(splashScreenBackground);
        // getAndSet reads and clears the flag in one step, so two calls cannot both take the
        // first-show branch.
        if(!showSpash.getAndSet(false))
        {
            Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadein);
            // On later shows the wait starts only once the fade-in has ended, through
            // AnimationListener.
            Runnable next = new ShowNextActivity(3000);
            animation.setAnimationListener(new AnimationListener(next));
            rootView.startAnimation(animation);
        } else
        {
            // On the first show there is no animation and the waiting thread starts at once; it
            // has to run off the UI thread because it sleeps.
            ShowNextActivity showNextActivityRunneable = new ShowNextActivity(100);
            new Thread(showNextActivityRunneable).start();
        }

        Log.d(TAG, "- afterView");
    }

    /**
     * Used for test to simulate that the activity got showed before.
     */
    static void resetSplash()
    {
        // Clearing the flag makes the next afterView take the fade-in path.
        showSpash.set(false);
    }

    private final class ShowNextActivity implements Runnable
    {
        int splashTime;

        private ShowNextActivity(int splashTime)
        {
            Log.d(TAG, "+ ShowNextActivity\n" + "splashTime = %1$d", splashTime);
            this.splashTime = splashTime;
            Log.d(TAG, "- ShowNextActivity");
        }

        @Override
        public void run()
        {
            Log.d(TAG, "+ ShowNextActivity.run");
            int time = 0;
            try
            {
                // waits until the splash time is over or the user touched the screen
                while(active && time < 3000)
                {
                    Thread.sleep(100);
                    if(active)
                    {
                        time += 100;
                    }
                }
            } catch(InterruptedException e)
            {
                // An interrupt also ends the wait, and the finally block still moves on.
                Log.w(TAG, "LOG00011:", e);
            } finally
            {
                // The check shows its refusal in this activity, so it runs on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The intent is built and started only when DevicePolicy.isValidDevice
                        // accepts the device.
                        if(DevicePolicy.isValidDevice(Splash.this))
                        {
                            HomeServerActivity_.intent(Splash.this).start();
                        }
                    }
                });
            }
            Log.d(TAG, "- ShowNextActivity.run");
        }

        @Override
        public String toString()
        {
            return new StringBuilder(100).append("ShowNextActivity").append("{").append("\nsuper=").append(super.toString()).append(",\nsplashTime=").append(splashTime).append("}").toString();
        }
    }

    /**
     * Connects the end of the fade-in to the waiting runnable.
     */
    private static class AnimationListener implements Animation.AnimationListener
    {

        private final Runnable runnable;

        private AnimationListener(Runnable runnable)
        {
            this.runnable = runnable;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if(runnable != null)
            {
                // Animation callbacks arrive on the UI thread, so the sleeping runnable gets its
                // own thread.
                new Thread(runnable).start();
            }
        }

        @Override
        public String toString()
        {
            return new StringBuilder(100).append("SplashAnimationListener").append("{\n").append("super=").append(super.toString()).append(",\nrunnable=").append(runnable).append("}").toString();
        }
    }


    @Override
    public IActivity.DisplayType getDisplayType()
    {
        return IActivity.DisplayType.SplashScreen;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Tracker analyticsManager = ManagerFactory.getAnalyticsManager();
        // The analytics manager may be absent; start and stop are reported only when it exists.
        if(analyticsManager != null)
        {
            analyticsManager.activityStart(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Tracker analyticsManager = ManagerFactory.getAnalyticsManager();
        if(analyticsManager != null)
        {
            analyticsManager.activityStop(this);
        }
    }

    /**
     * If the user touches the screen the splash will be interrupted.
     * 
     * @param event
     * @return true if consumed, otherwise false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the initial press ends the wait. True is returned for every event, so the activity
        // consumes them all.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            active = false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return new StringBuilder(105).append(TAG).append("{").append("\nsuper=").append(super.toString()).append(",\nactive=").append(active).append("}").toString();
    }
}
