package de.ralbetra.homeserver.android;

public final class R {
    
    public static final class string {
    }
}
