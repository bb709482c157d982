package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notify.ScanResultHelper;

/**
 * Delete intent of the detection notification: the user dismissed it without opening the log,
 * which is reported like declining the log dialog (1100).
 */
public final class DetectionResultSendService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScanResultHelper.broadcastResult(getApplicationContext(), 1100);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
