/*
 * Holds process-wide authorization state for native code and drives its native checks. init stores
 * the key, secret and channel, signs a token and passes them to checkAppkey; the enable methods
 * reach native code only after a successful init and rerun init with the stored values on a
 * non-zero result. refresh re-signs and calls checkExport, and requestLiveRtmp reports the last
 * stored live id as ended before asking for a stream. All fields are static, so every caller
 * shares one state.
 */
package com.rd.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;

import app.net.util.SignUtils;

public final class RdAuth {
    private static String channel = null;
    private static String liveUrl = null;
    private static boolean enabled = true;
    private static boolean initialized = false;
    private static String appKey = null;
    private static String appSecret = null;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    private static native void checkAppkey(Context context, String appKey, String appSecret, String authToken, String preAppSecret, String channel);

    private static native int enableItem(int index);

    private static native void checkExport(Context context, String authToken);

    private static native void getLiveRtmp(String liveId);

    public static native boolean inited();

    public static void init(Context context, String appkey, String secret, String channel) {
        if (context == null) {
            Log.e("rdVECore", "Context invalid.");
            initialized = false;
        } else {
            appContext = context.getApplicationContext();
            if (TextUtils.isEmpty(appkey)) {
                Log.e("rdVECore", "AppKey invalid.");
                // Even with an empty key the native check still runs, with every argument null.
                checkAppkey(null, null, null, null, null, null);
                initialized = false;
            } else {
                initialized = true;
                appKey = appkey;
                appSecret = secret;
                RdAuth.channel = channel;
                String authToken = null;
                String preAppSecret = null;
                // Only a non-empty secret produces a token; otherwise authToken and preAppSecret
                // stay null and the secret is passed through as given.
                if (!TextUtils.isEmpty(secret)) {
                    // preAppSecret is the value stored in preferences under "appSecret"; when none
                    // is stored, the incoming secret stands in for it.
                    preAppSecret = getAppSecret();
                    if (TextUtils.isEmpty(preAppSecret)) {
                        preAppSecret = secret;
                        appSecret = secret;
                    }

                    String appSecretData = secret;
                    // Only the first 32 characters are signed and passed on, so a 40-character
                    // secret sends characters 0 to 31, while the appSecret field keeps the full
                    // string.
                    if (secret.length() > 32) {
                        appSecretData = secret.substring(0, 32);
                    }

                    authToken = buildSignedParams(appkey, appSecretData);
                    secret = appSecretData;
                }

                checkAppkey(appContext, appkey, secret, authToken, preAppSecret, channel);
            }
        }
    }

    public static void refresh() {
        enabled = true;
        liveUrl = null;
        // Runs only after init stored a context, key and secret, and never for keys containing
        // "-".
        if (appContext != null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !appKey.contains("-")) {
            String secretIn = appSecret;
            if (appSecret.length() > 32) {
                secretIn = appSecret.substring(0, 32);
            }

            String authToken = buildSignedParams(appKey, secretIn);
            checkExport(appContext, authToken);
        }

    }

    public static int enableFirstItem() {
        int ret = enableIfInited(0);
        if (ret != 0) {
            // reinit does not repeat the enable call; the caller still receives the original
            // non-zero result.
            reinit();
        }

        return ret;
    }

    public static int enableSecondItem() {
        int ret = enableIfInited(1);
        if (ret != 0) {
            reinit();
        }

        return ret;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getLiveUrl() {
        return liveUrl;
    }

    private static String getLastLiveId() {
        // Requires appContext from an earlier init with a non-null context, or this dereferences
        // null; a missing key reads as an empty string.
        return appContext.getSharedPreferences("data", 0).getString("lastLiveId", "");
    }

    private static String getAppSecret() {
        return appContext.getSharedPreferences("data", 0).getString("appSecret", "");
    }

    public static void requestLiveRtmp(final String liveId) {
        String lastLiveId = getLastLiveId();
        if (!TextUtils.isEmpty(lastLiveId)) {
            LiveApi.markLiveEnded(lastLiveId);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    RdAuth.getLiveRtmp(liveId);
                }
            }, 500L);
        } else {
            getLiveRtmp(liveId);
        }

    }

    private static void reinit() {
        init(appContext, appKey, appSecret, channel);
    }

    private static String buildSignedParams(String appKey, String appSecret) {
        // nextInt(9000000) yields 0 to 8999999, so the nonce is always seven digits, from 1000000
        // to 9999999.
        String nonce = Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        // String.valueOf turns a null secret into the text "null" before it is signed.
        StringBuilder sb = new StringBuilder(String.valueOf(appSecret)).append(nonce).append(timestamp);
        String signature = SignUtils.sign(sb.toString());
        sb = new StringBuilder();
        // The result takes the form Appkey:K_Nonce:N_Timestamp:T_Signature:S, where S signs the
        // secret, nonce and seconds timestamp concatenated.
        sb.append("Appkey:").append(appKey).append("_");
        sb.append("Nonce:").append(nonce).append("_");
        sb.append("Timestamp:").append(timestamp).append("_");
        sb.append("Signature:").append(signature);
        return sb.toString();
    }

    private static int enableIfInited(int index) {
        if (initialized) {
            return enableItem(index);
        } else {
            Log.e("RdAuth", "尚未授权init failed _context or appkey is null");
            // 1 is returned without touching native code, and the enable methods treat it as
            // failure and answer it with reinit.
            return 1;
        }
    }
}
