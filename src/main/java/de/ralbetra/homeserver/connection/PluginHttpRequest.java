/*
 * Base for plugin portal requests: each subclass builds its full URL in generateRequest, which
 * PluginConnection.sendGetRequest then fetches.
 */
package de.ralbetra.homeserver.connection;

/**
 * Class to represent the Base Class for http request to the Plugin portal.
 * 
 */
public abstract class PluginHttpRequest
{

    /** the requestId to access the portal request via xml */
    String requestID;

    /**
     * generates a request String with all Parameters to call over the http request to the portal.
     * 
     * @return the full url to access the port.
     */
    public abstract String generateRequest();

    @Override
    public String toString()
    {
        // Appends requestID in quotes after Object's own text, for logging.
        return new StringBuilder(100).append("PluginHttpRequest").append("{").append("\nsuper=").append(super.toString()).append(",\nrequestID=").append('\'').append(requestID).append('\'').append("}").toString();
    }
}
