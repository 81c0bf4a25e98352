/*
 * Subscribes this device to a Firebase Cloud Messaging topic and logs whether the subscription
 * succeeded.
 */
package it.evrinex.rainews.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationManager {

    public void subscribeToTopic(Context context, String sTopic) {
        // The subscription completes asynchronously: task failures reach the listener, while the
        // catch only sees exceptions thrown while the request is being started.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(sTopic)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d("Notification", "GMS Task success to subscribe to topic " + sTopic);
                        } else {
                            Log.e("Notification", "GMS Task failed to subscribe topic " + sTopic);
                        }
                    });
        } catch (Exception e) {
            Log.e("Notification", "GMS Subscribe failed with exception " + e.getMessage());

        }
    }
}
