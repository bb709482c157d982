/*
 * Runs one scan of a single package for OnInstallService and reports what it finds. The thread
 * loads the native library and decides from an ABI check and the forceReinstall flag whether the
 * ScanManager filter is enabled. It then applies the filter to the package name, and a non-empty
 * result is stored once per package and may lead to status broadcasts and an Intent handed to
 * ScanResultHelper. On every path it closes the RecordDatabase and then calls finishService, which
 * stops the owning service.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import app.nativeloader.DebugLog;
import app.nativeloader.Filter;
import app.nativeloader.NativeLibLoader;

import app.notify.AppInfoUtils;
import app.notify.RecordDatabase;
import app.notify.ScanResultHelper;

import android.content.Intent;

import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.ScanManager;
import com.solrelia.smartmedic.core.StorageHelper;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import app.strings.ErrorMessages;
import app.strings.IntentKeys;

final class InstallThread extends Thread {
    /**
     * Owning service, which supplies the context, the log tag and the finishService callback run
     * at the end.
     */
    final OnInstallService service;
    private RecordDatabase recordDatabase;
    /**
     * Held for the whole body of run and released just before the service is told to finish.
     */
    private ReentrantLock lock;
    private String packageName;
    /**
     * The flag defaults here are always overwritten by the constructor with the values the service
     * read from its start Intent.
     */
    private boolean forceReinstall = false;
    private boolean notifyOnResult = true;
    private boolean skipCheck = false;
    private boolean deleteFirst = false;

    InstallThread(OnInstallService onInstallService, String packageName, boolean notifyOnResult, boolean skipCheck, boolean deleteFirst, boolean forceReinstall) {
        this.service = onInstallService;
        this.packageName = packageName;
        this.lock = new ReentrantLock();
        // The database is opened when the thread object is built, on the caller's thread, and is
        // closed at the end of run.
        this.recordDatabase = RecordDatabase.getInstance(onInstallService.getApplicationContext(), ErrorMessages.get(""), null, 2);
        this.forceReinstall = forceReinstall;
        this.notifyOnResult = notifyOnResult;
        this.skipCheck = skipCheck;
        this.deleteFirst = deleteFirst;
    }

    @Override
    public void run() {
        this.lock.lock();
        // A failed initialization is only printed; SmartMedicJni.loaded then decides whether any
        // scanning happens.
        try {
            NativeLibLoader.initialize(this.service.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the native library is not loaded, scanning is skipped, but the database is still
        // closed and the service still finished.
        if (SmartMedicJni.loaded) {
            DebugLog.log(this.service.logTag, IntentKeys.get(""));
            Filter scanner = new ScanManager(this.service.getApplicationContext());
            // If the app does not extract native libraries, NativeLibLoader.isLegacyAbi answers.
            // Otherwise the answer is whether a file with a fixed name exists in the library
            // directory that StorageHelper finds.
            boolean isLegacyAbi = !NativeLibLoader.extractsNativeLibs(this.service.getApplicationContext()) ? NativeLibLoader.isLegacyAbi(this.service.getApplicationContext()) : new File(new StringBuilder().insert(0, StorageHelper.findLibraryDir(this.service.getApplicationContext())).append(ErrorMessages.get("")).toString()).exists();
            DebugLog.log(this.service.logTag, new StringBuilder().insert(0, IntentKeys.get("")).append(isLegacyAbi).toString());
            // On a legacy ABI the filter is always disabled. Otherwise it follows forceReinstall,
            // so with the default false it is disabled as well.
            if (isLegacyAbi) {
                scanner.setEnabled(false);
            } else {
                scanner.setEnabled(this.forceReinstall);
            }
            String result = scanner.apply(this.packageName);
            // Null and empty results both mean there is nothing to report, and control goes
            // straight to cleanup.
            if (result != null && !result.equals("")) {
                DebugLog.log(this.service.logTag, new StringBuilder().insert(0, ErrorMessages.get("")).append(result).toString());
                // A row is inserted only when none exists for this package, so repeated scans of
                // the same package add no duplicates.
                if (!this.recordDatabase.hasRecord(this.packageName)) {
                    this.recordDatabase.insertRecord("", this.packageName, result, IntentKeys.get(""));
                }
                // With notifyOnResult every non-empty result is passed on. Without it, only
                // results that do not contain a fixed marker string are.
                if (this.notifyOnResult) {
                    // When notifications are disabled, status 1300 is broadcast first, before the
                    // 1001 broadcast and the Intent handling.
                    if (!AppInfoUtils.areNotificationsEnabled(this.service.getApplicationContext())) {
                        DebugLog.log(this.service.logTag, ErrorMessages.get(""));
                        ScanResultHelper.broadcastResult(this.service, 1300);
                    }
                    // The Intent carries a fixed extra and the three flags. It is handed directly
                    // to handleScanIntent and is not started, so it sets no action or component.
                    Intent intent = new Intent();
                    intent.putExtra(IntentKeys.get(""), ErrorMessages.get(""));
                    intent.putExtra(IntentKeys.get(""), this.notifyOnResult);
                    intent.putExtra(ErrorMessages.get(""), this.skipCheck);
                    intent.putExtra(IntentKeys.get(""), this.deleteFirst);
                    ScanResultHelper.broadcastResult(this.service.getApplicationContext(), 1001);
                    ScanResultHelper.handleScanIntent(this.service, intent);
                } else if (!result.contains(ErrorMessages.get(""))) {
                    if (!AppInfoUtils.areNotificationsEnabled(this.service.getApplicationContext())) {
                        DebugLog.log(this.service.logTag, IntentKeys.get(""));
                        ScanResultHelper.broadcastResult(this.service, 1300);
                    }
                    Intent intent2 = new Intent();
                    intent2.putExtra(ErrorMessages.get(""), IntentKeys.get(""));
                    intent2.putExtra(ErrorMessages.get(""), this.notifyOnResult);
                    intent2.putExtra(IntentKeys.get(""), this.skipCheck);
                    intent2.putExtra(ErrorMessages.get(""), this.deleteFirst);
                    ScanResultHelper.broadcastResult(this.service.getApplicationContext(), 1001);
                    ScanResultHelper.handleScanIntent(this.service, intent2);
                }
            }
        }
        // The database is closed before the unlock and finishService, so the service never stops
        // while it is still open.
        RecordDatabase database = this.recordDatabase;
        if (database != null) {
            database.closeDatabase();
        }
        this.lock.unlock();
        this.service.finishService();
    }
}
