/*
 * Stand-in for the device's FCM registration (Play services hands an app its registration token; a
 * Robolectric device has no Play services): the real FirebaseInstanceId asks for the token here and
 * gets this device's one, made once per process. Registered in robolectric.properties.
 */
package natives.gms;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final String ID = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private static final String TOKEN = ID + ":APA91b" + UUID.randomUUID().toString().replace("-", "");

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        // Completes at once, where the real call waits on Play services.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
