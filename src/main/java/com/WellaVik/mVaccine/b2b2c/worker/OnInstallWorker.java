/*
 * WorkManager counterpart of OnInstallService. It reads a package name and flags from its input
 * Data, asks to run in the foreground on API levels below 31, and when the package is not reported
 * installed it runs InstallWorkerThread to completion inside doWork. doWork returns success after
 * either the scan or the skip. It returns failure only when the input Data is null.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

import androidx.work.ForegroundInfo;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solrelia.smartmedic.core.Config;

import app.notify.NotificationHelper;
import app.nativeloader.DisplayInfo;
import app.notify.PrefStore;
import app.notify.ToastNotifier;

public final class OnInstallWorker extends Worker {
    private boolean forceInstall = false;
    private boolean notifyOnResult = true;
    private boolean skipCheck = false;
    private boolean deleteFirst = false;

    public OnInstallWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Builds the foreground notification from string and icon resources looked up by name through
     * getResourceId. The same text string serves as both the content text and the third text
     * argument.
     */
    private ForegroundInfo createForegroundInfo(String name) {
        int i = Build.VERSION.SDK_INT;
        String resourceName = PrefStore.unmask("");
        getApplicationContext().getString(getResourceId(PrefStore.unmask(""), PrefStore.unmask("")));
        String title = getApplicationContext().getString(getResourceId(PrefStore.unmask(""), PrefStore.unmask("")));
        String text = getApplicationContext().getString(getResourceId(PrefStore.unmask(""), PrefStore.unmask("")));
        Notification createNotification = NotificationHelper.createNotification(getApplicationContext(), null, title, text, text, getResourceId(PrefStore.unmask(""), resourceName), true, false);
        // ForegroundInfo with a service type is used from API 29; older versions use the
        // two-argument form. Both use notification id 13233.
        if (i >= 29) {
            return new ForegroundInfo(13233, createNotification, 2048);
        }
        return new ForegroundInfo(13233, createNotification);
    }

    final void finishWork() {
        // nothing to release: the Result returned by doWork ends the work
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The default is the current value of ToastNotifier.verbose, so an absent key keeps the
        // earlier setting, whereas OnInstallService falls back to false.
        Config.debugLogging = ToastNotifier.verbose = getInputData().getBoolean(PrefStore.unmask(""), ToastNotifier.verbose);
        String packageName = getInputData().getString(PrefStore.unmask(""));
        this.forceInstall = getInputData().getBoolean(PrefStore.unmask(""), false);
        this.notifyOnResult = getInputData().getBoolean(PrefStore.unmask(""), true);
        this.skipCheck = getInputData().getBoolean(PrefStore.unmask(""), false);
        this.deleteFirst = getInputData().getBoolean(PrefStore.unmask(""), false);
        if (Build.VERSION.SDK_INT < 31) {
            // The future that setForegroundAsync returns is not awaited, so the scan can begin
            // before the foreground request takes effect.
            setForegroundAsync(createForegroundInfo(PrefStore.unmask("")));
        }
        if (getInputData() == null) {
            finishWork();
            return ListenableWorker.Result.failure();
        }
        if (!DisplayInfo.isPackageInstalled(getApplicationContext(), packageName)) {
            // Calling run instead of start runs the scan synchronously, so success is returned
            // only after it has finished.
            new InstallWorkerThread(this, packageName, this.notifyOnResult, this.skipCheck, this.deleteFirst, this.forceInstall).run();
        } else {
            finishWork();
        }
        return ListenableWorker.Result.success();
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, and getString(0) then
     * throws Resources.NotFoundException.
     */
    public int getResourceId(String type, String name) {
        return getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName());
    }
}
