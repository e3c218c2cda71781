package de.ralbetra.homeserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import de.ralbetra.homeserver.android.HomeServerActivity_;
import de.ralbetra.homeserver.service.HomeServerService;

import java.lang.reflect.Field;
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
        Application app = RuntimeEnvironment.getApplication();
        HomeServerService service = Robolectric.buildService(HomeServerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, HomeServerService.class));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeServerService.class), binder);
        return service;
    }

    /** Starts HomeServerActivity_ directly, behind the trial check, and lets its bind complete. */
    public static ActivityController<HomeServerActivity_> startHomeServerActivity() {
        bindServiceForReal();
        ActivityController<HomeServerActivity_> controller = Robolectric.buildActivity(HomeServerActivity_.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Drops the singletons so that the next test's Application starts afresh. */
    public static void reset() {
        try {
            ((AtomicBoolean) field(de.ralbetra.homeserver.android.Application.class, "initialized").get(null)).set(false);
            field(de.ralbetra.homeserver.util.Constants.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.util.HomeServerContext.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.gridgui.engine.GridUiController.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.android.HomeServerActivity.class, "instance").set(null, null);
            field(de.ralbetra.homeserver.gridgui.engine.GridContentPresenter.class, "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
