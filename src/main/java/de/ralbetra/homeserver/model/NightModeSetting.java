/*
 * Night mode choices with fixed integer values, which fromValue maps back to constants.
 */
package de.ralbetra.homeserver.model;

public enum NightModeSetting {
    UNDEFINED(0),
    DAY(1),
    NIGHT(2),
    DEVICE(3),
    KNX(4);
    private final int value;

    NightModeSetting(final int newValue) {
        value = newValue;
    }

    /**
     * Scans every constant in turn. A value with no match, such as 7, yields UNDEFINED rather than
     * null.
     */
    public static NightModeSetting fromValue(final int value) {
        for (final NightModeSetting k : NightModeSetting.values()) {
            if (k.getValue() == value)
                return k;
        }
        return NightModeSetting.UNDEFINED;
    }

    public int getValue() {
        return value;
    }
}
