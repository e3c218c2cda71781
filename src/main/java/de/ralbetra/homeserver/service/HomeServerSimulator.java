/*
 * Runs a simulated home server for demo mode: startServer opens a ServerSocket on the configured
 * demo port and, until stopServer, hands each accepted socket to a new HomeServerThread. Each
 * thread reads requests ended by a NUL character or a blank line after the headers. It answers the
 * text protocol by request prefix, with fixed replies or lines from the demo/tag.val asset, and
 * serves other GET paths as HTTP responses from the demo asset folder. The run flag is shared by
 * the accept loop and all request loops, so clearing it stops every loop at its next check.
 */
package de.ralbetra.homeserver.service;

import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * HomeServer communication simulator
 */
public class HomeServerSimulator {
    /**
     * logging tag
     */
    private static final String TAG = Log.getLogTag(HomeServerSimulator.class);
    /**
     * Volatile because stopServer writes it on a different thread from the loops that read it.
     */
    private volatile boolean run;
    private ServerSocket server;
    /**
     * Only the most recently accepted connection is kept, and that is the one stopServer closes.
     */
    private HomeServerThread homeServerThread;
    /**
     * Returned as the last field of the "93" reply.
     */
    private int projectId;

    /**
     * Blocks the calling thread. Closing the server socket from stopServer makes accept throw; the
     * exception is logged in the catch and the method returns.
     */
    public void startServer(int projectId) {
        this.projectId = projectId;

        try {
            int port = Constants.getInstance().DEMO_PORT;
            run = true;

            // Wait for connection
            server = new ServerSocket(port);
            while (run) {
                Socket socket = server.accept();
                homeServerThread = new HomeServerThread(socket);
                homeServerThread.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "LOG01220:", e);
        }
    }

