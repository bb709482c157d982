/*
 * Handles every incoming push message the same way, whatever its payload, using the app name as
 * the title and a fixed message as the text. When AppConfig.lifecycleFlag is false a notification
 * is posted, and tapping it opens LoadingActivity. When the flag is true no notification appears,
 * and the shared PActivity instance is told directly that a sign request arrived.
 */
package com.dalleria.mobiletoken;

import app.AppConfig;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalleria.base.LoadingActivity;
import com.dalleria.common.PActivity;

public class FCMDataReceiver extends FirebaseMessagingService {
    private final String channelId = "USIMCERT_LGU_DETECTED_NOTIFICATION";
    private final String channelName = "usimcert_lgu notification detected";


    /**
     * Refreshed registration tokens are only passed to the superclass and are not stored here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);



        showNotification(getString(R.string.app_name), "\uc571\uc744 \uc2e4\ud589 \uc2dc\ucf1c\uc8fc\uc138\uc694.");
    }


    private void showNotification(String title, String message) {

        if(!AppConfig.lifecycleFlag){
            Intent intent = new Intent(this, LoadingActivity.class);
            // CLEAR_TOP brings a running LoadingActivity forward and removes the activities above
            // it, rather than stacking a copy.
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with the same intent means every notification reuses one
            // PendingIntent. FLAG_IMMUTABLE is required on newer Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.raon_secure_small_logo_if)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists keeps the existing channel, so calling
            // this on every message does not add channels.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));

            // The fixed id 0 makes each new message replace the previous notification instead of
            // adding another.
            notificationManager.notify(0, builder.build());
        }else{
            // Relies on getInstance returning a live activity whenever the lifecycle flag is true.
            PActivity act = PActivity.getInstance();
            act.onSignRequested();
        }



    }
}
