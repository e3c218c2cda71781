/*
 * Start and stop commands for a sequence, coded 1 and 2, with NONE as 0.
 */
package de.ralbetra.homeserver.model;

public enum SequenceAction {
    NONE(0),
    START(1),
    STOP(2);
    private final int value;

    SequenceAction(final int newValue) {
        value = newValue;
    }

    /**
     * An unknown code falls back to NONE rather than null.
     */
    public static SequenceAction fromValue(final int value) {
        for (final SequenceAction k : SequenceAction.values()) {
            if (k.getValue() == value)
                return k;
        }
        return SequenceAction.NONE;
    }

    public int getValue() {
        return value;
    }
}
