/*
 * Receives Firebase Cloud Messaging events for the SDK. Incoming messages with a visible
 * notification part are logged and, unless tagged for uninstall tracking, handed to
 * APJThirdManager. Each new registration token is passed there too. handleNotify builds a local
 * notification whose tap opens APJAlphaUtil, carrying the message's title, body and data as
 * extras.
 */
package com.zaldelor.aplussdk.base.third;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAlphaUtil;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class APJFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // getNotification is null for data-only messages, so only messages with a notification
        // part are logged.
        if(remoteMessage.getNotification() != null) {
            String logMsg = String.format("Firebase onMessageReceived(): title = %s, content = %s, data = %s", remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
            APJDeviceUtil.print(logMsg);
        }

        //AF卸载追踪推送 不处理
        if (!remoteMessage.getData().containsKey("af-uinstall-tracking") && remoteMessage.getNotification() != null) {
            // Reached only when the message has a notification and its data lacks the
            // "af-uinstall-tracking" key. Data-only messages and messages with that key end here
            // without further handling.
            APJThirdManager.processNotifyEvent();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Every new token is forwarded at once; this class keeps no copy.
        APJThirdManager.processFCMTokenCallback(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void handleNotify(RemoteMessage message) {
        // Every failure is printed and dropped so a malformed message cannot crash the service.
        try {
            if(message != null && message.getNotification() != null) {
                String channelId = "fcm_default_channel";
                // The "code" extra marks the launch as coming from a notification. The data map
                // travels as a JSON string built by APJStringUtil.jsonFromMaps.
                Intent intent = new Intent(this, APJAlphaUtil.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("code", APJAlphaUtil.NotifyRequestCode);
                intent.putExtra("notify_title", message.getNotification().getTitle());
                intent.putExtra("notify_content", message.getNotification().getBody());
                intent.putExtra("notify_data", APJStringUtil.jsonFromMaps(message.getData()));
                PendingIntent pendingIntent = PendingIntent.getActivity(this, APJAlphaUtil.NotifyRequestCode /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.notify_icon).setContentTitle(message.getNotification().getTitle()).setContentText(message.getNotification().getBody()).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // Since android Oreo notification channel is needed.
                NotificationChannel  channel = new NotificationChannel(channelId, "af_notify", NotificationManager.IMPORTANCE_DEFAULT);
                // The channel must exist before notify can post to it. Because the notification ID
                // is the fixed NotifyRequestCode, each new message replaces the one already shown
                // instead of stacking.
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(APJAlphaUtil.NotifyRequestCode /* ID of notification */, notificationBuilder.build());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
