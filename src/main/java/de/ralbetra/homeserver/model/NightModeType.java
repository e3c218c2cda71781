/*
 * Day and night modes, each tagged with a fixed integer value.
 */
package de.ralbetra.homeserver.model;

public enum NightModeType {
    DAY(1),
    NIGHT(2);
    private final int value;

    NightModeType(final int newValue) {
        value = newValue;
    }
}
