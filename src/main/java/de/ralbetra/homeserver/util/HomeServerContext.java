package de.ralbetra.homeserver.util;

import android.content.Context;
import android.content.MutableContextWrapper;

import com.solvirio.Assumed;
import com.solvirio.Required;

import de.ralbetra.homeserver.android.Application;
import de.ralbetra.homeserver.android.Application_;

/**
 * {@link MutableContextWrapper} that is used as base context to create all the other contexts.
 * <p>
 * It also holds context specific information.
 * 
 */
public final class HomeServerContext extends MutableContextWrapper {
    private static final String TAG = Log.getLogTag(HomeServerContext.class);

    /**
     * Volatile so that a thread reading the instance sees the one set by createInstance.
     */
    private static volatile HomeServerContext instance = null;

    private String address;

    /**
     * -1 means that no profile has been set.
     */
    private long profileId = -1;

    private String sessionKey;

    public boolean isConnectionCancelled;

    public static HomeServerContext createInstance(Context base) {
        Required.notNull(base, "context");
        // createInstance may be called only once; getInstance requires that it was called before.
        Assumed.isNull(instance, "this.instance");
        instance = new HomeServerContext(base);
        return instance;
    }

    public static HomeServerContext getInstance() {
        Assumed.notNull(instance, "instance");
        return instance;
    }

    public static Application getInstanceAsApplication() {
        Assumed.notNull(instance, "instance");
        final Context baseContext = instance.getBaseContext();
        Assumed.notNull(baseContext, "baseContext");
        // The base context must be the generated Application_ subclass before it is cast to
        // Application.
        Assumed.isInstance(baseContext, Application_.class, "baseContext");
        return (Application) baseContext;
    }

    public static boolean isInstanceSet() {
        return instance != null;
    }

    /**
     * Instantiates a {@code HomeServerContext} object wrapping around the passed in {@code base}.
     * 
     * @param base
     *            the base context
     */
    private HomeServerContext(final Context base) {
        super(base);
    }

    /**
     * @return The address, the HomeServer's address
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * @return The profileId
     */
    public long getProfileId() {
        return this.profileId;
    }

    /**
     * @return The sessionKey
     */
    public String getSessionKey() {
        return this.sessionKey;
    }

    /**
     * @param address
     *            The address to set, the HomeServer's address
     */
    public void setAddress(final String address) {
        this.address = address;
    }

    /**
     * @param profileId
     *            The profileId to set
     */
    public void setProfileId(final long profileId) {
        this.profileId = profileId;
    }

    /**
     * @param sessionKey
     *            The sessionKey to set
     */
    public void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(100);
        return builder.append(TAG)
                .append("{super=").append(super.toString())
                .append(", address=“").append(this.address).append('”')
                .append(", isConnectionCancelled=").append(this.isConnectionCancelled)
                .append(", profileId=").append(this.profileId)
                .append(", sessionKey=“").append(this.sessionKey).append('”')
                .append('}').toString();
    }
}
