/*
 * Turns each Firebase data message into a system notification. onMessageReceived passes the
 * message to sendNotificationOnApp, which reads the "title", "body" and "article" data keys, puts
 * the article into a custom-action intent and hands it to buildNotificationOnApp to post. The pair
 * sendNotification and buildNotification builds a similar notification around an ACTION_VIEW
 * intent on the article URI and adds a "Leggi" action button. Both paths use the message's hash
 * code as the notification id and as the PendingIntent request code.
 */
package it.evrinex.rainews.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.evrinex.android.rainews.R;

/**
 * Shows every incoming data message as a notification. Tapping it fires the
 * "com.norbelia.OPEN_URL" action, with the "article" value as the "URL" extra.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only logs that a token arrived; the token value itself is neither logged nor stored here.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("Notification", "New token received");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Every received message produces one notification, whatever its data holds; a key missing
        // from the data map reaches the builders as null.
        super.onMessageReceived(remoteMessage);
        sendNotificationOnApp(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Log.d("Notification", "new message received title " + remoteMessage.getData().get("title"));
        Log.d("Notification", "new message received article " + remoteMessage.getData().get("article"));
        // The article value is parsed as a URI and wrapped in ACTION_VIEW, so the system picks the
        // activity that opens it.
        buildNotification(
                this,
                new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getData().get("article"))),
                remoteMessage.getData().get("title"),
                remoteMessage.getData().get("body"),
                remoteMessage.hashCode()
        );
    }

    private void buildNotification(Context context, Intent notificationIntent, String title, String message, int notifyID) {
        PendingIntent pendingIntent;
        int flag;
        // Below API 31, FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
        // the same request code; from API 31 on, a mutability flag must be given, and this branch
        // passes FLAG_MUTABLE alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_MUTABLE;
        }

        Log.d("Notification", "pendingIntent context " + context);
        Log.d("Notification", "pendingIntent id " + notifyID);
        Log.d("Notification", "pendingIntent intent " + notificationIntent);

        // notifyID doubles as the request code, so notifications with different ids keep separate
        // PendingIntents instead of sharing one.
        pendingIntent = PendingIntent.getActivity(
                context,
                notifyID,
                notificationIntent,
                flag);


        // Posts to channel id "1"; on API 26 and later the notification appears only if a channel
        // with that id exists. The same PendingIntent serves both the body tap and the "Leggi"
        // button, and setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "1")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.notification_icon_blue)
                        .setColor(Color.parseColor("#0000DB"))
                        .setContentTitle(title)
                        .setContentText(message)
                        .addAction(0, "Leggi", pendingIntent)
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManagerCompat.notify(notifyID, mBuilder.build());
    }

    private void sendNotificationOnApp(RemoteMessage remoteMessage) {
        Log.d("Notification", "new message received title " + remoteMessage.getData().get("title"));
        Log.d("Notification", "new message received article " + remoteMessage.getData().get("article"));
        Intent notificationIntent = new Intent("com.norbelia.OPEN_URL");
        // The article string is passed unchanged as the "URL" extra, or null when the key is
        // absent.
        notificationIntent.putExtra("URL", remoteMessage.getData().get("article"));
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes any
        // activities above an existing instance of the target in its task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        buildNotificationOnApp(
                this,
                notificationIntent,
                remoteMessage.getData().get("title"),
                remoteMessage.getData().get("body"),
                remoteMessage.hashCode()
        );
    }

    private void buildNotificationOnApp(Context context, Intent notificationIntent, String title, String message, int notifyID) {
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE meets the API 31 rule that mutability be declared. FLAG_UPDATE_CURRENT
        // swaps in the new extras when a matching PendingIntent with this request code already
        // exists, so a repeated id opens the newest URL.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        pendingIntent = PendingIntent.getActivity(context, notifyID, notificationIntent, flag);
        // Same builder settings as buildNotification, except there is no action button; tapping
        // the body is the only way to open the article.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "1")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.notification_icon_blue)
                        .setColor(Color.parseColor("#0000DB"))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(notifyID, mBuilder.build());
    }
}
