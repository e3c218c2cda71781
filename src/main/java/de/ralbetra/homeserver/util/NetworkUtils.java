package de.ralbetra.homeserver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    static final String TAG = Log.getLogTag(NetworkUtils.class);

    /**
     * Get the name of the currently active network connection type or <tt>"none"</tt>.
     * <p>
     * Type names are e.g. WLAN, Mobile etc. but not limited to these. See the
     * <tt>ConnectivityManager.TYPE_*</tt> constants for a list of the known types
     * 
     * @return the name of the currenlty active network connection type or <tt>"none"</tt>
     */
    public static String getNetworkTypeName() {
        ConnectivityManager conMan = (ConnectivityManager) HomeServerContext.getInstance()
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        // A null active network means there is no default connection, which is reported as "none".
        return (netInfo == null) ? "none" : netInfo.getTypeName();
    }

    /**
     * Checks whether a network connection is available.
     * <p>
     * The connection type (mobile, WLAN, ...) this is checked for isn't relevant.
     * 
     * @return whether any network connection is available
     */
    public static boolean isNetworkConnectionAvailable() {
        ConnectivityManager conMan = (ConnectivityManager) HomeServerContext.getInstance()
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        // Both checks are required; a network can be available and still not connected, and that
        // counts as no connection.
        return (netInfo != null) ? netInfo.isAvailable() && netInfo.isConnected() : false;
    }

    private NetworkUtils() {
        // nothing to instantiate here
    }

}
