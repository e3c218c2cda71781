/*
 * Keeps a TLS socket to a home server, upgrades it from HTTP to a WebSocket, and then exchanges
 * string messages as WebSocket frames. connect opens and handshakes the socket, and attachSocket
 * wraps its input in a ProtocolReader and performs the upgrade. The reader's callbacks put header
 * lines into httpLines, which readLine polls, and after the upgrade they put parsed data frames
 * into receivedMessages, which receive drains. Pong replies wait in pendingFrames until a receive
 * call finds nothing else to return. A close frame or read error is stored in connectionError and
 * rethrown by send and receive; download is a separate one-shot URL fetch.
 */
package de.ralbetra.homeserver.connection;

import android.util.Base64;

import de.ralbetra.homeserver.connection.transport.AuthEncoder;
import de.ralbetra.homeserver.connection.transport.SslSetup;
import de.ralbetra.homeserver.connection.transport.StreamReader;
import de.ralbetra.homeserver.connection.transport.WebSocketFrame;
import de.ralbetra.homeserver.connection.transport.WebSocketFrames;
import de.ralbetra.homeserver.util.ErrorTrace;
import de.ralbetra.homeserver.util.LogUtil;
import de.ralbetra.homeserver.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

/**
 * Holds no socket until connect. Each shared list is guarded by synchronizing on the list itself,
 * because the reader callbacks fill the lists while the caller's thread drains them.
 */
public class TlsConnectionHandler implements HomeServerConnection {

    /**
     * Tag for logging.
     */
    private static final String TAG = LogUtil.tagFor(TlsConnectionHandler.class);

    /**
     * Encoding for converting strings to byte arrays back and forth.
     */
    private static final Charset utf8 = StandardCharsets.UTF_8;
    /**
     * ASCII encodes outgoing payloads in send, where String.getBytes replaces any character
     * outside US-ASCII with the charset's replacement byte.
     */
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset ASCII = StandardCharsets.US_ASCII;

    /**
     * Address of the remote server.
     */
    private final InetSocketAddress address;

    /**
     * Username for authentication.
     */
    private final String username;

    /**
     * Password for authentication.
     */
    private final String password;

    /**
     * Random number generator.
     */
    private final Random random = new Random();

    /**
     * Connection socket.
     */
    private SSLSocket socket = null;

    /**
     * Input stream of the socket.
     */
    private InputStream input = null;

    /**
     * Output stream of the socket.
     */
    private OutputStream output = null;



    /**
     * Current protocol in control.
     */
    private Protocol protocol = Protocol.HTTP;

    /**
     * Created in attachSocket; close and stopReader stop it and set it back to null.
     */
    private ProtocolReader reader = null;

    /**
     * Stored connection error that arrives independent of send/receive commands.
     * This might happen by a server close frame sent by the server, for instance.
     */
    private IOException connectionError = null;

    /**
     * Frames queued to be sent on the next receive call.
     */
    private final ArrayList<WebSocketFrame> pendingFrames = new ArrayList<>();

    /**
     * Messages, packed as string, that still need to be received.
     */
    private final ArrayList<String> receivedMessages = new ArrayList<>();

    /**
     * HTTP lines.
     */
    private final ArrayList<String> httpLines = new ArrayList<>();



    /**
     * Only stores the arguments; nothing touches the network until connect.
     */
    TlsConnectionHandler(final InetSocketAddress address, final String username, final String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }



    /**
     * Allowed only before the upgrade finishes. The flush makes sure the request has left before
     * readLine starts waiting for the response.
     */
    private void writeRaw(final String content) throws IOException {
        if(protocol != Protocol.HTTP) throw new IOException("Http disabled (websocket established)");

        byte[] bytes = content.getBytes(utf8);
        output.write(bytes);
        output.flush();
    }

    private void upgradeToWebSocket() throws IOException {

        // Encode the credentials for the authorization header
        String auth = AuthEncoder.encode(username, password).trim();

        // Base64-encode the key
        byte[] keyBytes = new byte[16];
        // Sixteen random bytes Base64-encode with NO_WRAP to a 24-character key with no line
        // break, which verifyAccept later checks against the server's answer.
        random.nextBytes(keyBytes);
        final String webSocketKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP).trim();

