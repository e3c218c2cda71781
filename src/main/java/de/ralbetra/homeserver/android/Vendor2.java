package de.ralbetra.homeserver.android;

import de.ralbetra.homeserver.Vendor;

/**
 * The vendor this build is for, as the push code reads it.
 */
public final class Vendor2 {

    public static Vendor vendor = VendorConfig.VENDOR;

    private Vendor2() {
    }
}
