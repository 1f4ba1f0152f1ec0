/*
 * Receives Firebase registration token refreshes and only passes them to the base messaging
 * service.
 */
package pro.trolls.app.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class InstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
