/*
 * Picks the next start activity from the stored consent version alone.
 */
package de.ralbetra.homeserver.util;

import android.app.Activity;

import de.ralbetra.homeserver.android.AgreeToPrivacyStatementActivity;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.WhatsNewActivity;

/**
 * Where the start screens lead: the app once the current privacy statement is agreed to; after an
 * update that brought a new statement, What's new first; else the consent.
 */
public final class StartupTargetResolver {

    private StartupTargetResolver() {
    }

    public static Class<? extends Activity> resolve(SettingsStore settings) {
        final int accepted = settings.getLastSeenVersion();
        // Example with current version 1: a stored 1 opens the app and a stored 0 opens the
        // consent; any other positive value, including one above the current version, leads to
        // What's new.
        if (accepted > 0 && accepted == settings.getCurrentVersion()) {
            return HomeServerActivity.class;
        }
        return accepted > 0 ? WhatsNewActivity.class : AgreeToPrivacyStatementActivity.class;
    }
}
