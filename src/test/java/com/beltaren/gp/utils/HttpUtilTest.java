/*
 * Tests HttpUtil's asynchronous POST and GET against MockWebServer. Replies reach an HttpCallback
 * that stores either the body or the exception in an AtomicReference, and await idles the main
 * looper until that reference is set. The form body must arrive URL-encoded, and a server shut
 * down before the call must end in onFailure.
 */
package com.beltaren.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /** Runs the main looper until the callback has been called. */
    static void await(AtomicReference<?> result) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each round so callbacks posted there can run. If the result is still null after that,
        // the test fails with "no callback".
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result.get());
    }

    /**
     * Both paths write into one reference, so a test tells success from failure by the type of the
     * stored value: a String body or an Exception.
     */
    static HttpCallback into(final AtomicReference<Object> result) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String content, int val) {
                result.set(content);
            }

            @Override
            public void onFailure(Call call, Exception e, int val) {
                result.set(e);
            }
        };
    }

    @Test
    public void postWithParamsSendsTheFormAndGetReadsTheBody() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"Status\":\"1\"}"));
        server.enqueue(new MockResponse().setBody("plain"));
        server.start();
        Map<String, String> params = new HashMap<>();
        params.put("gameid", "1618");
        // The space and ampersand check encoding: "a b&c" must arrive as a%20b%26c.
        params.put("name", "a b&c");
        AtomicReference<Object> result = new AtomicReference<>();
        HttpUtil.postWithParams(server.url("/upgrade.php").toString(), params, into(result));
        await(result);
        assertEquals("{\"Status\":\"1\"}", result.get());
        // takeRequest returns requests in arrival order, so this is the POST.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("gameid=1618") && body.contains("name=a%20b%26c"));

        // The reference is cleared so that await waits for the GET reply instead of returning at
        // once.
        result.set(null);
        HttpUtil.get(server.url("/x.php").toString(), into(result));
        await(result);
        assertEquals("plain", result.get());
        assertEquals("GET", server.takeRequest().getMethod());
        server.shutdown();
    }

    @Test
    public void unreachableServerCallsOnFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The URL is taken while the server runs and the server is then shut down, leaving a valid
        // address with nothing listening on it.
        String url = server.url("/reg.php").toString();
        server.shutdown();
        AtomicReference<Object> result = new AtomicReference<>();
        HttpUtil.postWithParams(url, new HashMap<String, String>(), into(result));
        await(result);
        assertTrue(result.get() instanceof Exception);
    }
}
