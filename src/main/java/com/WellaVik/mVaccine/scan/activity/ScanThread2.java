/*
 * Thread that calls execute on the ScanActivity's scanTask from this thread and, when verbose
 * logging is on, logs under ScanActivity.TAG afterwards. It does nothing if scanTask is null when
 * run starts.
 */
package com.WellaVik.mVaccine.scan.activity;

import android.util.Log;

import app.notify.ToastNotifier;

import app.strings.ErrorMessages;

final class ScanThread2 extends Thread {
    final ScanActivity activity;

    ScanThread2(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void run() {
        if (this.activity.scanTask != null) {
            this.activity.scanTask.execute();
            // The log line is written only after execute has returned.
            if (ToastNotifier.verbose) {
                Log.d(ScanActivity.TAG, ErrorMessages.get(""));
            }
        }
    }
}
