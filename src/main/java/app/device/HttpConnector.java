package app.device;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * 打开HTTP连接, with OkHttp's HttpURLConnection as Android's own URL.openConnection gives
 */
public final class HttpConnector {
    private static final OkUrlFactory FACTORY = new OkUrlFactory(new OkHttpClient());

    public static HttpURLConnection openConnection(String url) throws IOException {
        return FACTORY.open(new URL(url));
    }
}
