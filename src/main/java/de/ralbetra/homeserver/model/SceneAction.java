/*
 * Scene operations with fixed integer codes 0 to 6. fromValue maps a code back to its constant.
 */
package de.ralbetra.homeserver.model;

public enum SceneAction {
    NONE(0),
    LEARN(1),
    RECALL(2),
    OFFSET_UP(3),
    OFFSET_DOWN(4),
    LIST_UP(5),
    LIST_DOWN(6);

    private int value;

    SceneAction(final int newValue) {
        value = newValue;
    }

    /**
     * Checks every constant. A code with no match, such as 9, returns NONE.
     */
    public static SceneAction fromValue(final int value) {
        for (final SceneAction k : SceneAction.values()) {
            if (k.getValue() == value)
                return k;
        }
        return SceneAction.NONE;
    }

    public int getValue() {
        return value;
    }
}
