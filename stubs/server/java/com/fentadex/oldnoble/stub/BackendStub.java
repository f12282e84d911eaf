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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app posts to fixed addresses on example hosts. Runs point every host at this server with
 * -Dhttp(s).proxyHost/-Dhttp(s).proxyPort: it answers absolute-URI requests, and CONNECT for https (it then ends TLS
 * itself with the key store named by javax.net.ssl.trustStore). The path names the call (see Backend); GET serves
 * the update file and images (a plain-colour PNG for any .png path). State lives in memory and is fresh after
 * each start.
 */
public final class BackendStub {
    private static volatile Backend backend;
    private static ServerSocket server;
    private static Thread acceptor;
    private static SSLSocketFactory tls;
    private static final Set<String> cleartext = ConcurrentHashMap.newKeySet();

    private BackendStub() {
    }

    /** Starts on 127.0.0.1 at the port -Dhttp.proxyPort names (18080 by default), with fresh state (no users). */
    public static synchronized void start() {
        int port = Integer.getInteger("http.proxyPort", 18080);
        backend = new Backend();
        cleartext.clear();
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

    /** The user as the app's user call shows it, plus account, birthday, agentCode (the service number given at
     *  registration), cards, holdings, collections and the number of trades; null for an unknown userId. */
    public static JsonObject user(String userId) {
        return backend.inspect(userId);
    }

    /** The captcha last made for mobile and type (REGISTER, FORGET_PASSWORD, MODIFY_PASSWORD), or null. */
    public static String lastCaptcha(String mobile, String type) {
        return backend.lastCaptcha(mobile, type);
    }

    /** The paths of the calls that came in plain HTTP (not through CONNECT) since start. */
    public static Set<String> cleartextCalls() {
        return cleartext;
    }

    /** Records a purchase at trader: income is the pension it earns, added to the available balance. */
    public static void addTrade(String userId, String trader, double tradeAmount, double income) {
        backend.addTrade(userId, trader, tradeAmount, income);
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
                if (!"GET".equals(r.method)) cleartext.add(URI.create(r.target).getPath());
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
        String path = URI.create(r.target).getPath();
        String type = "application/json;charset=utf-8";
        byte[] body;
        if (!"GET".equals(r.method)) {
            String json = backend.call(r.method, path.substring(1), new String(r.body, StandardCharsets.UTF_8));
            body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".png")) {
            type = "image/png";
            body = png(path);
        } else {
            type = "application/vnd.android.package-archive";
            body = backend.apk(path);
        }
        boolean found = body != null;
        if (!found) body = new byte[0];
        String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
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

    /** One HTTP/1.1 request: its line and its body (the app's clients send Content-Length). */
    private static final class Request {
        String method, target;
        byte[] body;

        static Request read(InputStream in) throws IOException {
            String line = line(in);
            if (line == null || line.isEmpty()) return null;
            String[] parts = line.split(" ");
            Request r = new Request();
            r.method = parts[0];
            r.target = parts[1];
            int length = 0;
            // Only Content-Length sets the body length here. A request sent with
            // Transfer-Encoding: chunked therefore gets an empty body, and its chunks are left
            // unread. An HTTP/1.1 server must accept and decode chunked bodies.
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring("content-length:".length()).trim());
                }
            }
            r.body = in.readNBytes(length);
            return r;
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
