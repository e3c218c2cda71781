/*
 * Holds the one build-wide vendor constant; the private constructor blocks instances.
 */
package de.ralbetra.homeserver.android;

import de.ralbetra.homeserver.Vendor;

/**
 * The vendor this build is for.
 */
public final class VendorConfig {

    public static final Vendor VENDOR = Vendor.GIRA;

    private VendorConfig() {
    }
}
