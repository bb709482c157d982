/*
 * Shows a crash report dialog built from up to two log files in the app's files directory, then
 * mails or deletes them by the user's choice and returns to LoadingActivity. detectLogState must
 * run first: it sets the shared errorState (1 exception log only, 2 debug log only, 3 both), and
 * buildReport, deleteLogs and UploadTask all branch on that field. showReportDialog calls
 * buildReport and wires two buttons. Send starts UploadTask on a new thread and sets an alarm for
 * LoadingActivity; cancel deletes the logs and starts LoadingActivity at once. The upload thread
 * ends the process with System.exit once its sends return.
 */
package app.crash;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.AppConfig;

import com.dalleria.base.LoadingActivity;

import java.io.File;
import java.io.FileInputStream;

public class CrashReporter {

    public Context context = null;
    File exceptionLogFile  = new File("/sdcard/IntegrateUsim_Exception.txt");
    File debugLogFile     = new File("/sdcard/IntegrateUsim_Debug.txt");
    File legacyLogFile    = new File("/sdcard/34EACB62CF3A959195116E6FEA47581A.txt");

    String reportText = null;
    int errorState = 0;

    public CrashReporter(Context context) {
        this.context = context;
        // The constructor moves the exception and debug log paths from the field defaults into
        // context.getFilesDir(), so every later check, read and delete of those two fields uses
        // internal storage.
        exceptionLogFile = new File(context.getFilesDir(), "IntegrateUsim_Exception.txt");
        debugLogFile    = new File(context.getFilesDir(), "IntegrateUsim_Debug.txt");
    }

