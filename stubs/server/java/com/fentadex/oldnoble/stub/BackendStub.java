// A small working replacement of the app's backend (all its example hosts), for runs and tests: a loopback HTTP proxy.
package com.fentadex.oldnoble.stub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app posts to fixed addresses on example hosts. Runs point every host at this server with
 * -Dhttp(s).proxyHost/-Dhttp(s).proxyPort: it answers absolute-URI requests, and CONNECT for https (it then ends TLS
 * itself with the key store named by javax.net.ssl.trustStore). The path names the call (see Backend); GET serves
 * images (a plain-colour PNG for any .png/.jpg path), pages and the update file. State lives in memory and is
 * fresh after each start.
 */
public final class BackendStub {
    private static volatile Backend backend;
    private static ServerSocket server;
    private static Thread acceptor;
    private static SSLSocketFactory tls;

    private BackendStub() {
    }

    /** Starts on 127.0.0.1 at the port -Dhttp.proxyPort names (18080 by default). */
    public static void start() {
        start(Integer.getInteger("http.proxyPort", 18080));
    }

    /** Starts on 127.0.0.1:port with fresh state (no users), stopping a running one first. */
    public static synchronized void start(int port) {
        stop();
        backend = new Backend();
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            server = ss;
            acceptor = daemon("backend-stub-accept", () -> accept(ss));
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            server = null;
            // the port stays bound until the accepting thread has left accept(); a quick restart needs it free
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- what tests arrange and inspect --------------------------------------------------------------------

    /** Registers mobile with password (as typed; stored as its MD5) and returns the new userId. */
    public static String addUser(String mobile, String password) {
        return backend.newUser(mobile, password).id;
    }

    /** The user as the app's user call shows it, plus account, birthday, cards, holdings, collections and the
     *  number of trades; null for an unknown userId. */
    public static JsonObject user(String userId) {
        return backend.inspect(userId);
    }

    /** The captcha last made for mobile and type (REGISTER, FORGET_PASSWORD, MODIFY_PASSWORD), or null. */
    public static String lastCaptcha(String mobile, String type) {
        return backend.lastCaptcha(mobile, type);
    }

    /** Records a purchase at trader: income is the pension it earns, added to the available balance. */
    public static void addTrade(String userId, String trader, double tradeAmount, double income) {
        backend.addTrade(userId, trader, BigDecimal.valueOf(tradeAmount), BigDecimal.valueOf(income));
    }

    /** Sets the newest app version; versions below necessaryBelow must update. */
    public static void setVersion(String newest, String necessaryBelow) {
        backend.setVersion(newest, necessaryBelow);
    }

    // ---- the server ----------------------------------------------------------------------------------------

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                daemon("backend-stub-connection", () -> serve(s));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(20000);
            Request r = Request.read(s.getInputStream());
            if (r == null) return;
            if (!"CONNECT".equals(r.method)) {
                answer(r, s.getOutputStream());
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            String host = r.target.replaceAll(":\\d+$", "");
            try (SSLSocket ssl = (SSLSocket) tls().createSocket(s, host, s.getPort(), true)) {
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                Request inner = Request.read(ssl.getInputStream());
                if (inner != null) answer(inner, ssl.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away or the request was unreadable: nothing to answer
        }
    }

    private static synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS"); // no provider named: Robolectric puts Conscrypt first
            context.init(kmf.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        }
        return tls;
    }

    private static void answer(Request r, OutputStream out) throws IOException {
        String path = URI.create(r.target.replace(" ", "%20")).getPath();
        String type = "application/json;charset=utf-8";
        byte[] body = null;
        if ("GET".equals(r.method)) {
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                type = "image/png";
                body = png(path);
            } else {
                Object[] file = backend.file(path);
                if (file != null) {
                    type = (String) file[0];
                    body = (byte[]) file[1];
                }
            }
        } else {
            String json = backend.call(r.method, path.replaceFirst("^/", ""), new String(r.body, StandardCharsets.UTF_8));
            if (json != null) body = json.getBytes(StandardCharsets.UTF_8);
        }
        boolean found = body != null;
        if (!found) body = ("{\"retCode\":\"9404\",\"msg\":\"接口不存在\",\"sign\":\"\",\"data\":{}}")
                .getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
                + (found ? type : "application/json;charset=utf-8") + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** A 64x64 PNG of one colour, the colour picked from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** One HTTP/1.1 request: its line, headers and body (Content-Length or chunked). */
    private static final class Request {
        String method, target;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = line(in);
            if (line == null || line.isEmpty()) return null;
            String[] parts = line.split(" ");
            if (parts.length < 2) return null;
            Request r = new Request();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            r.target = parts[1];
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if ("CONNECT".equals(r.method)) return r;
            if (r.headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int size = chunkSize(line(in)); size > 0; size = chunkSize(line(in))) {
                    body.write(in.readNBytes(size));
                    line(in);
                }
                for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                    // trailer lines
                }
                r.body = body.toByteArray();
            } else if (r.headers.containsKey("content-length")) {
                r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
            }
            return r;
        }

        private static int chunkSize(String line) {
            return line == null ? 0 : Integer.parseInt(line.split(";")[0].trim(), 16);
        }

        /** A line up to LF without its CR, read byte by byte so nothing after it is consumed; null at the end. */
        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') b.write(c);
            if (c == -1 && b.size() == 0) return null;
            String s = b.toString(StandardCharsets.ISO_8859_1);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }
    }
}
