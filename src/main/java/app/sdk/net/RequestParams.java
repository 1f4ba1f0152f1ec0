package app.sdk.net;

/**
 * 一个请求：地址，以及查询参数或JSON请求体
 */
public class RequestParams {
    final String url;
    final NameValue[] params;
    final String jsonBody;

    /**
     * A GET request with the pairs as query parameters.
     */
    public RequestParams(String url, NameValue... params) {
        this.url = url;
        this.params = params;
        this.jsonBody = null;
    }

    /**
     * A POST request with a JSON body.
     */
    public RequestParams(String url, String jsonBody) {
        this.url = url;
        this.params = null;
        this.jsonBody = jsonBody;
    }
}
