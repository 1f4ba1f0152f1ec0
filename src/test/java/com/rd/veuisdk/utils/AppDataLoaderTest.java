package com.rd.veuisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.rd.veuisdk.model.FilterInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Resource lists from the server: parsed into the editor's items, and read from the cache while
 * there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataLoaderTest {
    private HttpServer server;
    private String lastType;
    private String baseUrl;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/appData", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastType = exchange.getRequestURI().getQuery();
                byte[] body = "{\"data\":[{\"name\":\"Warm\",\"file\":\"http://127.0.0.1/warm.png\",\"cover\":\"http://127.0.0.1/warm.jpg\",\"updatetime\":5}]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/appData";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void filtersComeFromTheServerAndThenFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        List<?> online = AppDataLoader.loadAppDataList(context, baseUrl, "filter");
        assertEquals(1, online.size());
        assertEquals("Warm", ((FilterInfo) online.get(0)).getName());
        assertEquals(true, lastType.contains("type=filter"));

        server.stop(0);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        List<?> offline = AppDataLoader.loadAppDataList(context, baseUrl, "filter");
        assertEquals(1, offline.size());
        assertEquals("http://127.0.0.1/warm.jpg", ((FilterInfo) offline.get(0)).getCover());
    }
}
