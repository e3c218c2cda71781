/*
 * A push group record holding key, name, subscription status and password in public fields, with
 * getters for them. It extends DbModel and overrides its isValid check, which here accepts every
 * instance and only logs entry and exit.
 */
package de.ralbetra.homeserver.model;

import de.ralbetra.homeserver.gridgui.model.DbModel;

import java.io.Serializable;
import java.util.logging.Logger;

public class PushGroup extends DbModel implements Serializable {
    private static final String TAG = PushGroup.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TAG);

    public String key;
    public String name;
    public String status;
    public String password;

    public PushGroup() {
        key = "";
        name = "";
        // A new group starts unsubscribed with an empty key and name. Its password stays null
        // until setPassword is called.
        status = "unsubscribed";
    }

    public PushGroup(final String key, final String name, final String status) {
        this.key = key;
        this.name = name;
        // Status is lowercased, so "Subscribed" is stored as "subscribed". A null status throws
        // NullPointerException.
        this.status = status.toLowerCase();
    }

    public String getKey() {
        return key;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    @Override
    public boolean isValid(final StringBuffer errorMessages) {
        LOGGER.entering(TAG, "isValid", errorMessages);
        final boolean valid = true;
        LOGGER.exiting(TAG, "isValid", new Object[]{valid, errorMessages});
        return valid;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "PushGroup{" +
                "\nsuper=" + super.toString() +
                ",\nkey='" + key + '\'' +
                ",\nname='" + name + '\'' +
                ",\nstatus=" + status +
                '}';
    }
}
