/*
 * Tests RestClient and HttpClientFactory against a JDK HttpServer on a free loopback port, started
 * before and stopped after each test. The handler answers by path with JSON. /login sets a session
 * cookie, /me echoes the Cookie header, /count returns a hit counter, and every other path gets an
 * error reply. The tests check that the cookie reaches a later client, that an enabled cache
 * answers a repeated GET without reaching the server, that the error reply surfaces as a
 * RestException, and that the thread-safe client serves a second request while the first reply is
 * unread.
 */
package com.pelvatix.android.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * REST calls with JSON replies, cookies kept across clients, and the response cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {

    private HttpServer mServer;
    private String mBaseUrl;
    /**
     * Atomic because the handler runs on the server's threads; counts /count hits within one test,
     * since each test gets a new instance.
     */
    private final AtomicInteger mCountHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The handler dispatches on the path alone, so "count" with query parameters
                // reaches the same branch.
                String path = exchange.getRequestURI().getPath();
                String body;
                if (path.equals("/login")) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
                    body = "{\"isSuccessful\":true}";
                } else if (path.equals("/me")) {
                    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                    // Echoes the header as received; with no Cookie header the concatenation
                    // writes "null".
                    body = "{\"isSuccessful\":true,\"data\":\"" + cookie + "\"}";
                } else if (path.equals("/count")) {
                    body = "{\"isSuccessful\":true,\"data\":" + mCountHits.incrementAndGet() + "}";
                } else {
                    // The message holds an entity-escaped ampersand, which the test expects
                    // unescaped as "Bad & worse".
                    body = "{\"isSuccessful\":false,\"errorCode\":\"E1\",\"errorMessage\":\"Bad &amp; worse\"}";
                }
                // The Content-Length sent is the byte count of the UTF-8 body, not its character
                // count.
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();
        // Ends in a slash, so relative paths such as "login" append directly.
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void callsKeepCookiesCacheRepliesAndReportErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The session cookie set on login is sent by a later, separate client.
        new RestClient(app, mBaseUrl).makeHttpPost("login", new JSONObject().put("user", "u"));
        // A separate client, so the cookie must come from storage that outlives the login client.
        JSONObject me = new RestClient(app, mBaseUrl).makeHttpGet("me", null);
        assertEquals("session=abc", me.getString("data"));

        // With the cache on, the same request from another client is answered from the cache.
        for (int i = 0; i < 2; i++) {
            RestClient cached = new RestClient(app, mBaseUrl);
            cached.setEnableCache(true);
            assertEquals(1, cached.makeHttpGet("count", Collections.singletonMap("a", "1")).getInt("data"));
        }
        assertEquals(1, mCountHits.get());

        // The "broken" path gets the error reply, which must throw; reaching fail means no
        // exception was raised.
        try {
            new RestClient(app, mBaseUrl).makeHttpGet("broken", null);
            fail();
        } catch (RestException e) {
            assertEquals("E1", e.getErrorCode());
            assertEquals("Bad & worse", e.getMessage());
        }
    }

    @Test
    public void cacheAnswersGetsOnlyWithGetReplies() throws Exception {
        RestClient cached = new RestClient(RuntimeEnvironment.getApplication(), mBaseUrl);
        cached.setEnableCache(true);
        cached.makeHttpPost("count");
        // The POST makes hit 1, and the GET then reads 2 from the server: the cached POST reply is
        // not used to answer a GET.
        assertEquals(2, cached.makeHttpGet("count", null).getInt("data"));
    }

    @Test
    public void threadSafeClientServesOverlappingRequests() throws Exception {
        DefaultHttpClient client = HttpClientFactory.getThreadSafeClient(RuntimeEnvironment.getApplication());
        // The first reply's entity is left unread, so its connection is still held when the second
        // request runs.
        HttpResponse first = client.execute(new HttpGet(mBaseUrl + "count"));
        // A second request while the first reply is still being read, as from another thread.
        HttpResponse second = client.execute(new HttpGet(mBaseUrl + "count"));
        assertEquals(200, second.getStatusLine().getStatusCode());
        // Consuming both entities lets the client reuse or release their connections.
        EntityUtils.consume(first.getEntity());
        EntityUtils.consume(second.getEntity());
    }
}
