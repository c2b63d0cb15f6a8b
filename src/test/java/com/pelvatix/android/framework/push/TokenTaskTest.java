/*
 * Checks TokenTask against a one-off loopback HttpServer that records the request path and body
 * and replies with a success JSON. The task gets the server's base URL, true and 42L, and its
 * getUrl override picks the path from the update flag. The result is read with a bounded get. The
 * posted JSON must carry the token, the platform string and 42 as refId.
 */
package com.pelvatix.android.framework.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvatix.android.framework.push.task.TokenTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push-token registration: the token is posted with the platform and the user id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenTaskTest {

    @Test
    public void postsTheTokenToTheUpdateUrl() throws Exception {
        final String[] received = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received[0] = exchange.getRequestURI().getPath();
                // Scanner with the "\A" delimiter reads the whole request body as one token.
                received[1] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                byte[] bytes = "{\"isSuccessful\":true}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // The finally block stops the server even when an assertion fails.
        try {
            TokenTask task = new TokenTask(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", true, 42L) {
                @Override
                public String getUrl(boolean isUpdate) {
                    // Relative paths appended to a base URL that ends in a slash, giving
                    // "/token/update" on the server.
                    return isUpdate ? "token/update" : "token/delete";
                }
            };
            task.execute("tok-1");

            // Waits at most 10 seconds; the task's result is the token passed to execute.
            assertEquals("tok-1", task.get(10, TimeUnit.SECONDS));
            assertEquals("/token/update", received[0]);
            JSONObject body = new JSONObject(received[1]);
            assertEquals("tok-1", body.getString("token"));
            assertEquals("Android_GCM", body.getString("devicePlatform"));
            // getLong against the int 42, widened to long for comparison.
            assertEquals(42, body.getLong("refId"));
        } finally {
            server.stop(0);
        }
    }
}