        // Compose the request
        final String request = buildUpgradeRequest(auth, webSocketKey);

        // Send request and read lines
        writeRaw(request);
        // Collects response header lines until the empty line that ends the header; readLine
        // returning null after its timeout aborts the upgrade.
        final ArrayList<String> lines = new ArrayList<>();
        while (true) {
            String lineRead = readLine();
            if(lineRead == null) throw new IOException("No response after upgrading to websocket.");
            // handleHttpLine already trims each line, so the header terminator arrives here as an
            // empty string.
            if(lineRead.trim().length() == 0) {
                break;
            }
            else {
                lines.add(lineRead.trim());
            }
        }

        // Analyze the lines
        if(lines.contains("HTTP/1.1 403 Forbidden")) throw new SecurityException("Bad authentiation (403) while upgrading to websocket.");
        else if(lines.contains("HTTP/1.1 503 Service Unavailable")) throw new IOException("Bad authentiation (503) while upgrading to websocket.");
        else if(!(lines.contains("HTTP/1.1 101 Switching Protocols") &&
                lines.contains("Connection: Upgrade") &&
                lines.contains("Upgrade: websocket") &&
                lines.contains("Sec-WebSocket-Version: 13"))) {
            // Lines are compared exactly and case-sensitively after trimming, so a header such as
            // "connection: upgrade" would fail this check even though HTTP header names are
            // case-insensitive.
            throw new IOException("Unexpected response after upgrading to websocket.");
        }
        else {

            // Only the first Sec-WebSocket-Accept line is checked because of the break; a response
            // with none is rejected below.
            boolean keyFound = false;
            for(String line: lines) {
                if(line.startsWith("Sec-WebSocket-Accept: ")) {

                    keyFound = true;
                    final String webSocketAccept = line.substring("Sec-WebSocket-Accept: ".length()).trim();
                    if(!WebSocketFrames.verifyAccept(webSocketKey, webSocketAccept)) {
                        throw new IOException("Bad webSocketKey after upgrading to websocket.");
                    }
                    break;
                }
            }

            if(!keyFound) throw new IOException("Unexpected response after upgrading to websocket.");

            LogUtil.info(TAG, "WebSocket established.");
            // Switching this field first makes writeRaw refuse any further HTTP writes. Switching
            // the reader then makes its incoming bytes parse as frames instead of text lines.
            protocol = Protocol.WEBSOCKET;
            reader.setProtocol(Protocol.WEBSOCKET);
        }
    }

    /**
     * Checks httpLines up to 100 times with a 100 ms sleep after each miss, so it gives up after
     * about ten seconds and returns null. An interrupt during the wait becomes an IOException.
     */
    private String readLine() throws IOException {

        int attempt = 0;
        while(attempt < 100) {
            synchronized (httpLines) {
                if(httpLines.size() >= 1) {
                    return httpLines.remove(0);
                }
            }

            try {
                Thread.currentThread().sleep(100);
                attempt++;
            } catch (InterruptedException e) {
                throw new IOException("Bad connection: interrupted.");
            }
        }
        return null;
    }



    /**
     * Every header ends in CRLF, and the final bare CRLF marks the end of the request header. The
     * credentials and key are inserted exactly as given, so callers pass already-encoded values.
     */
    protected String buildUpgradeRequest(final String encodedCredentials, final String key) {

        final String authorizationHeader = "Authorization: Basic " + encodedCredentials + "\r\n";
        final String keyHeader = "Sec-WebSocket-Key: " + key + "\r\n";

        return "GET /quad/ws HTTP/1.1\r\n"
                + "Upgrade: websocket\r\n"
                + "Connection: Upgrade\r\n"
                + authorizationHeader
                + "Sec-WebSocket-Version: 13\r\n"
                + keyHeader
                + "\r\n";
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void send(String content) throws IOException {

        // Before connect or after close, the message is dropped silently instead of raising an
        // error.
        if(socket == null || output == null) return;

        // The same stored exception instance is thrown on every later call; it is never cleared.
        if(connectionError != null) {

            throw this.connectionError;
        }
        else if(protocol != Protocol.WEBSOCKET) throw new IOException("Websocket not established");

        WebSocketFrame frame = new WebSocketFrame();
        frame.fin = true;
        // A single unfragmented binary frame. Client frames carry a fresh random four-byte masking
        // key, as RFC 6455 requires for client-to-server frames.
        frame.opcode = 0x2;
        frame.payload = content.getBytes(ASCII);
        frame.maskingKey = new byte[4];
        random.nextBytes(frame.maskingKey);
        WebSocketFrames.write(frame, output);

        // A message starting with "99||" is followed by a ping whose payload is "PING" plus the
        // current epoch milliseconds, for example "PING1234567890123".
        if(content.startsWith("99||")) {

            WebSocketFrame pingFrame = new WebSocketFrame();
            pingFrame.fin = true;
            pingFrame.opcode = 0x9;
            pingFrame.payload = ("PING" + Calendar.getInstance().getTimeInMillis()).getBytes(ASCII);
            pingFrame.maskingKey = new byte[4];
            random.nextBytes(pingFrame.maskingKey);
            WebSocketFrames.write(pingFrame, output);
        }

        // A single flush sends the message frame and any ping together.
        output.flush();
    }

    /**
     * The cast throws ClassCastException for a socket that is not an SSLSocket. The reader is
     * created before upgradeToWebSocket because readLine only sees lines that the reader puts into
     * httpLines.
     */
    protected void attachSocket(final Socket socket) throws IOException {

        this.socket = (SSLSocket)socket;
        input = socket.getInputStream();
        output = socket.getOutputStream();

        reader = new ProtocolReader(input, 4096);

        upgradeToWebSocket();
    }

    @Override
    public void download(URL url, OutputStream out) throws HttpIOException {

        InputStream in = null;
        URLConnection connection = null;
        try {

            // Performed on every download, as connect also does, before any HTTPS connection is
            // opened.
            SslSetup.init();

            connection = url.openConnection();
            // Both the connect timeout and the read timeout are 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();

            // Check the status code
            final int status;
            if (connection instanceof HttpURLConnection) {
                status = ((HttpURLConnection) connection).getResponseCode();
            }
            else if (connection instanceof HttpsURLConnection) {
                status = ((HttpsURLConnection) connection).getResponseCode();
            }
            else {
                // A connection that is not HTTP gets -1, which skips the status check and copies
                // the stream directly.
                status = -1;
            }

            if(status != -1 && status != HttpURLConnection.HTTP_OK) {
                throw new HttpIOException("Could not download " + url.toString() +": error code " + status, status);
            }

            in = connection.getInputStream();
            StreamUtils.copy(in, out);

        }
        catch (final IOException e) {
            // Every IOException is wrapped, and its text is appended to the message.
            throw new HttpIOException("Could not download " + url.toString() + ": " + e);
        }
        finally {

            try {
                // The caller's stream is closed whether the copy succeeds or fails, so callers
                // must not write to it afterwards.
                out.close();
            } catch (IOException ignore) {}

            if(in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {}
            }

            if(connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection)connection).disconnect();
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Reports false before connect and immediately after close begins, because close sets the
        // field to null first.
        return socket == null ? false : socket.isConnected();
    }

    @Override
    public void connect() throws IOException {

        String propEnabledCBC = "jsse.enableCBCProtection";

        // A system property applies to the whole process, so this setting also affects TLS sockets
        // opened elsewhere.
        System.setProperty(propEnabledCBC, "false");

        SslSetup.init();

        // Connect the socket
        SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        // Reads block for at most 10 seconds; the TCP connect below has its own 15-second limit.
        socket.setSoTimeout(10000);
        socket.setKeepAlive(true);
        socket.setUseClientMode(true);
        socket.setTcpNoDelay(true);
        socket.connect(this.address, 15000);

        // Set up TLS handshake listener
        socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
            public void handshakeCompleted(HandshakeCompletedEvent e) {
                LogUtil.info(TAG, "Tls handshake completed.");
            }

        });

        // Running the handshake explicitly makes TLS failures surface from connect instead of on
        // the first read or write.
        socket.startHandshake();

        // Attach to socket
        attachSocket(socket);
    }

    @Override
    public void close() throws IOException {

        // Taking the socket and setting the field to null first makes a second close a no-op and
        // makes isConnected report false at once.
        Socket socket = this.socket;
        this.socket = null;

        if (socket != null) {

            // Every step below runs even if an earlier one fails. Only the last failure is kept,
            // and it is thrown once the socket is closed.
            IOException error = null;

            try {
                socket.shutdownInput();
            } catch (IOException e) {
                error = e;
            } catch (UnsupportedOperationException e) {
                // Wrapped so that every failure leaves close as an IOException.
                error = new IOException("Unable to shutdown input.", e);
            }

            if (output != null) {
                try {
                    output.flush();
                    // Close frame with the normal closure status code
                    WebSocketFrames.write(WebSocketFrames.createClose((short) 1000), output);
                } catch (IOException e) {
                    error = e;
                }

                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    error = e;
                }
                output = null;
            }

            if (reader != null) {
                reader.stop();
                reader = null;
            }


            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    error = e;
                }
                input = null;
            }

            try {
                socket.close();
            } catch (IOException e) {
                error = e;
            }

            if (error != null) {
                throw error;
            }
        }
    }

    @Override
    public void stopReader() {
        // Stops only the reader; the socket and streams stay open until close.
        if(reader != null) {
            reader.stop();
            reader = null;
        }
    }

    @Override
    public HomeServerConnectionMethod getConnectionMethod() {
        return HomeServerConnectionMethod.TLS;
    }

    /**
     * Never blocks. It returns the oldest queued message, otherwise rethrows the stored error,
     * otherwise writes at most one pending pong and returns null. Queued messages are still
     * delivered after an error, because the queue is checked first.
     */
    @Override
    public String receive() throws IOException {

        // Check the queue
        synchronized (receivedMessages) {
            if(receivedMessages.size() >= 1) {
                return receivedMessages.remove(0);
            }
        }

        if(connectionError != null) {

            throw this.connectionError;
        }
        else {

            synchronized (pendingFrames) {

                if(pendingFrames.size() >= 1) {

                    WebSocketFrames.write(pendingFrames.remove(0), output);
                }
            }

            return null;
        }
    }



    /**
     * Reacts to buffered input from StreamReader. Each handler consumes at most one line or frame
     * per callback, passing consume only the bytes it handled.
     */
    private class ProtocolReader extends StreamReader {

        /**
         * Random number generator.
         */
        private final Random random = new Random();

        /**
         * Kept apart from the outer field and changed only through setProtocol once the upgrade
         * succeeds.
         */
        private Protocol protocol = Protocol.HTTP;
        private boolean webSocketActive = false;

        public ProtocolReader(InputStream input, int bufferSize) {
            super(input, bufferSize);
        }

        /**
         * Returns the index of the first occurrence of c within the first length bytes, or -1 if c
         * does not occur there.
         */
        private int indexOf(byte[] data, int length, byte c) {

            int index = -1;
            for (int i = 0; i < length; i++) {
                if (data[i] == c) {
                    index = i;
                    break;
                }
            }

            return index;
        }

        /**
         * Returns true for ping, pong and close frames, so that handleWebSocketFrame keeps them
         * out of receivedMessages.
         */
        private boolean handleControlFrame(WebSocketFrame frame) {

            boolean isControlFrame = true;

            if(frame.opcode == 0x9) {

                final String message = new String(frame.payload);
                if(message.length() > 0) {
                    final String dateString = message.replace("PING", "");
                    // Expects at least ten digits after removing "PING"; a shorter or non-numeric
                    // payload throws here. For example, "PING1234567890123" gives 1234567890
                    // seconds.
                    int seconds = Integer.parseInt(dateString.substring(0, 10));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(seconds * 1000L);
                    DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    final String toTime = dateTimeFormat.format(calendar.getTime());
                }

                // Queue the pong response
                WebSocketFrame response = new WebSocketFrame();
                response.fin = true;
                response.opcode = 0xA;
                // The pong echoes the ping payload with a new masking key. It is only queued here;
                // receive writes it.
                response.payload = frame.payload;
                response.maskingKey = new byte[4];
                random.nextBytes(response.maskingKey);
                synchronized (pendingFrames) {
                    pendingFrames.add(response);
                }

            }
            else if(frame.opcode == 0xA) { /* ignore pong */ }
            else if(frame.opcode == 0x8) {
                // Does not stop the reader; the next send or receive throws this error.
                connectionError = new IOException("Server closed connection.");
            }
            else isControlFrame = false;

            return isControlFrame;
        }

        /**
         * Acts only when a '\n' is found after position 0 with a '\r' right before it; otherwise
         * nothing is consumed and the bytes wait for more data. For "OK\r\nX" the index is 3, the
         * line "OK\r" is trimmed to "OK", and 4 bytes are consumed.
         */
        private void handleHttpLine(byte[] data, int length) {

            // Read the index of the next return
            final int returnIndex = indexOf(data, length, (byte)'\n');
            if(returnIndex > 0 && data[returnIndex - 1] == '\r') {

                // Create the http line
                final String line = new String(data, 0, returnIndex, utf8);
                synchronized (httpLines) {
                    httpLines.add(line.trim());
                }

                // Consume the data
                consume(returnIndex + 1);

                // Switch to raw mode after the empty line that ends the header
                if(line.trim().length() == 0) {
                    // A lone "\r\n" gives the line "\r", which trims to empty. That is the header
                    // terminator, after which the reader switches to raw mode.
                    setRawMode(true);
                }
            }
        }

        private void handleWebSocketFrame(byte[] data, int length) {

            // Parse the frame
            WebSocketFrame frame = WebSocketFrames.parse(data, 0, length);
            // When parsing yields no frame, nothing is consumed, and the bytes stay for a later
            // callback.
            if(frame != null) {

                if(handleControlFrame(frame)) {

                    final String textString = new String(frame.payload);
                }
                else {

                    // Data frame payloads are decoded with the platform default charset and queued
                    // in order of arrival.
                    final String textString = new String(frame.payload);
                    synchronized (receivedMessages) {
                        receivedMessages.add(textString);
                    }
                }

                // Removes exactly one frame's bytes, so any following frame is handled by a later
                // callback.
                consume(frame.frameLength);
            }
        }

        public void setProtocol(final Protocol protocol) {
            this.protocol = protocol;

            if(protocol == Protocol.WEBSOCKET) {
                // Leaves the raw mode that handleHttpLine turned on after the header, so frame
                // parsing runs on the bytes that follow.
                setRawMode(false);
            }
        }



        @Override
        public void onReceiveError(final IOException cause) {
            if(webSocketActive) {
                webSocketActive = false;
                new ErrorTrace();
                LogUtil.warn(TAG, "onReceiveWebSocket exception " + cause.getMessage());
            }

            // Only the first error is kept, so a close frame recorded earlier is not overwritten
            // by the read error that follows it.
            if(connectionError == null) {
                connectionError = cause;
            }
            // The reader stops itself after any receive error.
            stop();
        }

        @Override
        public void onReceive(final byte[] data, final int length) {

            // Routes bytes by this reader's own protocol field, which setProtocol changes when the
            // upgrade completes.
            switch(protocol) {
                case HTTP:
                    handleHttpLine(data, length);
                    break;

                case WEBSOCKET:
                    handleWebSocketFrame(data, length);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * HTTP covers the upgrade handshake; WEBSOCKET covers all traffic after it.
     */
    public enum Protocol {
        HTTP,
        WEBSOCKET;
    }
}
