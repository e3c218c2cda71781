/*
 * Downloads a fixed set of client resource files from the HomeServer over HTTP into local storage,
 * and hands saved files to XML parsers. download walks the list and stops between files once
 * setInterrupted has been called. downloadFile substitutes the design id, skips names already
 * stored, saves the body of a 2xx response and returns the local path. parse opens such a path and
 * feeds it to a parser.
 */
package de.ralbetra.homeserver.connection;

import com.solvirio.Required;

import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Klasse zum verwalten der Dateien
 */
public class ResourcesProcessor
{
    private static final String TAG = Log.getLogTag(ResourcesProcessor.class);

    /** names of the files which needs to be downloaded */
    private static final String[] files = new String[]{"/quad/client/client_project.xml", "/quad/client/client_language.xml", "/quad/client/design_##/client_design.xml", "/quad/client/design_##/client_templates.xml", "/quad/client/design_##/client_icons.png.zip", "/quad/client/design_##/client_icons.svg.zip", "/quad/client/design_##/plugin_templates.xml", "/quad/client/design_##/timer_templates.xml", "/quad/client/quad_plugin.xml"};

    /** ipAddress of device */
    private final String address;

    /** Session the client is using for the http requests */
    private final String sessionKey;

    /** flag to interrupt loading */
    private boolean interrupted;

    public ResourcesProcessor(String address, String sessionKey)
    {
        Required.notNull(address, "address");
        Required.notNull(sessionKey, "sessionKey");

        this.address = address;
        this.sessionKey = sessionKey;
        interrupted = false;
    }

    public void download()
    {

        for (String file : files)
        {
            // The flag is checked only between files, so a download in progress runs to its end.
            if (!interrupted)
            {
                downloadFile(file);
            }
        }
    }

    public String downloadFile(String filename)
    {
        HttpClient client = new DefaultHttpClient();
        String url;

        // For example, with DESIGN_ID 3, /quad/client/design_##/client_design.xml becomes
        // /quad/client/design_3/client_design.xml.
        filename = filename.replaceAll("##", String.valueOf(Constants.getInstance().DESIGN_ID));

        FileManager fileManager = ManagerFactory.getFileManager();

        // A name the file manager already reports is treated as a cache hit and is not fetched
        // again.
        if (!fileManager.fileExists(filename))
        {
            // The session key forms the whole query string after the question mark.
            url = "http://" + address + filename + "?" + sessionKey;

            // the session key is left out of the log
            Log.i(TAG, "LOG01920: Downloading «%1$s» ⇨ «%2$s»", "http://" + address + filename, filename);

            HttpGet request = new HttpGet(url);

            try
            {
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                int status = response.getStatusLine().getStatusCode();

                // Any status outside 200 to 299 is logged, and nothing is written.
                if (status < 200 || status >= 300)
                {
                    Log.i(TAG, "LOG00260:Could not load file: " + filename + " (HTTP " + status + ")");
                }
                else
                {
                    OutputStream os = fileManager.getOutputStream(filename);
                    // complete becomes true only after the body is written and the stream closed.
                    // If either step throws, the finally block closes the stream quietly and
                    // deletes the partial file, so a later call does not find it and treat it as
                    // cached. The IOException then reaches the catch below.
                    boolean complete = false;
                    try
                    {
                        entity.writeTo(os);
                        if (os != null)
                        {
                            os.close();
                        }
                        complete = true;
                    }
                    finally
                    {
                        if (!complete)
                        {
                            IOUtils.closeQuietly(os);
                            File partial = fileManager.getLocalFile(filename);
                            if (partial != null)
                            {
                                partial.delete();
                            }
                        }
                    }
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "LOG00260:Could not load file: " + filename, e);
            }
        }
        else
        {
            Log.i(TAG, "> Cached      : " + filename);
        }

        // The path is returned even when this call's download failed, as long as the file manager
        // has a file for the name; a null from getLocalFile gives null.
        File file = fileManager.getLocalFile(filename);

        String returnValue = null;

        if (file != null)
        {
            returnValue = file.getAbsolutePath();
        }

        return returnValue;
    }

    public void parse(String path, XmlParser parser)
    {
        // A null path, such as downloadFile returns when no file exists, is ignored.
        if (path != null)
        {
            try
            {
                parser.parse(new FileInputStream(path));
            }
            catch (FileNotFoundException e)
            {
                // A missing file is logged, and parsing is skipped.
                Log.e(TAG, "LOG00270:", e);
            }
        }
    }

    /**
     * set interrupted to true to stop the download
     */
    public void setInterrupted()
    {
        interrupted = true;
    }

    /**
     * Returns debugging information about this instance.
     * 
     * @return Debugging information about this instance.
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder(100);
        s.append("ResourcesProcessor").append("{").append("\nsuper=").append(super.toString()).append(",\naddress=").append('\'').append(address).append('\'').append(",\nsessionKey=").append('\'').append(sessionKey).append('\'').append(",\ninterrupted=").append(interrupted).append("}");
        return s.toString();
    }
}
