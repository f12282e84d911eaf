/*
 * Runs LoginTask against local HTTP endpoints by pointing the static ServerConfig.baseUrl at them
 * in turn. Those endpoints are an AuthServerStub for success and for an error answer, a JDK
 * HttpServer that answers HTML, and a closed port. Each login starts from a bare Activity, waits
 * for it to start ResultInfo and finish, and then builds ResultInfo from that intent to read its
 * views. Because baseUrl is static and shared, every case sets it just before its login.
 */
package com.valbedor.authplugin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.sun.net.httpserver.HttpServer;
import com.valbedor.authplugin.activity.ResultInfo;
import com.valbedor.authplugin.stub.AuthServerStub;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** LoginTask posts the AuthName request and ResultInfo shows the outcome. */
public class LoginTaskTest extends StubbedTest {

    /** Runs a login with the holder's name from a plain host screen and returns the ResultInfo it opens. */
    private static ResultInfo login(String usrName) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // All holder details are fixed except usrName, so a test varies only that field.
        new LoginTask(host, "01", "110101199003074514", usrName, "123456", "123", "2812", "13800138000", "", "")
                .execute();
        // After starting ResultInfo the host screen must also finish itself.
        Intent result = waitForStarted(host);
        assertTrue(host.isFinishing());
        // The result screen is created from the exact intent LoginTask sent, so its extras drive
        // what it shows.
        return Robolectric.buildActivity(ResultInfo.class, result).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A failure shows the fail block, the code in parentheses after the failure label, and the
     * reason text.
     */
    private static void assertFailure(ResultInfo result, String code, String reason) {
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_fail_info).getVisibility());
        assertEquals("认证失败(" + code + ")", text(result, R.id.result_text));
        assertEquals(reason, text(result, R.id.result_reason));
    }

    @Test
    public void serverAnswersReachResultInfo() throws Exception {
        AuthServerStub server = new AuthServerStub();
        // start returns the port the server listens on.
        ServerConfig.baseUrl = "http://127.0.0.1:" + server.start();
        try {
            ResultInfo success = login("张三");
            assertEquals(View.VISIBLE, success.findViewById(R.id.result_success_info).getVisibility());
            assertEquals(View.GONE, success.findViewById(R.id.result_fail_info).getVisibility());
            assertEquals("认证成功", text(success, R.id.result_success_text));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anErrorAnswerThenAForeignAnswerThenNoServerFail() throws Exception {
        AuthServerStub server = new AuthServerStub();
        ServerConfig.baseUrl = "http://127.0.0.1:" + server.start();
        try {
            // an error answer: its errorCode and errorDesc, through ServerConfig
            assertFailure(login(""), AuthServerStub.MISSING_FIELD_CODE, "持卡人信息不全，缺少usrName");
        } finally {
            server.stop();
        }

        // Port 0 lets the system pick a free port, which is read back below from getAddress.
        HttpServer foreign = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        foreign.createContext("/cpServer", exchange -> {
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // The HTML comes back with status 200, so the request succeeds and only reading the
            // answer fails, giving 9903.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        foreign.start();
        ServerConfig.baseUrl = "http://127.0.0.1:" + foreign.getAddress().getPort();
        try {
            assertFailure(login("张三"), "9903", "报文解析失败"); // not the error answer before it
        } finally {
            foreign.stop(0);
        }

        // A ServerSocket is bound to port 0 and closed again, which leaves a port that most likely
        // has no listener, so the connection is refused.
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = free.getLocalPort();
        }
        ServerConfig.baseUrl = "http://127.0.0.1:" + closed;
        // Timing starts before the login so that the bound below covers the whole failed attempt.
        long start = System.currentTimeMillis();
        assertFailure(login("张三"), "9901", "网络链接超时");
        // a refused connection ends the wait at once, not after LoginTask's 90 s of polling
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
