/*
 * Foreground service started with an Intent that names a package. It checks the Intent, reads
 * flags from its extras and, when DisplayInfo.isPackageInstalled returns false for that package,
 * starts an InstallThread that scans it and later calls finishService. Every other path stops the
 * service at once. The foreground notification uses id 13233, which onDestroy cancels.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import app.nativeloader.DebugLog;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;

import com.solrelia.smartmedic.core.Config;

import app.strings.ErrorMessages;

import app.notify.NotificationHelper;
import app.nativeloader.DisplayInfo;
import app.notify.PrefStore;
import app.notify.ToastNotifier;

public final class OnInstallService extends Service {
    /**
     * Package-private so that InstallThread logs under the same tag.
     */
    final String logTag = OnInstallService.class.getSimpleName();
    /**
     * Latest start id, used only in the stop log line.
     */
    private int startId;
    private boolean forceReinstall = false;
    private boolean notifyOnResult = true;
    private boolean skipCheck = false;
    private boolean deleteFirst = false;

    /**
     * InstallThread calls this when its scan finishes; the log message is empty.
     */
    void finishService() {
        logAndStop("");
    }

    void logAndStop(String message) {
        DebugLog.log(this.logTag, new StringBuilder().insert(0, PrefStore.unmask("")).append(message).append(ErrorMessages.get("")).append(this.startId).toString());
        // stopSelf without an id stops the service even if more start commands have arrived since.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(PrefStore.unmask(""))).cancel(13233);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // The three-argument startForeground with a service type exists from API 29; older
        // versions use the two-argument form. Every start goes foreground before the Intent is
        // checked.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(13233, NotificationHelper.buildDefaultNotification(this), 2048);
        } else {
            startForeground(13233, NotificationHelper.buildDefaultNotification(this));
        }
        // A missing Intent, action or extras set stops the service without scanning.
        if (intent == null || intent.getAction() == null || intent.getExtras() == null) {
            logAndStop(PrefStore.unmask(""));
        } else {
            // One extra sets both Config.debugLogging and ToastNotifier.verbose, and it defaults
            // to false when absent.
            Config.debugLogging = ToastNotifier.verbose = intent.getBooleanExtra(ErrorMessages.get(""), false);
            BaseBundle extras = intent.getExtras();
            // Both the expected action and a specific extras key are required; anything else stops
            // the service.
            if (intent.getAction().equals(PrefStore.unmask("")) && extras.containsKey(ErrorMessages.get(""))) {
                String packageName = extras.getString(PrefStore.unmask(""));
                this.forceReinstall = extras.getBoolean(ErrorMessages.get(""), false);
                this.notifyOnResult = extras.getBoolean(PrefStore.unmask(""), true);
                this.skipCheck = extras.getBoolean(ErrorMessages.get(""), false);
                this.deleteFirst = extras.getBoolean(PrefStore.unmask(""), false);
                // The flags are copied into the thread when it is constructed, so a later start
                // command that changes these fields does not affect a thread already running.
                if (!DisplayInfo.isPackageInstalled(getApplicationContext(), packageName)) {
                    new InstallThread(this, packageName, this.notifyOnResult, this.skipCheck, this.deleteFirst, this.forceReinstall).start();
                    // 2 is START_NOT_STICKY, so the system does not recreate the service if it is
                    // killed during the scan.
                    return 2;
                } else {
                    finishService();
                }
            } else {
                logAndStop(ErrorMessages.get(""));
            }
        }
        finishService();
        return 2;
    }
}
