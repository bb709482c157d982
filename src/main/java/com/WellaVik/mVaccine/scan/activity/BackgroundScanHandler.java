/*
 * Handler that forwards each message to a BackgroundScanActivity held through a WeakReference, so
 * queued messages do not keep a finished activity from being garbage collected. Once the activity
 * has been collected, incoming messages are dropped.
 */
package com.WellaVik.mVaccine.scan.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class BackgroundScanHandler extends Handler {
    private final WeakReference activityRef;

    public BackgroundScanHandler(BackgroundScanActivity backgroundScanActivity) {
        this.activityRef = new WeakReference(backgroundScanActivity);
    }

    @Override
    public void handleMessage(Message message) {
        // get returns null after collection, and the message is then ignored.
        BackgroundScanActivity backgroundScanActivity = (BackgroundScanActivity) this.activityRef.get();
        if (backgroundScanActivity != null) {
            backgroundScanActivity.handleMessage(message);
        }
    }
}
