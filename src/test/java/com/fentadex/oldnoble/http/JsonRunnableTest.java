package com.fentadex.oldnoble.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** JsonRunnable hands the answer (what), a refusal (-2 with msg), a failed request (-1) or no network (-3). */
public class JsonRunnableTest extends StubbedTest {
    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(Message.obtain(msg)));

    private Message run(String url, String data, int method) {
        got.clear();
        ThreadPoolUtils.execute(new JsonRunnable(RuntimeEnvironment.getApplication(), handler, url, data, 7, method));
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void handsTheOutcomeToTheHandler() throws Exception {
        Message answer = run("http://api.service.example/version/ANDROID/1.0", "", 1);
        assertEquals(7, answer.what);
        assertEquals("NEWEST", new JSONObject((String) answer.obj).getJSONObject("data").getString("flag"));

        String captcha = "{\"appid\":\"YOUR_APP_ID\",\"data\":{\"mobileNo\":\"1380013\",\"type\":\"REGISTER\"}}";
        Message refused = run("http://api.service.example/captcha.sms", captcha, 1);
        assertEquals(-2, refused.what);
        assertEquals("手机号码格式不正确", refused.obj);

        assertEquals(-1, run("http://api.service.example/no.such.call", captcha, 1).what);

        String userId = signIn("13800138005");
        String token = BackendStub.user(userId).get("token").getAsString();
        String profile = new JSONObject().put("token", token)
                .put("data", new JSONObject().put("userId", userId).put("name", "李四")).toString();
        assertEquals(7, run("https://api.sample-service.example/user", profile, 2).what);
        assertEquals("李四", BackendStub.user(userId).get("name").getAsString()); // PUT updates, POST only reads

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-3, run("http://api.service.example/version/ANDROID/1.0", "", 1).what);
    }
}
