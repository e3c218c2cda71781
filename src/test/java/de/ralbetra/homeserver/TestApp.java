/*
 * Static helpers shared by Robolectric tests, used in a set order: bindServiceForReal or
 * startHomeServerActivity before the activity binds, then connect to reach a running session, then
 * the view helpers to find and click what the list shows, and reset after every test, which
 * StandIn.after calls itself. Looper work runs only when idle or waitFor is called, so each helper
 * that triggers UI work ends with one of them.
 */
package de.ralbetra.homeserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import de.ralbetra.homeserver.android.HomeServerActivity_;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.ProfileManager;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.service.HomeServerService;

import de.ralbetra.homeserver.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android does for the app under Robolectric and Robolectric leaves out: a bind to
 * HomeServerService reaches the real service; and, since Robolectric keeps static state from one
 * test to the next while it makes a new Application each time, the app's singletons are dropped
 * after each test so that the next Application initializes them again.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Lets a bind to HomeServerService reach a real, created service. */
    public static HomeServerService bindServiceForReal() {
        // Robolectric creates the service and its binder is registered on the shadow application,
        // so a later bindService to that component receives it; this must happen before the
        // activity binds.
        Application app = RuntimeEnvironment.getApplication();
        HomeServerService service = Robolectric.buildService(HomeServerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, HomeServerService.class));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeServerService.class), binder);
        return service;
    }

    /** Starts HomeServerActivity_ directly, behind the trial check, and lets its bind complete. */
    public static ActivityController<HomeServerActivity_> startHomeServerActivity() {
        bindServiceForReal();
        // setup takes the activity through create, start and resume, and idle then delivers the
        // queued connection callback.
        ActivityController<HomeServerActivity_> controller = Robolectric.buildActivity(HomeServerActivity_.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each round sleeps 50 ms so other threads can progress,
        // then advances the looper by 50 ms. A condition still unmet after ten seconds fails with
        // an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A HomeServer stand-in on a free port for one test; afterwards the app is reset and the stand-in stopped. */
    public static final class StandIn extends org.junit.rules.ExternalResource {

        public homeserver.HomeServerStandIn server;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the server pick its own port, which connect reads back with getPort; the
            // user and password match what connect stores in the profile.
            server = new homeserver.HomeServerStandIn(0, "admin", "secret").start();
        }

        @Override
        protected void after() {
            // reset comes first so the app disconnects while the server still answers; a failing
            // stop is rethrown unchecked because after cannot declare IOException.
            reset();
            try {
                server.stop();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** Starts the app behind the trial check and connects it to the stand-in, up to its Menu page. */
    public static void connect(homeserver.HomeServerStandIn server) throws InterruptedException {
        startHomeServerActivity();
        de.ralbetra.homeserver.gridgui.engine.GridUiController.getInstance().connectWithProfile(
                saveProfile("Stand-in", "127.0.0.1:" + server.getPort(), "admin", "secret"), true);
        // The profile is saved before connecting, and the call then waits until the controller
        // shows the Menu page, or waitFor fails after ten seconds.
        waitFor(() -> de.ralbetra.homeserver.gridgui.engine.GridUiController.getInstance().displayedContent
                == de.ralbetra.homeserver.model.PageType.Menu);
    }

    /** The rows of the content list, as the list builds them. */
    public static java.util.List<android.view.View> rows() {
        android.widget.ListView list = de.ralbetra.homeserver.gridgui.engine.GridContentPresenter.getInstance().getContentListView();
        java.util.List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a newly built row each time instead of
            // reusing one.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The views inside the given one (itself included) that pass the test, in drawing order. */
    public static java.util.List<android.view.View> views(android.view.View view, java.util.function.Predicate<android.view.View> test) {
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        collect(view, test, found);
        return found;
    }

    private static void collect(android.view.View view, java.util.function.Predicate<android.view.View> test,
            java.util.List<android.view.View> found) {
        // The walk is pre-order: a group is tested before its children, so the first match is the
        // outermost one in drawing order.
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, found);
            }
        }
    }

    /** Presses and releases the touch area as a finger does. */
    public static void tap(android.view.View area) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up land at 5,5 from the view's top-left corner, 50 ms apart on the same time
        // base, and idle then runs whatever the touch posted.
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Taps the row of the content list that shows the text, as a user does. */
    public static void tapRow(String text) {
        android.widget.ListView list = de.ralbetra.homeserver.gridgui.engine.GridContentPresenter.getInstance().getContentListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Rows are built anew, as in rows; the first row containing the text has its first
            // clickable view clicked, which may be the row itself, and no match fails the test.
            if (find(row, text) != null) {
                clickable(row).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view showing the text, inside the given view; null if none. */
    public static android.widget.TextView find(android.view.View view, String text) {
        java.util.List<android.view.View> found = views(view,
                v -> v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()));
        return found.isEmpty() ? null : (android.widget.TextView) found.get(0);
    }

    /** The first view inside the given one that reacts to a click. */
    public static android.view.View clickable(android.view.View view) {
        // Only views with an OnClickListener count, and the search goes outermost first, as in
        // views.
        java.util.List<android.view.View> found = views(view, android.view.View::hasOnClickListeners);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Replaces the shipped settings with a test-only copy that has the given values. */
    public static void useConfig(String... keysAndValues) throws IOException, ReflectiveOperationException {
        Properties config = new Properties();
        // The shipped file is loaded, and each key and value pair then overrides or adds one
        // property; keysAndValues must alternate key and value, so an odd count throws.
        try (InputStream shipped = RuntimeEnvironment.getApplication().getAssets().open("config-current/homeserver.config")) {
            config.load(shipped);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        config.store(bytes, null);
        // The stored bytes are read back into a new Constants; the static instance is cleared by
        // reflection first and then set through setInstance.
        field(Constants.class, "instance").set(null, null);
        Constants.setInstance(new Constants(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** Saves a profile as the profile mask does. */
    public static Profile saveProfile(String name, String address, String user, String password) {
        Profile profile = new Profile();
        profile.setName(name);
        profile.setAddress1(address);
        profile.setUsername(user);
        profile.setPassword(password);
        ProfileManager profiles = ManagerFactory.getProfileManager();
        // saveProfile stores tmpProfile, as the mask does after filling it, and the field is read
        // again after the save for the caller.
        profiles.tmpProfile = profile;
        profiles.saveProfile();
        return profiles.tmpProfile;
    }

    /** Drops the singletons so that the next test's Application starts afresh. */
    public static void reset() {
        // Only a bound service is disconnected; otherwise the singletons are dropped straight
        // away.
        if (ManagerFactory.getHomeServerManager() != null && ManagerFactory.getHomeServerManager().isServiceBound()) {
            ManagerFactory.getHomeServerManager().disconnect();
            // the disconnect runs on a thread of its own; its last events are handled here, not in the next test
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // This restores the interrupt flag so the interruption is not lost, and reset then
                // continues.
                Thread.currentThread().interrupt();
            }
            idle();
        }
        try {
            ((AtomicBoolean) field(de.ralbetra.homeserver.android.Application.class, "initialized").get(null)).set(false);
            field(de.ralbetra.homeserver.util.Constants.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.util.HomeServerContext.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.gridgui.engine.GridUiController.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.android.HomeServerActivity.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.gridgui.engine.GridContentPresenter.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.android.ForegroundState.class, "startedActivities").setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            // Field names are only checked when reset runs, so a renamed field fails the test
            // here.
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible lets
        // private statics be read and written.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
