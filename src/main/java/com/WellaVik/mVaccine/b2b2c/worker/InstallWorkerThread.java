/*
 * Runs one scan of a single package for OnInstallWorker and reports what it finds. It loads the
 * native library, decides from an ABI check and the forceInstall flag whether the ScanManager
 * filter is enabled, and applies it to the package name. A non-empty result is stored once per
 * package and may lead to status broadcasts and an Intent handed to ScanResultHelper.
 * OnInstallWorker calls run directly, so all of this happens on the worker's own thread. On every
 * path it closes the database and then calls finishWork.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

import app.nativeloader.DebugLog;
import app.nativeloader.Filter;
import app.nativeloader.NativeLibLoader;

import app.notify.AppInfoUtils;
import app.notify.PrefStore;
import app.notify.RecordDatabase;
import app.notify.ScanResultHelper;
import app.notify.TextUnmasker;

import android.content.Intent;

import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.ScanManager;
import com.solrelia.smartmedic.core.StorageHelper;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

final class InstallWorkerThread extends Thread {
    /**
     * Owning worker, which supplies the application context and the finishWork callback.
     */
    final OnInstallWorker worker;
    private RecordDatabase recordDatabase;
    /**
     * Held for the whole body of run and released just before finishWork.
     */
    private ReentrantLock lock;
    private String packageName;
    /**
     * The flag defaults here are always overwritten by the constructor with values from the
     * worker's input Data.
     */
    private boolean forceInstall = false;
    private boolean notifyOnResult = true;
    private boolean skipCheck = false;
    private boolean deleteFirst = false;

    InstallWorkerThread(OnInstallWorker onInstallWorker, String packageName, boolean notifyOnResult, boolean skipCheck, boolean deleteFirst, boolean forceInstall) {
        this.worker = onInstallWorker;
        this.packageName = packageName;
        this.lock = new ReentrantLock();
        // The database is opened in the constructor and closed at the end of run.
        this.recordDatabase = RecordDatabase.getInstance(onInstallWorker.getApplicationContext(), PrefStore.unmask(""), null, 2);
        this.forceInstall = forceInstall;
        this.notifyOnResult = notifyOnResult;
        this.skipCheck = skipCheck;
        this.deleteFirst = deleteFirst;
    }

    @Override
    public void run() {
        this.lock.lock();
        try {
            // A failed initialization is only printed; SmartMedicJni.loaded then decides whether
            // any scanning happens.
            NativeLibLoader.initialize(this.worker.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the native library is not loaded, scanning is skipped, but cleanup and finishWork
        // still run.
        if (SmartMedicJni.loaded) {
            DebugLog.log("", TextUnmasker.unmask(""));
            Filter scanner = new ScanManager(this.worker.getApplicationContext());
            // If native libraries are not extracted, NativeLibLoader.isLegacyAbi answers.
            // Otherwise the answer is whether a fixed-name file exists in the library directory
            // from StorageHelper.
            boolean isLegacyAbi = !NativeLibLoader.extractsNativeLibs(this.worker.getApplicationContext()) ? NativeLibLoader.isLegacyAbi(this.worker.getApplicationContext()) : new File(new StringBuilder().insert(0, StorageHelper.findLibraryDir(this.worker.getApplicationContext())).append(PrefStore.unmask("")).toString()).exists();
            DebugLog.log("", new StringBuilder().insert(0, TextUnmasker.unmask("")).append(isLegacyAbi).toString());
            // On a legacy ABI the filter is always disabled. Otherwise it follows forceInstall,
            // which defaults to false.
            if (isLegacyAbi) {
                scanner.setEnabled(false);
            } else {
                scanner.setEnabled(this.forceInstall);
            }
            String result = scanner.apply(this.packageName);
            // Null and empty results both skip straight to cleanup.
            if (result != null && !result.equals("")) {
                DebugLog.log("", new StringBuilder().insert(0, PrefStore.unmask("")).append(result).toString());
                // The record is inserted only if this package has none yet.
                if (!this.recordDatabase.hasRecord(this.packageName)) {
                    this.recordDatabase.insertRecord("", this.packageName, result, TextUnmasker.unmask(""));
                }
                // With notifyOnResult every non-empty result is passed on. Otherwise only results
                // without a fixed marker string are.
                if (this.notifyOnResult) {
                    // When notifications are disabled, status 1300 is broadcast before the 1001
                    // broadcast.
                    if (!AppInfoUtils.areNotificationsEnabled(this.worker.getApplicationContext())) {
                        DebugLog.log("", PrefStore.unmask(""));
                        ScanResultHelper.broadcastResult(this.worker.getApplicationContext(), 1300);
                    }
                    // The Intent is handed to handleScanIntent with the application context, since
                    // a worker is not itself a Context.
                    Intent intent = new Intent();
                    intent.putExtra(TextUnmasker.unmask(""), PrefStore.unmask(""));
                    intent.putExtra(TextUnmasker.unmask(""), this.notifyOnResult);
                    intent.putExtra(PrefStore.unmask(""), this.skipCheck);
                    intent.putExtra(TextUnmasker.unmask(""), this.deleteFirst);
                    ScanResultHelper.broadcastResult(this.worker.getApplicationContext(), 1001);
                    ScanResultHelper.handleScanIntent(this.worker.getApplicationContext(), intent);
                } else if (!result.contains(PrefStore.unmask(""))) {
                    if (!AppInfoUtils.areNotificationsEnabled(this.worker.getApplicationContext())) {
                        DebugLog.log("", TextUnmasker.unmask(""));
                        ScanResultHelper.broadcastResult(this.worker.getApplicationContext(), 1300);
                    }
                    Intent intent2 = new Intent();
                    intent2.putExtra(PrefStore.unmask(""), TextUnmasker.unmask(""));
                    intent2.putExtra(PrefStore.unmask(""), this.notifyOnResult);
                    intent2.putExtra(TextUnmasker.unmask(""), this.skipCheck);
                    intent2.putExtra(PrefStore.unmask(""), this.deleteFirst);
                    ScanResultHelper.broadcastResult(this.worker.getApplicationContext(), 1001);
                    ScanResultHelper.handleScanIntent(this.worker.getApplicationContext(), intent2);
                }
            }
        }
        // The database is closed before the unlock and finishWork.
        RecordDatabase database = this.recordDatabase;
        if (database != null) {
            database.closeDatabase();
        }
        this.lock.unlock();
        this.worker.finishWork();
    }
}
