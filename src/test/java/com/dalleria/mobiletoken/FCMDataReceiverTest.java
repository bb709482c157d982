package com.dalleria.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import app.AppConfig;

import com.dalleria.base.LoadingActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: a push while the app is in the background posts a notification that reopens the app. */
@RunWith(RobolectricTestRunner.class)
public class FCMDataReceiverTest {

    @Test
    public void backgroundPushPostsANotificationToLoading() {
        AppConfig.lifecycleFlag = true;
        FCMDataReceiver receiver = Robolectric.buildService(FCMDataReceiver.class).create().get();
        receiver.onMessageReceived(new RemoteMessage(new Bundle()));

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification posted = shadowOf(nm).getNotification(0);
        assertNotNull(posted);
        assertEquals("USIMCERT_LGU_DETECTED_NOTIFICATION", posted.getChannelId());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
    }
}
