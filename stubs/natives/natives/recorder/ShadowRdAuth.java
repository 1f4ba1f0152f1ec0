/*
 * Stand-in for the licence natives of com.rd.auth.RdAuth: a Robolectric shadow playing a licence
 * server that always refuses. No item is ever enabled (enableItem answers 1, "expired"), the SDK
 * is never initialised, an export check turns RdAuth's enabled flag off as the natives do, and key
 * checks and live address requests get no answer.
 */
package natives.recorder;

import android.content.Context;

import com.rd.auth.RdAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = RdAuth.class, isInAndroidSdk = false)
public class ShadowRdAuth {

    @Implementation
    protected static void checkAppkey(Context context, String appKey, String appSecret, String authToken,
                                      String preAppSecret, String channel) {
    }

    @Implementation
    protected static int enableItem(int index) {
        return 1;
    }

    @Implementation
    protected static void checkExport(Context context, String authToken) {
        ReflectionHelpers.setStaticField(RdAuth.class, "enabled", false);
    }

    @Implementation
    protected static void getLiveRtmp(String liveId) {
    }

    @Implementation
    protected static boolean inited() {
        return false;
    }
}
