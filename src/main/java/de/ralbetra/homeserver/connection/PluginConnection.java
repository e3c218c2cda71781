/*
 * Fetches a URL with a plain HTTP GET and returns the response body as one string, for requests to
 * the plugin portal. sendGetRequest turns a PluginHttpRequest into its URL via generateRequest and
 * then delegates to sendGetRequestUrl.
 */
package de.ralbetra.homeserver.connection;

import de.ralbetra.homeserver.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class to represent the Base connection to the Plugin portal.
 * 
 */
public class PluginConnection
{
    private static final String TAG = Log.getLogTag(PluginConnection.class);

    /** the key of the plugin */
    String pluginKey;

    /**
     * Sends a getRequest with a Base request.
     * 
     * @param httpRequest the object with the request to the portal.
     * @return the response String from the portal.
     */
    public String sendGetRequest(PluginHttpRequest httpRequest)
    {
        Log.d(TAG, "+ sendGetRequest\n" + "> httpRequest = %1$s", httpRequest);
        // The request object alone decides the full URL; nothing is added here.
        String urlAddress = httpRequest.generateRequest();
        String retval = sendGetRequestUrl(urlAddress);
        Log.d(TAG, "- sendGetRequest\n" + "> retval = %1$s", retval);
        return retval;
    }

    public String sendGetRequestUrl(String urlAddress)
    {
        Log.d(TAG, "+ sendGetRequestUrl\n" + "> urlAddress = %1$s", urlAddress);
        String retval = null;
        HttpClient client;
        // A new client is made for each call, so nothing is shared between requests.
        client = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlAddress);

        try
        {
            // The body is read whatever the status code, so an error page also comes back as text.
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // The body is decoded as ISO-8859-1 regardless of any charset the server declares.
            InputStreamReader isr = new InputStreamReader(is, "ISO-8859-1");
            BufferedReader in = new BufferedReader(isr);
            String line = null;
            StringBuilder sb = new StringBuilder(1000);
            // readLine drops line breaks, so lines are joined with nothing between them: a body of
            // lines a and b gives ab.
            while((line = in.readLine()) != null)
            {
                sb.append(line);
            }
            retval = sb.toString();
        } catch(ClientProtocolException e)
        {
            // On any failure the method returns null instead of throwing, so callers must handle
            // null.
            Log.e(TAG, "LOG00240: connection with “%1$s” failed", e, urlAddress);
        } catch(IOException e)
        {
            Log.e(TAG, "LOG00250: connection with “%1$s” failed", e, urlAddress);
        }

        Log.d(TAG, "- sendGetRequestUrl\n" + "> retval = %1$s", retval, urlAddress);
        return retval;
    }

    @Override
    public String toString()
    {
        return new StringBuilder(100).append("PluginConnection").append("{").append("\nsuper=").append(super.toString()).append(",\npluginKey=").append('\'').append(pluginKey).append('\'').append("}").toString();
    }
}
