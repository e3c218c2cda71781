/*
 * Builds the GET URL for reading messages of one archive from the home server. generateRequest
 * reads address and session key from the shared HomeServerContext at call time, so the URL carries
 * the session key current then. Archive key and count are plain fields set through a constructor
 * or the setters.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import com.solvirio.Assumed;

import de.ralbetra.homeserver.connection.PluginHttpRequest;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

/**
 * Helper class to generate the http request strings for the QUAD messages. <br>
 * The class holds the arch id and a count to generate the string <br>
 * GET http://<addressIP>/quad/msg/<archKeyS>/<msgCountS>?<sessionID><br>
 * For the string GET http://192.168.199.100:8081/quad/msg/1/20?K12345678: <br>
 * - addressIP: the processed IP address <br>
 * - archKeyS: The key which is used to get the msg archive of a plugin instance<br>
 * - msgCountS: A int for the msg count that will be returned. <br>
 * - sessionID: The K-Key as string which is used to get the permission to read data from the TCP-Socket. <br>
 * This strings will be build for every http request which is necessary for every later analysis of values.
 */
public class MessageHttpRequest extends PluginHttpRequest
{
    private static final String TAG = Log.getLogTag(MessageHttpRequest.class);

    /** The message archive key the request will be send. */
    protected int archiveKey;

    /** The MSG count. */
    protected int msgCount;

    /**
     * Constructor that will build the PluginHttpRequest with archive key and msg count set to 0.
     */
    public MessageHttpRequest()
    {
        // init
        this.msgCount = 0;
        // The no-argument constructor leaves both path segments at 0, giving /quad/msg/0/0.
        this.archiveKey = 0;
    }

    /**
     * Constructor that will build the PluginHttpRequest with all valid data.
     *
     * @param archiveKey
     *        The {@link #archiveKey}.
     * @param msgCount
     *        Max msg count.
     */
    public MessageHttpRequest(final int archiveKey, final int msgCount)
    {
        // Values are used as given; a negative count would appear in the URL with its minus sign.
        this.archiveKey = archiveKey;
        this.msgCount = msgCount;
    }

    @Override
    public String generateRequest()
    {
        Log.d(TAG, "+ generateRequest");

        // Read on every call rather than stored in the request.
        final HomeServerContext context = HomeServerContext.getInstance();
        final String sessionID = context.getSessionKey();
        final String addressIP = context.getAddress();

        // the necessary parameter
        final String quad = "/quad";
        final String msg = "/msg";
        // Each part carries its leading slash, so plain concatenation yields the path.
        final String archKeyS = "/" + this.archiveKey;
        final String msgCountS = "/" + this.msgCount;

        // the necessary markers
        final String questionMark = "?";

        // Both values are checked before being logged or concatenated.
        Assumed.notNull(addressIP, "addressIP");
        Assumed.notNull(sessionID, "sessionID");

        // the session key is masked in the log output
        Log.v(TAG, "\n> addressIP     = %1$s"
                + "\n> quad          = %2$s"
                + "\n> msg           = %2$s"
                + "\n> msgKeyS       = %2$s"
                + "\n> msgCountS     = %2$s"
                + "\n> questionMark  = %3$s"
                + "\n> sessionID     = %4$s",
                addressIP,
                quad,
                msg,
                archKeyS,
                msgCountS,
                questionMark,
                "***");

        final String urlWithoutSession = "http://" + addressIP + quad + msg + archKeyS + msgCountS + questionMark;
        // The session key forms the whole query string, with no parameter name.
        final String result = urlWithoutSession + sessionID;

        // Logs the URL with *** in place of the key, so the key itself is not written to the debug
        // log here.
        Log.d(TAG, "- generateRequest\n> retval = %1$s", urlWithoutSession + "***");
        return result;
    }

    /**
     * @return the archiveKey
     */
    public int getArchiveKey()
    {
        return this.archiveKey;
    }

    /**
     * @return the msgCount
     */
    public int getMsgCount()
    {
        return this.msgCount;
    }

    /**
     * @param archiveKey
     *        the archiveKey to set
     */
    public void setArchiveKey(final int archiveKey)
    {
        this.archiveKey = archiveKey;
    }

    /**
     * @param msgCount
     *        the msgCount to set
     */
    public void setMsgCount(final int msgCount)
    {
        this.msgCount = msgCount;
    }
}
