/*
 * Stand-in for the HomeServer, the server on the local network that switches the building's
 * devices: a small plain-Java server for the app's protocol on one port. It checks the login
 * against its own user and password, sends its tag values, echoes set values to every session,
 * accepts scene and sequence commands, keeps timers, answers pings, and serves the project files
 * and plug-in data over plain HTTP on the same port from its data folder.
 *
 * Start: java -cp target/classes homeserver.HomeServerStandIn PORT USER PASSWORD
 */
package homeserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeServerStandIn {

    /** The folder of this stand-in's project files. */
    public static final File DATA = new File("stubs/homeserver/data");

    /** The design it serves, unless told otherwise, is the app's built-in one. */
    public static final File DESIGN = new File("src/main/assets/defaults/quad/client");

    private final File design;

    private final String user;

    private final String password;

    private final ServerSocket serverSocket;

    private final Map<Long, String> tags = new ConcurrentHashMap<>();

    /** Timer id to its active flag and events (event id to binData). */
    private final Map<Long, Boolean> timerActive = new ConcurrentHashMap<>();

    private final Map<Long, Map<Long, String>> timerEvents = new ConcurrentHashMap<>();

    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final String projectId;

    public HomeServerStandIn(int port, String user, String password) throws IOException {
        this(port, user, password, DESIGN);
    }

    /** A server that serves the design_N folders of the given folder. */
    public HomeServerStandIn(int port, String user, String password, File design) throws IOException {
        this.design = design;
        this.user = user;
        this.password = password;
        // Bound to the loopback address only, so, unlike a HomeServer on the local network, it can
        // be reached from this machine alone.
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        loadState();
        this.projectId = read("state/project_id").trim();
    }

    public static void main(String[] args) throws IOException {
        HomeServerStandIn server = new HomeServerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("HomeServer stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections on a daemon thread. */
    public HomeServerStandIn start() {
        Thread thread = new Thread(this::run, "homeserver-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.socket.close();
        }
    }

    /** The commands received from clients, in order, as "type|field|...", and "GET path" for each file asked. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public String getTag(long tag) {
        return tags.get(tag);
    }

    public Map<Long, String> getTimerEvents(long timer) {
        return timerEvents.get(timer);
    }

    /** Sets a tag as a device would and tells every session. */
    public void push(long tag, String value) {
        tags.put(tag, value);
        for (Session session : sessions) {
            session.send("1|" + tag + "|" + value + "|false");
        }
    }

    private void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "homeserver-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            String requestLine = head.split("\r\n", 2)[0];
            if (requestLine.startsWith("GET /QUAD/LOGIN")) {
                new Session(socket).run(in);
            } else if (requestLine.startsWith("GET ")) {
                serveHttp(socket, requestLine.split(" ")[1]);
            } else {
                socket.close();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads up to the blank line that ends the opening request. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    private void serveHttp(Socket socket, String target) throws IOException {
        String path = target.split("\\?", 2)[0];
        received.add("GET " + path);
        byte[] body = content(path);
        try (OutputStream out = socket.getOutputStream()) {
            String status = body != null ? "200 OK" : "404 Not Found";
            if (body == null) {
                body = new byte[0];
            }
            // pictures go out as plain bytes
            String type = path.endsWith(".png") || path.startsWith("/quad/camarch/pic/") ? "Content-Type: application/octet-stream\r\n" : "";
            String header = "HTTP/1.1 " + status + "\r\n" + type + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        }
        socket.close();
    }

    /**
     * The body for a path: a design file, or a file of the data folder, where a plug-in project's
     * "PORT" is this server's port; null if neither.
     */
    private byte[] content(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        String[] part = path.split("/");
        if (path.startsWith("/quad/msg/") && part.length == 5) {
            return messages(part[3], Integer.parseInt(part[4]));
        } else if (path.startsWith("/quad/camarch/list/") && part.length == 5) {
            return pictureList(part[4]);
        } else if (path.startsWith("/quad/camarch/pic/") && part.length == 6) {
            path = "/camarch/" + part[4] + "/" + part[5] + ".png";
        } else if (path.startsWith("/quad/arch/") && part.length == 8) {
            return archive(part[3], part[4], Integer.parseInt(part[5]), Integer.parseInt(part[6]), Integer.parseInt(part[7]));
        }
        File file = path.startsWith("/quad/client/design_") ? new File(design, path.substring("/quad/client/".length()))
                : new File(DATA, path);
        if (!file.isFile()) {
            return null;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (path.startsWith("/quad/plugins/project/")) {
            body = new String(body, StandardCharsets.UTF_8).replace("127.0.0.1:PORT", "127.0.0.1:" + getPort())
                    .getBytes(StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The archive's last messages, newest first, from the lines "archive|yyyyMMddHHmmss|text" of state/messages. */
    private static byte[] messages(String archive, int count) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : read("state/messages").split("\n")) {
            String[] f = line.split("\\|", 3);
            if (f.length == 3 && f[0].equals(archive)) {
                lines.add(0, "<msg date=\"" + f[1] + "\" text=\"" + f[2] + "\"/>");
            }
        }
        return ("<msgarch>" + String.join("", lines.subList(0, Math.min(count, lines.size()))) + "</msgarch>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The pictures of the archive's folder camarch/ARCHIVE, each file "ID.png" taken at the time in state/pictures. */
    private static byte[] pictureList(String archive) throws IOException {
        StringBuilder pictures = new StringBuilder();
        int count = 0;
        for (String line : read("state/pictures").split("\n")) {
            String[] f = line.split("\\|");
            if (f.length == 3 && f[0].equals(archive) && new File(DATA, "camarch/" + archive + "/" + f[1] + ".png").isFile()) {
                pictures.append("<pic id=\"").append(f[1]).append("\" date=\"").append(f[2]).append("\"/>");
                count++;
            }
        }
        return ("<data><camarch count=\"" + count + "\">" + pictures + "</camarch></data>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * COUNT blocks of BLOCK minutes from START (yyMMddHHmm) of an archive of state/archives, whose line
     * "KEY=v0 v1 ..." gives the value of each minute since the epoch in turn; values rounded to PREC places.
     */
    private static byte[] archive(String key, String start, int block, int count, int prec) throws IOException {
        String[] samples = null;
        for (String line : read("state/archives").split("\n")) {
            if (line.startsWith(key + "=")) {
                samples = line.substring(key.length() + 1).trim().split(" ");
            }
        }
        if (samples == null) {
            return "<data><archiv start=\"\" block=\"0\" error=\"1\"/></data>".getBytes(StandardCharsets.UTF_8);
        }
        long minute = java.time.LocalDateTime.parse(start, java.time.format.DateTimeFormatter.ofPattern("yyMMddHHmm"))
                .toEpochSecond(java.time.ZoneOffset.UTC) / 60;
        String format = "%." + prec + "f";
        StringBuilder rows = new StringBuilder();
        for (int b = 0; b < count; b++) {
            double sum = 0;
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int m = 0; m < block; m++) {
                // Values are not recorded but reused in turn from the sample line: minute 100 with
                // 60 samples reads sample 40, so every 60 minutes repeat the same values.
                double value = Double.parseDouble(samples[(int) ((minute + (long) b * block + m) % samples.length)]);
                sum += value;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            rows.append(String.format(java.util.Locale.US, "<row count=\"%d\" sum=\"" + format + "\" min=\"" + format
                    + "\" max=\"" + format + "\"/>", block, sum, min, max));
        }
        return ("<data><archiv start=\"" + start + "\" block=\"" + count + "\" error=\"0\">" + rows + "</archiv></data>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Tags ("tag=value" lines) and timers ("timer|active|event|binData" lines) of the project. */
    private void loadState() throws IOException {
        for (String line : read("state/tags").split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length == 2) {
                tags.put(Long.valueOf(kv[0]), kv[1]);
            }
        }
        for (String line : read("state/timers").split("\n")) {
            String[] f = line.trim().split("\\|");
            if (f.length == 4) {
                long timer = Long.parseLong(f[0]);
                timerActive.put(timer, !"0".equals(f[1]));
                timerEvents.computeIfAbsent(timer, t -> new TreeMap<>()).put(Long.valueOf(f[2]), f[3]);
            }
        }
    }

    static String md5Upper(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password as a client proves it: keys from the salt around an inner MD5 of user and password. */
    static String expectedPassword(String user, String password, String salt) {
        byte[] s = salt.getBytes();
        byte[] outer = new byte[64];
        byte[] inner = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte k = i < s.length ? s[i] : 0;
            outer[i] = (byte) (k ^ 0x5c);
            inner[i] = (byte) (k ^ 0x36);
        }
        return md5Upper(new String(outer) + md5Upper(new String(inner) + user + password));
    }

    private String timerHeader(long timer) {
        Map<Long, String> events = timerEvents.getOrDefault(timer, Collections.emptyMap());
        long max = events.isEmpty() ? 0 : Collections.max(events.keySet());
        return timer + "|" + (Boolean.TRUE.equals(timerActive.get(timer)) ? 1 : 0) + "|" + events.size() + "|" + max;
    }

    private final class Session {

        private final Socket socket;

        private String loginUser;

        private String salt;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((message + "\0").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                // closed
            }
        }

        void run(InputStream in) throws IOException {
            sessions.add(this);
            try {
                send("100||");
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == 0) {
                        handle(message.toString(StandardCharsets.ISO_8859_1.name()));
                        message.reset();
                    } else {
                        message.write(c);
                    }
                }
            } finally {
                sessions.remove(this);
                socket.close();
            }
        }

        private void handle(String message) {
            received.add(message);
            String[] f = message.split("\\|", -1);
            switch (f[0]) {
            case "90":
                loginUser = f.length > 1 ? f[1] : "";
                byte[] random = new byte[8];
                new SecureRandom().nextBytes(random);
                StringBuilder hex = new StringBuilder();
                for (byte b : random) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                salt = hex.toString();
                send("91|" + salt);
                break;
            case "92":
                if (salt != null && user.equals(loginUser) && expectedPassword(user, password, salt).equals(f[1])) {
                    send("93|" + Long.toHexString(new SecureRandom().nextLong()) + "|" + System.currentTimeMillis() / 1000
                            + "|1|0|1|0|standin|" + projectId);
                } else {
                    send("93||");
                }
                break;
            case "94":
                for (Map.Entry<Long, String> tag : new TreeMap<>(tags).entrySet()) {
                    send("1|" + tag.getKey() + "|" + tag.getValue() + "|false");
                }
                for (Long timer : timerEvents.keySet()) {
                    send("10|" + timerHeader(timer));
                    for (Map.Entry<Long, String> event : timerEvents.get(timer).entrySet()) {
                        send("11|" + timer + "|" + event.getKey() + "|" + event.getValue());
                    }
                }
                send("95||");
                break;
            case "1":
                push(Long.parseLong(f[1]), f[2]);
                break;
            case "12": {
                long timer = Long.parseLong(f[1]);
                timerActive.put(timer, !"0".equals(f[2]));
                for (Session session : sessions) {
                    session.send("12|" + timerHeader(timer));
                }
                break;
            }
            case "13":
                changeTimer(Long.parseLong(f[1]), Integer.parseInt(f[2]), Long.parseLong(f[3]), f.length > 4 ? f[4] : "");
                break;
            case "99":
                send("99||");
                break;
            default:
                // 20 sequences and 21 scenes are taken as given
                break;
            }
        }

        /** op 1 deletes, 2 adds, 3 edits an event; every session hears of the change. */
        private void changeTimer(long timer, int op, long eventId, String binData) {
            Map<Long, String> events = timerEvents.computeIfAbsent(timer, t -> new TreeMap<>());
            long id = eventId;
            int change;
            if (op == 2) {
                id = events.isEmpty() ? 1 : Collections.max(events.keySet()) + 1;
                events.put(id, binData);
                change = 1;
            } else if (op == 3) {
                events.put(id, binData);
                change = 2;
            } else {
                binData = events.remove(id);
                change = 3;
            }
            for (Session session : sessions) {
                session.send("13|" + change + "|" + timer + "|" + id + "|" + binData);
                session.send("12|" + timerHeader(timer));
            }
        }
    }
}
