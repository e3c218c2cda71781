package de.ralbetra.homeserver.gridgui.engine;

/**
 * The design types INVALID, PLAIN or DESIGN2Q.
 */
public enum DesignType {
    /**
     * Only the constant names are defined, so ordinal() and name() depend on this order and
     * spelling.
     */
    INVALID, PLAIN, DESIGN2Q
}
