/*
 * Runs the scanner module's flows inside one Robolectric test and prints how far each one gets,
 * without asserting. start installs two stub packages, builds the update folder tree, starts
 * UpdateServer over it, and then redirects System.err into caught for the whole run. Each step
 * goes through run, which executes the step, idles the main looper, and then calls report, stopped
 * and broadcasts. report condenses the stack traces the module printed into a message and its
 * locations, stopped describes an exception that escaped the step, and broadcasts lists and clears
 * the broadcasts sent. System.err is restored and the server stopped in finally, even if something
 * outside run throws.
 */
package com.dalleria.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.worker.OnInstallWorker;
import com.WellaVik.mVaccine.scan.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.scan.activity.ResultLogActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.nativeloader.Monitor;
import app.nativeloader.NativeLibLoader;
import app.notify.PrefStore;
import app.notify.ScanResultHelper;
import app.strings.ErrorMessages;
import vaccine.UpdateServer;

/**
 * Scanner example (not a unit test): does the host app's part for the malware scanner module, which
 * nothing in the app starts. Two test apps are installed (a clean one, and one standing for a listed
 * threat); the update-server stand-in runs on loopback (setting vaccine.update.url, default: the
 * stand-in). It runs the engine install, the install scan (service and WorkManager worker), the full
 * scan, the detection dialog/notification, the result log and the update, and prints where each gets
 * to and the exceptions the module catches on the way. See README, "Malware scanner".
 * Run: mvn -q test -Dtest=ScannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {
    /**
     * Each package gets one stub APK, and the order fixes the order of the output.
     */
    static final String[] PACKAGES = {"com.example.cleanapp", "com.example.threatapp"};
    private Application app;
    /**
     * Everything written to System.err while redirected lands here, and report empties it after
     * each step.
     */
    private final ByteArrayOutputStream caught = new ByteArrayOutputStream();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : PACKAGES) {
            install(pkg);
        }
        File root = new File(app.getCacheDir(), "update");
        // The COM, PAT and ENG folders under VACCINE exist before the server starts serving root.
        for (String folder : new String[] {"COM", "PAT", "ENG"}) {
            new File(root, "VACCINE/" + folder).mkdirs();
        }
        UpdateServer server = new UpdateServer(root);
        server.start();
        // the host's setting for the update server, pointed at this machine
        String updateUrl = System.getProperty("vaccine.update.url", server.baseUrl());
        System.out.println("[stand-in] update server at " + updateUrl);
        PrintStream err = System.err;
        // Autoflush makes the module's error prints reach caught before report reads it.
        System.setErr(new PrintStream(caught, true));
        try {
            run("native engine install/verify: NativeLibLoader.initialize", () -> {
                NativeLibLoader.initialize(app);
                return null;
            });
            // The static flags show what NativeLibLoader.initialize reached, even if it returned
            // without throwing.
            say("engine loaded " + SmartMedicJni.loaded + ", initialized " + NativeLibLoader.initialized
                    + ", files verified " + NativeLibLoader.verified + ", files dir " + Arrays.toString(app.getFilesDir().list()));

            for (String pkg : PACKAGES) {
                // the action and extra keys are the module's hidden strings, used as the module has them
                Intent intent = new Intent(app, OnInstallService.class).setAction(PrefStore.unmask(""))
                        .putExtra(ErrorMessages.get(""), pkg);
                // Flags 0 and start id 1 are what the service's onStartCommand receives.
                run("install scan, OnInstallService for " + pkg, () ->
                        Robolectric.buildService(OnInstallService.class, intent).create().startCommand(0, 1).get());
            }

            ExecutorService background = Executors.newSingleThreadExecutor();
            // One single-thread executor serves as both the work and task executor, so work runs
            // off the main thread; WorkManager.initialize may only be called once, so it sits
            // outside the loop.
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build());
            for (String pkg : PACKAGES) {
                run("install scan, OnInstallWorker for " + pkg, () -> {
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(OnInstallWorker.class)
                            .setInputData(new Data.Builder().putString(PrefStore.unmask(""), pkg).build()).build();
                    WorkManager.getInstance(app).enqueue(request);
                    // getWorkInfoById returns a future, and get blocks for the current snapshot.
                    WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
                    // Polling is capped at 100 rounds of 50 ms, about 5 seconds, idling the main
                    // looper so that main-thread callbacks can run; whatever state is reached at
                    // that point is printed.
                    for (int i = 0; i < 100 && !info.getState().isFinished(); i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(50);
                        info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
                    }
                    say("work " + info.getState());
                    return null;
                });
            }

            // The update URL goes in as engineTag, with both pattern and engine updates requested.
            run("full scan: BackgroundScanActivity, update first", () -> {
                Intent intent = new Intent(app, BackgroundScanActivity.class).putExtra("engineTag", updateUrl)
                        .putExtra("updatePattern", true).putExtra("updateEngine", true);
                Activity scan = Robolectric.buildActivity(BackgroundScanActivity.class, intent).setup().get();
                // The same bound of 100 rounds of 50 ms applies while waiting for the activity to
                // finish.
                for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                say("finishing " + scan.isFinishing() + ", result code " + shadowOf(scan).getResultCode());
                return null;
            });

            ActivityManager am = app.getSystemService(ActivityManager.class);
            // A single running process with the app's own name and foreground importance is what
            // the shadow ActivityManager reports.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf(am).setProcesses(Arrays.asList(process));
            run("detection, app in the foreground: ScanResultHelper.handleScanIntent", () -> {
                // The intent argument is null in both detection runs.
                ScanResultHelper.handleScanIntent(app, null);
                Intent dialog = shadowOf(app).getNextStartedActivity();
                say("starts " + dialog.getComponent().getShortClassName());
                // The activity the module started is built from its component name and returned,
                // so run prints it as open.
                return Robolectric.buildActivity(Class.forName(dialog.getComponent().getClassName()).asSubclass(Activity.class), dialog).setup().get();
            });
            // For the second run the same process record has cached importance, and the step
            // returns every notification posted.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            run("detection, app in the background: ScanResultHelper.handleScanIntent", () -> {
                ScanResultHelper.handleScanIntent(app, null);
                return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            });

            run("result log: ResultLogActivity", () -> Robolectric.buildActivity(ResultLogActivity.class).setup().get());

            run("update: UpdateManager driven as ScanThread.finishScanning drives it, server " + updateUrl, () -> {
                Monitor engine = new UpdateManager(app);
                engine.setTag(updateUrl);
                engine.stop();
                engine.isRunning();
                engine.isClosed();
                engine.hasPermission();
                return "pattern up to date " + engine.checkLicense() + ", engine up to date " + engine.verify();
            });
            say("update server requests: " + server.requests);
        } finally {
            System.setErr(err);
            server.stop();
        }
    }

    private void install(String pkg) throws Exception {
        // The stub APK is a zip holding only a classes.dex entry with placeholder text, so
        // sourceDir names a real file.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("dex of " + pkg).getBytes("UTF-8"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        System.out.println("[stand-in] installed " + pkg + " (" + apk.getName() + ")");
    }

    private void run(String job, Callable<Object> body) {
        System.out.println("[" + job + "]");
        try {
            // The step's return value is printed only when it is not null.
            Object reached = body.call();
            shadowOf(Looper.getMainLooper()).idle();
            // The 300 ms pause gives threads the step started time to print before report reads
            // caught.
            Thread.sleep(300);
            report();
            if (reached != null) {
                say("returns " + (reached instanceof Activity ? reached.getClass().getSimpleName() + " open" : reached));
            }
        } catch (Throwable t) {
            // Caught traces are reported before the escaping exception, so the output keeps its
            // order.
            report();
            stopped(t);
        }
        // Broadcasts are listed whether the step succeeded or failed.
        broadcasts();
    }

    /** Exceptions the module caught and printed itself (its own error branches), with where they arose. */
    private void report() {
        // Insertion order keeps traces in first-seen order, and identical header and location
        // pairs are counted instead of repeated.
        Map<String, Integer> seen = new LinkedHashMap<>();
        String header = null;
        String where = "";
        // The trailing "\n-" adds a final header line, so the last trace in the buffer is also
        // flushed into seen.
        for (String line : (caught.toString() + "\n-").split("\n")) {
            // Only module frames count, and at most two are kept: after " at A.java:10" the split
            // gives 1 part, so " < B.java:20" is added, which makes 2 parts and stops further
            // frames; the location is the text inside the frame's last parentheses.
            if (line.startsWith("\tat ") && moduleFrame(line.substring(4)) && where.split("<").length < 2) {
                where += (where.isEmpty() ? " at " : " < ") + line.substring(line.lastIndexOf('(') + 1, line.length() - 1);
            } else if (!line.startsWith("\t")) {
                // A line without a leading tab, including "Caused by:", starts a new header, and
                // the previous one is kept only if it gathered a module frame.
                if (header != null && !where.isEmpty()) {
                    seen.merge(header + where, 1, Integer::sum);
                }
                // The data directory path is shortened to <data> so the output does not depend on
                // the machine.
                header = line.trim().replace(app.getDataDir().getAbsolutePath(), "<data>");
                where = "";
            }
        }
        caught.reset();
        // A count is shown only for a trace seen more than once.
        seen.forEach((text, n) -> say("module caught" + (n > 1 ? " (" + n + "x) " : " ") + text));
    }

    private static boolean moduleFrame(String name) {
        for (String pkg : new String[] {"com.WellaVik.", "com.solrelia.", "app.notify.", "app.nativeloader.", "app.patch."}) {
            if (name.startsWith(pkg)) {
                return true;
            }
        }
        return false;
    }

    private void stopped(Throwable t) {
        // The loop walks down to the root cause, stopping at an exception that is its own cause.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        String where = "";
        for (StackTraceElement e : t.getStackTrace()) {
            // The same two-frame cap as in report applies, with each location given as file:line.
            if (moduleFrame(e.getClassName()) && where.split("<").length < 2) {
                where += (where.isEmpty() ? " at " : " < ") + e.getFileName() + ":" + e.getLineNumber();
            }
        }
        say("stops: " + t.toString().replace(app.getDataDir().getAbsolutePath(), "<data>") + where);
    }

    private void broadcasts() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            say("broadcast action \"" + sent.getAction() + "\" extras " + sent.getExtras());
        }
        shadowOf(app).clearBroadcastIntents();
    }

    private static void say(String text) {
        System.out.println("    " + text);
    }
}
