/*
 * Enumerates the two vendors, GIRA and FELLER, that app code branches on.
 */
package de.ralbetra.homeserver;

public enum Vendor {
    GIRA,
    FELLER
}
