// A plain stand-in of the bank's authentication server that the auth plugin posts its AuthName
// request to (ServerConfig.baseUrl + "/cpServer"); it is not a rebuild of that server. It only
// decodes the request, checks that the card holder's fields are present and answers in the
// plugin's response format, keeping a JSESSIONID session per client.
package com.valbedor.authplugin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class AuthServerStub {

    public static final String SUCCESS_CODE = "0000";
    public static final String MISSING_FIELD_CODE = "1001";
    public static final String UNREADABLE_CODE = "9000";

    /** The card holder's fields an AuthName request must carry, in the order they are checked. */
    private static final String[] HOLDER_FIELDS = {"certType", "certNo", "usrName", "cardPhone"};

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
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String sessionId = session(exchange.getRequestHeaders().get("Cookie"));
        Element request = decode(body);
        String answer;
        if (request == null) {
            answer = "<CpPay application=\"Error\"><errorCode>" + UNREADABLE_CODE
                    + "</errorCode><errorDesc>请求报文无法解析</errorDesc></CpPay>";
        } else {
            String missing = firstMissingField(request);
            if (missing == null) {
                answer = authNameAnswer(SUCCESS_CODE, "认证成功");
            } else {
                answer = authNameAnswer(MISSING_FIELD_CODE, "持卡人信息不全，缺少" + missing);
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String authNameAnswer(String code, String desc) {
        return "<CpPay application=\"AuthName.Rsp\"><resultCode>" + code + "</resultCode><resultDesc>"
                + desc + "</resultDesc></CpPay>";
    }

    /** The session the client sent back, when this server issued it; otherwise a new one. */
    private String session(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    String cookie = part.trim();
                    if (cookie.startsWith("JSESSIONID=")) {
                        String id = cookie.substring("JSESSIONID=".length());
                        if (sessions.contains(id)) {
                            return id;
                        }
                    }
                }
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.add(id);
        return id;
    }

    /**
     * The request's CpPay element: the body is Base64 of the request's UTF-8 XML. Null when the
     * body is not that, or not an AuthName request.
     */
    private static Element decode(byte[] body) {
        try {
            String text = new String(body, StandardCharsets.US_ASCII).trim();
            byte[] xml = Base64.getDecoder().decode(text);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Malformed XML is an unreadable request: thrown, not printed.
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new ByteArrayInputStream(xml));
            Element root = document.getDocumentElement();
            if (!"CpPay".equals(root.getTagName()) || !"AuthName.Req".equals(root.getAttribute("application"))) {
                return null;
            }
            return root;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first holder field that is absent or empty. The plugin writes a null value as the
     * text "null", so that counts as absent too.
     */
    private static String firstMissingField(Element request) {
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
