/*
 * Runs a full scan of the installed apps away from the main thread and gathers its results through
 * the SettingsWriter callbacks that ScanManager invokes. putInt records the app total, putString
 * counts and stores each detection, and remove marks the scan as ended. onCreate reads the scan
 * options from the intent, publishes this instance in the static scanNotifier and starts
 * ScanThread. completeScan closes the database, raises the result notification when anything was
 * found and clears scanNotifier.
 */
package com.WellaVik.mVaccine.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.nativeloader.DebugLog;
import app.nativeloader.Monitor;
import app.nativeloader.SettingsWriter;
import app.notify.RecordDatabase;
import app.notify.ScanResultHelper;

import com.solrelia.smartmedic.core.ScanManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Background full scan: ScanThread updates the engine (optional) and runs the scans through
 * ScanManager, whose results arrive here as SettingsWriter calls. Detections are stored in the
 * result log database and reported through ScanResultHelper.
 */
public class BackgroundScanActivity extends Activity implements SettingsWriter {
    public static final String TAG = "BackgroundScan";
    /**
     * Message codes for handler. handleMessage only logs them.
     */
    static final int MSG_DELAY_START = 12;
    static final int MSG_UPDATE_FAILED = 13;

    static final ReentrantLock scanLock = new ReentrantLock();
    /**
     * The most recently created scan activity. completeScan clears it only while it still points
     * at that same instance.
     */
    static BackgroundScanActivity scanNotifier;
    static int dialogChoice;

    Monitor engine;
    String engineTag;
    String scanPath;
    int scanLevel;
    boolean delayStart;
    boolean closeOnStart;
    boolean finishing;
    boolean updatePattern;
    boolean updateEngine;
    boolean updateFailed;
    boolean patternUpdateFailed;
    boolean engineUpdateFailed;
    boolean recordFailure;
    boolean failureState;
    BackgroundScanHandler handler;

    ScanManager scanManager;
    RecordDatabase recordDatabase;
    /**
     * total comes from putInt, detected is counted per non-empty putString result, and scanEnded
     * is set by remove. runScan resets the last two.
     */
    int total;
    int detected;
    boolean scanEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.engineTag = intent.getStringExtra("engineTag");
        this.scanPath = intent.getStringExtra("scanPath");
        this.scanLevel = intent.getIntExtra("scanLevel", 0);
        this.delayStart = intent.getBooleanExtra("delayStart", false);
        this.closeOnStart = intent.getBooleanExtra("closeOnStart", false);
        this.updatePattern = intent.getBooleanExtra("updatePattern", false);
        this.updateEngine = intent.getBooleanExtra("updateEngine", false);
        this.recordFailure = intent.getBooleanExtra("recordFailure", false);
        // Unlike the other flags, failureState defaults to true when the extra is absent.
        this.failureState = intent.getBooleanExtra("failureState", true);
        this.handler = new BackgroundScanHandler(this);
        scanNotifier = this;
        startScan();
    }

    void startScan() {
        new ScanThread(this).start();
    }

    /**
     * Resolves a resource by its name at runtime. Resources.getIdentifier returns 0 when no such
     * resource exists.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    void sendStatus(int code) {
        ScanResultHelper.broadcastResult(getApplicationContext(), code);
    }

    // an update step failed: tell the screen
    void refresh() {
        this.handler.sendEmptyMessage(MSG_UPDATE_FAILED);
    }

    /**
     * Registers this activity as the ScanManager listener, so the scan results arrive in the put
     * and remove methods below. The database is opened at version 2.
     */
    void prepareScan() {
        // the name of the result database is a hidden string at its other callers
        this.recordDatabase = RecordDatabase.getInstance(getApplicationContext(), "", null, 2);
        this.scanManager = new ScanManager(getApplicationContext());
        this.scanManager.setListener(this);
    }

    // Runs the engine scan over the installed apps; before the update only the native engine,
    // afterwards the second engine as well. False when the screen went away first.
    boolean runScan(boolean beforeUpdate) {
        if (this.scanManager == null) {
            prepareScan();
        }
        // Both values are reset on each run so that counts from an earlier pass do not carry over.
        this.scanEnded = false;
        this.detected = 0;
        this.scanManager.setEnabled(!beforeUpdate);
        if (beforeUpdate) {
            this.scanManager.reset();
        } else {
            this.scanManager.initEngine();
        }
        // Returns true only if remove() has already signalled the end of the scan when this call
        // returns and the activity is not finishing.
        return this.scanEnded && !this.finishing;
    }

    void completeScan() {
        DebugLog.log(TAG, "detected " + this.detected + " of " + this.total);
        // The null check covers a completeScan that runs without prepareScan ever having been
        // called.
        if (this.recordDatabase != null) {
            this.recordDatabase.closeDatabase();
        }
        // The detection notification is raised only when at least one app was flagged.
        if (this.detected > 0) {
            ScanResultHelper.handleScanIntent(this, null);
        }
        // The identity check keeps a newer instance from being cleared by an older one that
        // finishes later.
        if (scanNotifier == this) {
            scanNotifier = null;
        }
    }

    void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DELAY_START:
                DebugLog.log(TAG, "scan starts shortly");
                break;
            case MSG_UPDATE_FAILED:
                DebugLog.log(TAG, "update failed: pattern " + this.patternUpdateFailed + ", engine " + this.engineUpdateFailed);
                break;
            default:
                break;
        }
    }

    @Override
    public void putInt(String key, int value) {
        // The key is ignored; any int reported here is taken as the number of apps to scan.
        this.total = value;
    }

    @Override
    public void putString(String packageName, String result) {
        // A null or empty result means the app was clean, so it is neither counted nor stored.
        if (result == null || result.length() == 0) {
            return;
        }
        this.detected++;
        // detected counts every flagged report, but a package already in the database gets no
        // second row. For example, two reports for one package give detected 2 and one record.
        if (this.recordDatabase != null && !this.recordDatabase.hasRecord(packageName)) {
            this.recordDatabase.insertRecord("", packageName, result, "");
        }
    }

    @Override
    public void putFloat(String packageName, float riskScore) {
        DebugLog.log(TAG, packageName + " risk " + riskScore);
    }

    @Override
    public void putBoolean(boolean value) {
    }

    @Override
    public void remove(String endDate) {
        // The end date is ignored; the call only marks the scan as finished for runScan.
        this.scanEnded = true;
    }
}
