/*
 * Supplies networking setup. It wraps a given OkHttp client as the network fetcher of a Fresco
 * image pipeline builder. It also builds an OkHttp client with 20-second connect, read and write
 * timeouts and a socket factory from an SSLContext initialized with default managers.
 */
package com.rd.veuisdk.utils;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientFactory {

    /**
     * Wraps the given client in OkHttpNetworkFetcher and registers it on the downloader built for
     * ctx.
     */
    public static com.facebook.imagepipeline.core.ImagePipelineConfig.Builder createDownloader(Context ctx, okhttp3.OkHttpClient client) {
        com.facebook.imagepipeline.core.ImagePipelineConfig.Builder builder = com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(ctx);
        builder.setNetworkFetcher(new com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher(client));
        // The builder is returned unbuilt, so callers can add settings before calling build().
        return builder;
    }

    public static okhttp3.OkHttpClient createHttpClient() {
        okhttp3.OkHttpClient okHttpClient = null;
        try {
            // If the context cannot be created or initialized, the exception is printed and null
            // is returned, so callers must check for null.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            okhttp3.OkHttpClient.Builder builderOkHttp = new okhttp3.OkHttpClient().newBuilder();
            builderOkHttp.connectTimeout(20, TimeUnit.SECONDS);//设置连接超时时间
            builderOkHttp.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
            builderOkHttp.writeTimeout(20, TimeUnit.SECONDS);//设置写入超时时间
            builderOkHttp.sslSocketFactory(sslSocketFactory);

            okHttpClient = builderOkHttp.build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return okHttpClient;
    }
}
