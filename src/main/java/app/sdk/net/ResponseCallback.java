package app.sdk.net;

/**
 * 异步请求的结果，在请求线程回调
 */
public interface ResponseCallback {
    void onResponse(String response);

    void onFailure(Exception e);
}
