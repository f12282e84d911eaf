/*
 * Starts a loopback HTTP server whose /user reply places one three-byte UTF-8 character across the
 * 1024-byte read boundary, then checks that HttpRequest.doPut returns the reply text unchanged.
 * The handler drains the request body before it answers, and the server is stopped in finally so
 * its thread and port are released even when the assertion fails.
 */
package com.fentadex.oldnoble.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The PUT calls (user, userAvatar) read the answer in 1024-byte reads: a character split between two stays whole. */
public class HttpRequestTest {

    @Test
    public void putDecodesACharacterSplitBetweenReads() throws Exception {
        StringBuilder text = new StringBuilder("{\"name\":\"");
        // The padding uses the one-byte character 'a' up to exactly 1023 characters, so the
        // character count equals the byte count and the first 1024-byte read ends after the first
        // byte of the next character.
        while (text.length() < 1023) {
            text.append('a');
        }
        String answer = text.append("养老金\"}").toString(); // 养 takes bytes 1023 to 1025
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // Passing the byte length, not the string length, gives a fixed-length reply that
            // covers all three bytes of each CJK character.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            assertEquals(answer, HttpRequest.doPut("http://127.0.0.1:" + server.getAddress().getPort() + "/user", "{}"));
        } finally {
            server.stop(0);
        }
    }
}
