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
     * Wraps the given client in HttpCallbackAdapter and registers it on the downloader built for
     * ctx.
     */
    public static c.f.h.e.h_2.b_2 createDownloader(Context ctx, i.x client) {
        c.f.h.e.h_2.b_2 b_2 = c.f.h.e.h_2.b(ctx);
        b_2.a(new HttpCallbackAdapter(client));
        return b_2;
    }

    /**
     * Returns null if the SSL context cannot be created or initialised, so callers must handle a
     * missing client.
     */
    public static i.x createHttpClient() {
        i.x okHttpClient = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            i.x.b_2 builderOkHttp = new i.x().s();
            // The three builder calls set connect, read and write timeouts of 20 seconds each.
            builderOkHttp.a(20, TimeUnit.SECONDS);//设置连接超时时间
            builderOkHttp.b(20, TimeUnit.SECONDS);//设置读取超时时间
            builderOkHttp.c(20, TimeUnit.SECONDS);//设置写入超时时间
            builderOkHttp.a(sslSocketFactory);

            okHttpClient = builderOkHttp.a();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return okHttpClient;
    }
}
