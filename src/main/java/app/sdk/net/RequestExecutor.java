package app.sdk.net;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 执行请求：headers become request headers
 */
public final class RequestExecutor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    static Request build(Object tag, List<NameValue> headers, RequestParams rp) {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (NameValue nv : headers) {
                if (nv.getValue() != null) {
                    builder.addHeader(nv.getName(), nv.getValue());
                }
            }
        }
        if (rp.jsonBody != null) {
            return builder.url(rp.url).post(RequestBody.create(JSON, rp.jsonBody)).build();
        }
        HttpUrl.Builder url = HttpUrl.get(rp.url).newBuilder();
        if (rp.params != null) {
            for (NameValue nv : rp.params) {
                url.addQueryParameter(nv.getName(), nv.getValue());
            }
        }
        return builder.url(url.build()).get().build();
    }

    /**
     * Runs the request on the calling thread; a reply outside 2xx throws.
     */
    public static String execute(Object tag, OkHttpClient client, List<NameValue> headers,
                                 RequestParams rp, ResponseCallback callback) throws IOException {
        Response response = client.newCall(build(tag, headers, rp)).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + rp.url);
            }
            String body = response.body() != null ? response.body().string() : "";
            if (callback != null) {
                callback.onResponse(body);
            }
            return body;
        } finally {
            response.close();
        }
    }
}
