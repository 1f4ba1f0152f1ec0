package app.sdk.net;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 异步请求客户端
 */
public class ApiClient {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON body to the url in the background and hands the reply to the callback.
     */
    public void enqueue(Object tag, String url, List<NameValue> headers, final ResponseCallback callback,
                        String jsonBody) {
        client.newCall(RequestExecutor.build(tag, headers, new RequestParams(url, jsonBody)))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body() != null ? response.body().string() : "";
                        if (callback == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            callback.onResponse(body);
                        } else {
                            callback.onFailure(new IOException("HTTP " + response.code()));
                        }
                    }
                });
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
