/*
 * Reads and writes the start-screen values through the app's SettingsManager as strings,
 * converting booleans and version numbers both ways; StartupTargetResolver compares
 * getLastSeenVersion with getCurrentVersion.
 */
package de.ralbetra.homeserver.util;

import android.content.Context;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.SettingsManager;

/**
 * The settings of the start screens (device id warning, privacy statement), kept with the app's
 * other settings.
 */
public final class SettingsStore {

    /** The version of the privacy statement this build ships. */
    private static final int PRIVACY_STATEMENT_VERSION = 1;

    private static final String UDID_UNSAFE = "udidUnsafe";

    private static final String UDID_WARNING_ACCEPTED = "udidWarningAccepted";

    private static final String ACCEPTED_VERSION = "privacyStatementAcceptedVersion";

    /**
     * This is taken from ManagerFactory when the store is built, so the factory must be set up
     * beforehand.
     */
    private final SettingsManager settings = ManagerFactory.getSettingsManager();

    public SettingsStore(Context context) {
        super();
    }

    /** Whether the device's id was found unsafe. */
    public boolean isUdidUnsafe() {
        // Any stored text other than true, ignoring case, reads as false.
        return Boolean.parseBoolean(settings.getString(UDID_UNSAFE));
    }

    public void setUdidWarningAccepted(boolean accepted) {
        settings.set(UDID_WARNING_ACCEPTED, String.valueOf(accepted));
    }

    public int getCurrentVersion() {
        return PRIVACY_STATEMENT_VERSION;
    }

    /** The privacy statement version the user agreed to last; 0 if none. */
    public int getLastSeenVersion() {
        final String version = settings.getString(ACCEPTED_VERSION);
        // An empty value means no agreement yet; any other value must be the decimal text that
        // setAcceptedVersion writes, or parseInt throws.
        return version.isEmpty() ? 0 : Integer.parseInt(version);
    }

    public void setAcceptedVersion(int version) {
        settings.set(ACCEPTED_VERSION, String.valueOf(version));
    }
}
