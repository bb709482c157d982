package com.WellaVik.mVaccine.scan.activity;

import android.os.AsyncTask;

/**
 * Foreground variant of the full scan: the same scan, run as an AsyncTask started by ScanThread2.
 */
public final class ScanActivity extends BackgroundScanActivity {
    public static final String TAG = "ScanActivity";

    AsyncTask scanTask;

    @Override
    void startScan() {
        this.scanTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                new ScanThread(ScanActivity.this).run();
                return null;
            }
        };
        new ScanThread2(this).start();
    }
}
