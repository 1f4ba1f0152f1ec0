package app.device;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 打开HTTP连接
 */
public final class HttpConnector {

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}
