/*
 * Checks that HttpUtils.get and postJson send what they should and return the raw response body.
 * It points them at the /echo context, which returns the method, the raw query, the Timestamp and
 * Signature headers and the request body as one JSON object. A path with no context stands for a
 * failed request.
 */
package app.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.sdk.net.NameValue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** HttpUtils against an HTTP server on 127.0.0.1 that answers with what it received. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            }
            String reply;
            try {
                // String.valueOf turns a missing query or header into the text "null", which is
                // how the test sees that no Signature header was sent.
                reply = new JSONObject()
                    .put("method", exchange.getRequestMethod())
                    .put("query", String.valueOf(exchange.getRequestURI().getRawQuery()))
                    .put("timestamp", String.valueOf(exchange.getRequestHeaders().getFirst("Timestamp")))
                    .put("signature", String.valueOf(exchange.getRequestHeaders().getFirst("Signature")))
                    .put("body", body.toString("UTF-8")).toString();
            } catch (org.json.JSONException e) {
                // HttpHandler.handle may throw only IOException, so the JSON error is wrapped in
                // one.
                throw new java.io.IOException(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndCommonHeadersAndReturnsAnswer() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        JSONObject reply = new JSONObject(HttpUtils.get(url, new NameValue("type", "music"), new NameValue("page", "2")));
        assertEquals("GET", reply.getString("method"));
        // The pairs arrive in the order given, joined with &, and are not reordered.
        assertEquals("type=music&page=2", reply.getString("query"));
        // Long.valueOf throws if Timestamp is missing or not a whole number, so parsing it is the
        // real check.
        assertNotNull(Long.valueOf(reply.getString("timestamp")));
        assertEquals("no secret, no signature", "null", reply.getString("signature"));

        JSONObject posted = new JSONObject(HttpUtils.postJson(url, new NameValue("id", "9")));
        assertEquals("POST", posted.getString("method"));
        // The posted body is itself JSON, so it is parsed again to reach the id sent as the pair
        // ("id", "9").
        assertEquals("9", new JSONObject(posted.getString("body")).getString("id"));
    }

    @Test
    public void failedRequestGivesEmptyString() {
        // HttpServer answers 404 for a path with no context, and get is expected to return an
        // empty string rather than throw.
        assertEquals("", HttpUtils.get("http://127.0.0.1:" + server.getAddress().getPort() + "/none"));
    }
}
