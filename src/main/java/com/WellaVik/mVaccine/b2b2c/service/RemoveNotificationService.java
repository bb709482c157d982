/*
 * Unbound service that cancels notifications 12345 and 123456 when it is destroyed or when the
 * user removes the app's task, and logs each of these events. Both handlers end with stopSelf.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import app.nativeloader.DebugLog;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.notify.XorStringDecoder2;

import app.strings.ErrorMessages;

public final class RemoveNotificationService extends Service {
    private static String tag = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log(tag, XorStringDecoder2.decode(""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both paths cancel the same two ids, so whichever runs first clears them. Cancelling an
        // id that is not showing has no effect.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(ErrorMessages.get(""));
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);
        DebugLog.log(tag, XorStringDecoder2.decode(""));
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(ErrorMessages.get(""));
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);
        Log.d(tag, XorStringDecoder2.decode(""));
        stopSelf();
    }
}