    public void stopServer() {
        // The flag is cleared before the sockets are closed, so loops that wake up from the closed
        // sockets stop.
        run = false;

        if (homeServerThread != null) {
            homeServerThread.closeSocket();
        }

        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                Log.e(TAG, "LOG01230:", e);
            }
        }
    }

    class HomeServerThread extends Thread {
        private volatile Socket homeServerSocket;
        private OutputStream out;

        public HomeServerThread(Socket socket) {
            this.homeServerSocket = socket;
        }

        public void closeSocket() {
            try {
                homeServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "LOG01170:", e);
            }
        }

        @Override
        public void run() {
            // Obtain i/o streams from the client socket
            try {
                // Requests are read one character at a time through this reader; out is kept in a
                // field so sendResponse and sendFile write to the same socket.
                BufferedReader in = new BufferedReader(new InputStreamReader(homeServerSocket.getInputStream()));
                out = homeServerSocket.getOutputStream();

                // Each pass handles one request on the same connection, until run is cleared or an
                // exception ends the thread through the catch.
                while (run) {
                    int data;
                    StringBuffer reqHeaders = new StringBuffer("");
                    StringBuffer reqBody = new StringBuffer("");
                    int contentLength = 0;

                    while (run) {
                        // A NUL character or end of stream ends a request. At end of stream the
                        // collected text is empty, matches no prefix and lands in the final branch
                        // that closes the connection; the next read on the closed reader then
                        // throws and ends the outer loop.
                        data = in.read();

                        // End of line
                        if (data == 0 || data == -1) {
                            break;
                        }
                        reqHeaders.append((char) data);

                        // Obtain content length
                        int posLength = reqHeaders.toString().toLowerCase().indexOf("content-length:");
                        // The length is parsed only once its header line ends with CRLF. Example:
                        // "Content-Length: 12\r\n" yields the text between the 15-character label
                        // and the CRLF, " 12", which is trimmed and parsed to 12; the label is
                        // searched in lowercase text, whose positions match the original.
                        int posLengthEnd = posLength >= 0 ? reqHeaders.indexOf("\r\n", posLength) : -1;
                        if (posLengthEnd >= 0) {
                            contentLength = Integer.parseInt(reqHeaders
                                                                     .toString()
                                                                     .substring(posLength + "content-length:".length(), posLengthEnd)
                                                                     .trim());
                        }

                        // End of headers
                        if (reqHeaders.toString().endsWith("\r\n\r\n")) {
                            break;
                        }
                    }

                    // Reads the body with one call into a buffer of exactly contentLength chars; a
                    // failure is logged and the request is still answered from its headers.
                    if (contentLength > 0) {
                        char[] body = new char[contentLength];
                        try {
                            in.read(body);
                            reqBody.append(body);
                        } catch (Exception e) {
                            Log.e(TAG, "LOG01180:error while reading body", e);
                        }
                    }

                    // Dispatch on the start of the request text; replies in the text protocol end
                    // with a NUL character, like the requests.
                    if (reqHeaders != null && reqHeaders.toString().startsWith("GET /QUAD/LOGIN")) {
                        String response = "100||\0";

                        out.write(response.getBytes());
                    } else {
                        if (reqHeaders != null && reqHeaders.toString().startsWith("90|")) {
                            String response = "91|4711|\0";

                            out.write(response.getBytes());
                        } else {
                            if (reqHeaders != null && reqHeaders.toString().startsWith("92|")) {
                                // Fixed reply whose last number is the projectId given to
                                // startServer.
                                String response = String.format("93|%d|%d|%s|%d|%d|%s|%d|%d", 1, 1, "asd", 0, 0, "asd", 0, projectId);

                                out.write((response + '\0').getBytes());
                            } else {
                                if (reqHeaders != null && reqHeaders.toString().startsWith("94||")) {
                                    // Returns tag value from content file
                                    try {
                                        // Each line of the asset goes out as its own
                                        // NUL-terminated message, and "95||" follows even if
                                        // reading the asset failed.
                                        InputStream tagIn = HomeServerContext.getInstance().getAssets().open("demo/tag.val");
                                        DataInputStream tagDataIn = new DataInputStream(tagIn);
                                        BufferedReader tagBuffIn = new BufferedReader(new InputStreamReader(tagDataIn));
                                        String strLine;
                                        while ((strLine = tagBuffIn.readLine()) != null) {
                                            String response = strLine + '\0';
                                            out.write(response.getBytes());
                                        }

                                        tagDataIn.close();
                                    } catch (Exception e) {
                                        Log.e(TAG, "LOG01190:", e);
                                    }

                                    String response = "95||\0";

                                    out.write(response.getBytes());
                                } else {
                                    // These three commands are echoed back with "|0" appended.
                                    if (reqHeaders != null && (reqHeaders.toString().startsWith("1|") || reqHeaders.toString().startsWith("12|") || reqHeaders.toString().startsWith("13|"))) {
                                        String response = reqHeaders.toString() + "|0\0";

                                        out.write(response.getBytes());
                                    } else {
                                        if (reqHeaders != null && reqHeaders.toString().startsWith("GET")) {
                                            // Simply fetch the requested resource and return its
                                            // content

                                            String filename;
                                            // The path runs from index 4, just after "GET ", up to
                                            // the query mark or else up to the next space.
                                            // Example: in "GET /a/b.png HTTP/1.1" the next space
                                            // from index 5 is at 11, giving "/a/b.png".
                                            if (reqHeaders.toString().contains("?")) {
                                                filename = reqHeaders.toString().substring(4, reqHeaders.toString()
                                                                                                         .indexOf("?"));
                                            } else {
                                                filename = reqHeaders.toString().substring(4, reqHeaders.toString()
                                                                                                         .indexOf(" ", 5));
                                            }

                                            // The file goes out as one HTTP response and the
                                            // connection is then closed, so each such GET uses its
                                            // own connection.
                                            sendResponse(200, filename, true);

                                            // Close connection
                                            out.close();
                                            in.close();
                                            homeServerSocket.close();
                                        } else {
                                            // A "99" request gets a fixed reply; any request
                                            // matching no prefix, including the empty one at end
                                            // of stream, closes the connection.
                                            if (reqHeaders != null && reqHeaders.toString().startsWith("99|")) {
                                                //send dummy keep alive response
                                                out.write(("99||" + '\0').getBytes());
                                            } else {
                                                // If bad request, close connection
                                                out.close();
                                                in.close();
                                                homeServerSocket.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "LOG01200:", e);
            }
        }

        /**
         * Copies the stream to the socket in 1024-byte chunks and closes the input stream
         * afterwards; the socket stays open.
         */
        public void sendFile(InputStream fis) throws Exception {
            byte[] buffer = new byte[1024];
            int bytes;

            // Send file
            while ((bytes = fis.read(buffer)) != -1 ) {
                out.write(buffer, 0, bytes);
            }

            // Close steam pipe
            fis.close();
        }

        /**
         * Writes the status line, server line, optional Content-Length, Connection: close and
         * Content-Type, then a blank line and the body; any status other than 200 gives 404. With
         * isFile the body is the asset at "demo" plus the path; otherwise responseString itself is
         * the body and no Content-Length is sent.
         */
        public void sendResponse(int statusCode, String responseString, boolean isFile) throws Exception {
            String statusLine = null;
            String serverdetails = "Server: Java HTTPServer\r\n";
            String contentLengthLine = null;
            String contentTypeLine = "Content-Type: text/html\r\n";

            if (statusCode == 200) {
                statusLine = "HTTP/1.1 200 OK\r\n";
            } else {
                statusLine = "HTTP/1.1 404 Not Found\r\n";
            }

            InputStream fis = null;
            if (isFile) {
                // Paths with a ".." segment are refused with FileNotFoundException before any
                // asset is opened.
                if (hasParentSegment(responseString)) {
                    throw new FileNotFoundException(responseString);
                }
                fis = HomeServerContext.getInstance().getAssets().open("demo" + responseString);
                // The length comes from available() on the freshly opened asset stream.
                contentLengthLine = "Content-Length: " + Integer.toString(fis.available()) + "\r\n";
                // .htm and .html keep the text/html default; the camera archive path and .jpg or
                // .jpeg give image/jpeg, .png gives image/png, and anything else gets an empty
                // type.
                if (!responseString.endsWith(".htm") && !responseString.endsWith(".html")) {
                    if (responseString.startsWith("/quad/camarch/pic/") || responseString.endsWith(".jpg") || responseString.endsWith(".jpeg")) {
                        contentTypeLine = "Content-Type: image/jpeg\r\n";
                    } else {
                        if (responseString.endsWith(".png")) {
                            contentTypeLine = "Content-Type: image/png\r\n";
                        } else {
                            contentTypeLine = "Content-Type: \r\n";
                        }
                    }
                }
            }

            out.write(statusLine.getBytes());
            out.write(serverdetails.getBytes());
            if (contentLengthLine != null) {
                out.write(contentLengthLine.getBytes());
            } else {
                out.write("".getBytes());
            }
            out.write("Connection: close\r\n".getBytes());
            out.write(contentTypeLine.getBytes());
            out.write("\r\n".getBytes());

            if (isFile) {
                sendFile(fis);
            } else {
                out.write(responseString.getBytes());
            }
        } // End of sendResponse

        /**
         * Splits on both slash and backslash and trims each segment. Example: "/demo/../x" gives
         * "", "demo", "..", "x" and returns true, while "/a..b" has no segment equal to ".." and
         * returns false.
         */
        private boolean hasParentSegment(String path) {
            for (String segment : path.split("[/\\\\]")) {
                if ("..".equals(segment.trim())) {
                    return true;
                }
            }
            return false;
        }
    }
}
