// A plain stand-in of the bank's authentication server that the auth plugin posts its AuthName
// request to (ServerConfig.baseUrl + "/cpServer"); it is not a rebuild of that server. It only
// decodes the request, checks that the card holder's fields are present and answers in the
// plugin's response format, keeping a JSESSIONID session per client.
package com.valbedor.authplugin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class AuthServerStub {

    public static final String MISSING_FIELD_CODE = "1001";

    /** The card holder's fields an AuthName request must carry, in the order they are checked. */
    private static final String[] HOLDER_FIELDS = {"certType", "certNo", "usrName", "cardPhone"};
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=(\\w+)");

    private HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /** Starts on 127.0.0.1 with a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cpServer", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String missing = firstMissingField(exchange.getRequestBody().readAllBytes());
        String answer = missing == null
                ? "<resultCode>0000</resultCode><resultDesc>认证成功</resultDesc>"
                : "<errorCode>" + MISSING_FIELD_CODE + "</errorCode><errorDesc>持卡人信息不全，缺少" + missing + "</errorDesc>";
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><CpPay application=\"AuthName.Rsp\">" + answer
                + "</CpPay>").getBytes(StandardCharsets.UTF_8);
        String sessionId = session(exchange.getRequestHeaders().getFirst("Cookie"));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The session the client sent back, when this server issued it; otherwise a new one. */
    private String session(String cookie) {
        Matcher sent = SESSION.matcher(cookie == null ? "" : cookie);
        if (sent.find() && sessions.contains(sent.group(1))) {
            return sent.group(1);
        }
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.add(id);
        return id;
    }

    /**
     * The first holder field that the request (Base64 of its UTF-8 XML) lacks or leaves empty; null
     * when all are there. The plugin writes a null value as the text "null", so that counts as absent
     * too; a body that is not such a request lacks them all.
     */
    private static String firstMissingField(byte[] body) {
        Element request;
        try {
            byte[] xml = Base64.getDecoder().decode(new String(body, StandardCharsets.US_ASCII).trim());
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // malformed XML is thrown, not printed
            request = builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            return HOLDER_FIELDS[0];
        }
        for (String field : HOLDER_FIELDS) {
            NodeList nodes = request.getElementsByTagName(field);
            String value = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
            if (value.isEmpty() || value.equals("null")) {
                return field;
            }
        }
        return null;
    }
}