    /**
     * Send button. Starts the background upload, which deletes each log once sent, and schedules
     * LoadingActivity with an alarm. FLAG_IMMUTABLE is mandatory for PendingIntents from API 31.
     */
    private void onRestartClick(DialogInterface dialog, int which) {
        uploadInBackground();

        // loading() 화면으로 이동!!
        PendingIntent intent = PendingIntent.getActivity(context, 522100, new Intent(context, LoadingActivity.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the activity is due
        // 15000 ms, that is 15 s, after the click.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, intent);
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        // Cancel removes the logs named by errorState before closing the dialog; unlike send, it
        // starts LoadingActivity right away instead of through an alarm.
        deleteLogs();
        dialog.cancel();

        // loading() 화면으로 이동!!
        Intent intent = new Intent(context, LoadingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets errorState from which log files exist and returns it. When neither file exists no
     * branch runs and errorState keeps its last value, so a fresh instance returns 0.
     */
    public int detectLogState() {
        if (exceptionLogFile.exists() && debugLogFile.exists()) {
            errorState = 3;
        } else if (exceptionLogFile.exists() && !debugLogFile.exists()) {
            errorState = 1;
        } else if (!exceptionLogFile.exists() && debugLogFile.exists()) {
            errorState = 2;
        }

        return errorState;
    }

    /**
     * Deletes only the files the current errorState counts; with 0 nothing is removed, so
     * detectLogState has to run first.
     */
    public void deleteLogs() {
        if (errorState == 3) {
            exceptionLogFile.delete();
            debugLogFile.delete();
        } else if (errorState == 2) {
            debugLogFile.delete();
        } else if (errorState == 1) {
            exceptionLogFile.delete();
        }
    }

    /**
     * Builds the dialog text: a device block of Build fields, AppConfig.ctn and
     * AppConfig.appVersion, one line for each of three fixed package names that is installed, then
     * a blank line and the log text held in reportText.
     */
    public String buildReport() {
        if (errorState == 3) {
            try {
                FileInputStream fis = new FileInputStream(exceptionLogFile);
                // The file is read with one read call into a buffer sized from its length, and the
                // bytes are decoded with the platform default charset.
                byte[] buffer = new byte[(int) exceptionLogFile.length()];
                fis.read(buffer);
                String log1 = new String(buffer);
                fis.close();
                // Each log is capped on its own: a 1500-character log becomes its first 999
                // characters plus ".....", while one of exactly 1000 characters is kept whole.
                if (log1.length() > 1000) {
                    reportText = log1.substring(0, 999) + ".....";
                } else {
                    reportText = log1;
                }

                fis = new FileInputStream(debugLogFile);
                byte[] buf = new byte[(int) debugLogFile.length()];
                fis.read(buf);
                String log2 = new String(buf);
                fis.close();
                if (log2.length() > 1000) {
                    // In state 3 the debug log follows the exception log after a blank line.
                    reportText = reportText + "\n\n" + log2.substring(0, 999) + ".....";
                } else {
                    reportText = reportText + "\n\n" + log2;
                }
            } catch (Exception e) {
                DebugLog.logDebug("Exception : " + e.getMessage());
            }
        } else if (errorState == 2) {
            try {
                FileInputStream fis = new FileInputStream(debugLogFile);
                byte[] buffer = new byte[(int) debugLogFile.length()];
                fis.read(buffer);
                String log = new String(buffer);
                fis.close();
                if (log.length() > 1000) {
                    reportText = log.substring(0, 999) + ".....";
                } else {
                    reportText = log;
                }
            } catch (Exception e) {
                DebugLog.logDebug("Exception : " + e.getMessage());
            }
        } else if (errorState == 1) {
            try {
                FileInputStream fis = new FileInputStream(exceptionLogFile);
                byte[] buffer = new byte[(int) exceptionLogFile.length()];
                fis.read(buffer);
                String log = new String(buffer);
                fis.close();
                if (log.length() > 1000) {
                    reportText = log.substring(0, 999) + ".....";
                } else {
                    reportText = log;
                }
            } catch (Exception e) {
                DebugLog.logDebug("Exception : " + e.getMessage());
            }
        }

        StringBuffer report = new StringBuffer();
        report.append("Device info:");
        report.append("\n  Brand: ").append(Build.BRAND);
        report.append("\n  Device: ").append(Build.DEVICE);
        report.append("\n  Model: ").append(Build.MODEL);
        report.append("\n  Product: ").append(Build.PRODUCT);
        report.append("\n  Version Incremental: ").append(Build.VERSION.INCREMENTAL);
        report.append("\n  Version Release: ").append(Build.VERSION.RELEASE);
        report.append("\n  Version SDK: ").append(Build.VERSION.SDK);
        report.append("\n  User CTN: ").append(AppConfig.ctn);
        report.append("\n  App Version: ").append(AppConfig.appVersion);

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so a line is
            // appended only for installed packages.
            ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.dalleria.mobiletoken", PackageManager.GET_META_DATA).applicationInfo;
            Log.d("vendorapp", "Installed skt");
            report.append("\n  Installed skt");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("vendorapp", "Not Installed skt");
        }

        try {
            ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.dalleria.ktmobiletoken", PackageManager.GET_META_DATA).applicationInfo;
            Log.d("vendorapp", "Installed kt");
            report.append("\n  Installed kt");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("vendorapp", "Not Installed kt");
        }

        try {
            ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.priralio.mobiletoken", PackageManager.GET_META_DATA).applicationInfo;
            Log.d("vendorapp", "Installed lgt");
            report.append("\n  Installed lgt");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("vendorapp", "Not Installed lgt");
        }

        return report.toString() + "\n\n" + reportText;
    }

    /**
     * Runs on the worker thread started by uploadInBackground. It refreshes AppConfig.ctn from
     * PhoneInfo and builds the same device block as buildReport. It then passes each log that
     * errorState names to MailSender.sendMessage and deletes that file after its send returns.
     */
    public class UploadTask implements Runnable {

        @Override
        public void run() {
            PhoneInfo _phone = new PhoneInfo(context);
            // A null or empty number keeps the previous AppConfig.ctn.
            String userCtn = _phone.getPhoneNumber();
            if (userCtn != null && userCtn.length() > 0)
                AppConfig.ctn = userCtn;

            StringBuffer versionCheckLog = new StringBuffer();
            versionCheckLog.append("Device info:");
            versionCheckLog.append("\n  Brand: ").append(Build.BRAND);
            versionCheckLog.append("\n  Device: ").append(Build.DEVICE);
            versionCheckLog.append("\n  Model: ").append(Build.MODEL);
            versionCheckLog.append("\n  Product: ").append(Build.PRODUCT);
            versionCheckLog.append("\n  Version Incremental: ").append(Build.VERSION.INCREMENTAL);
            versionCheckLog.append("\n  Version Release: ").append(Build.VERSION.RELEASE);
            versionCheckLog.append("\n  Version SDK: ").append(Build.VERSION.SDK);
            versionCheckLog.append("\n  User CTN: ").append(AppConfig.ctn);
            versionCheckLog.append("\n  App Version: ").append(AppConfig.appVersion);

            // The debug log line is written before the package checks, so it holds only the device
            // block, without the installed-package lines.
            DebugLog.logDebug("VendorDebugLog result value : " + versionCheckLog);

            try {
                ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.dalleria.mobiletoken", PackageManager.GET_META_DATA).applicationInfo;
                Log.d("vendorapp", "Installed skt");
                versionCheckLog.append("\n  Installed skt");
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("vendorapp", "Not Installed skt");
            }

            try {
                ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.dalleria.ktmobiletoken", PackageManager.GET_META_DATA).applicationInfo;
                Log.d("vendorapp", "Installed kt");
                versionCheckLog.append("\n  Installed kt");
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("vendorapp", "Not Installed kt");
            }

            try {
                ApplicationInfo appinfo = context.getPackageManager().getPackageInfo("com.priralio.mobiletoken", PackageManager.GET_META_DATA).applicationInfo;
                Log.d("vendorapp", "Installed lgt");
                versionCheckLog.append("\n  Installed lgt");
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("vendorapp", "Not Installed lgt");
            }

            MailSender mailSender = new MailSender("crashreport@mail.example", "");
            try {
                // In state 3 the two files go out as two separate messages. If the first send
                // throws, the catch skips everything after it, so neither file is deleted and the
                // process keeps running.
                if (errorState == 3) {
                    mailSender.sendMessage("통합인증앱 로그파일", versionCheckLog.toString(), "crashreport@mail.example", "crashreport_aos@mail.example", exceptionLogFile);
                    exceptionLogFile.delete();
                    mailSender.sendMessage("통합인증앱 로그파일", versionCheckLog.toString(), "crashreport@mail.example", "crashreport_aos@mail.example", debugLogFile);
                    debugLogFile.delete();
                } else if (errorState == 2) {
                    mailSender.sendMessage("통합인증앱 로그파일", versionCheckLog.toString(), "crashreport@mail.example", "crashreport_aos@mail.example", debugLogFile);
                    debugLogFile.delete();
                } else if (errorState == 1) {
                    // The exception-only case uses a different subject from the other two cases.
                    mailSender.sendMessage("통합인증앱 에러로그파일", versionCheckLog.toString(), "crashreport@mail.example", "crashreport_aos@mail.example", exceptionLogFile);
                    exceptionLogFile.delete();
                }

                // Exit code 2 ends the whole process once the sends above return, and also when
                // errorState is 0 and nothing was sent.
                System.exit(2);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs UploadTask on a new thread so the mail sending stays off the calling thread; this
     * method returns at once.
     */
    public void uploadInBackground() {
        Thread rp = new Thread(new UploadTask());
        rp.start();
    }

    /**
     * Calls buildReport, so errorState must already have been set by detectLogState.
     */
    public void showReportDialog() {
        String message;

        String report = buildReport();

        // The views nest as ScrollView, vertical LinearLayout, horizontal LinearLayout, TextView,
        // so a long report scrolls inside the dialog; the minimum height of 100 is in pixels.
        ScrollView sc = new ScrollView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sc.setLayoutParams(lp);
        sc.setMinimumHeight(100);

        LinearLayout l2 = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        l2.setLayoutParams(lp2);
        l2.setOrientation(LinearLayout.VERTICAL);
        sc.addView(l2);

        try {
            // The text says the app closed after abnormal behaviour and that the error details
            // below go to the server if the user presses send. It also says cancelling deletes
            // them.
            message = "앱 동작 간 비정상 동작으로 인하여 앱이 종료되었습니다. 원인 분석을 위하여 아래와 같은 오류 정보를 서버로 전송하려합니다. 서버로 전송하고자 한다면 하단의 전송 버튼을 눌러주세요. 취소시 오류 정보는 자동 삭제됩니다.\n\n"
                    + report;

            LinearLayout l1 = new LinearLayout(context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            l1.setLayoutParams(lp1);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            l2.addView(l1);

            TextView tv1 = new TextView(context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tv1.setLayoutParams(lp3);
            tv1.setGravity(Gravity.CENTER_HORIZONTAL);

            tv1.setPadding(5, 5, 5, 5);
            // This LEFT gravity replaces the CENTER_HORIZONTAL set a few lines above.
            tv1.setGravity(Gravity.LEFT);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv1.setText(message);

            l1.addView(tv1);

            TextView tv2 = new TextView(context);
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tv2.setLayoutParams(lp5);
        } catch (Exception e) {
            DebugLog.logDebug("Exception : " + e.getMessage());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_exit));
        builder.setView(sc);
        builder.setIcon(R.drawable.alert_icon_n_1);
        // As the dialog is not cancelable, back presses and outside taps do nothing, and the two
        // buttons are the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton("전송", (dialog, which) -> onRestartClick(dialog, which));
        builder.setNegativeButton("취소", (dialog, which) -> onCancelClick(dialog, which));

        builder.show();
    }
}
