package com.dalleria.base;

import app.AppConfig;
import app.crash.DebugLog;
import app.crash.CrashReporter;
import app.crash.PermissionChecker;
import app.cert.KeyStoreHandler;
import app.crash.PhoneInfo;
import storage.AuthStateStore;
import storage.AuthTypeStore;
import storage.CertTypeStore;
import storage.KeyManager;
import storage.LogAgreeDb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dalleria.base.init.LogAgreeDialog;
import com.dalleria.base.init.PermissionAgreeDialog;

/**
 * Launcher. Every start, restart (extra "type" "4"), sign-up return, crash and push comes here.
 * It fills the start-up values of AppConfig, asks for the log agreement once (LogAgreeDialog,
 * type "loading") and for the permissions PermissionChecker finds missing (PermissionAgreeDialog), then
 * hands over to InitializeActivity for the server checks.
 */
public class LoadingActivity extends Activity {
    private static final int REQUEST_LOG_AGREE = 1;
    private static final int REQUEST_PERMISSION_AGREE = 2;
    private static final int REQUEST_PERMISSIONS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        DebugLog.setContext(getApplicationContext());
        DebugLog.logDebug("[LoadAct] type : " + getIntent().getStringExtra("type"));

        setDeviceValues();

        if (AppConfig.logAgreeDb == null) {
            AppConfig.logAgreeDb = new LogAgreeDb(getApplicationContext());
        }
        int agree = AppConfig.logAgreeDb.getAgree();
        if (agree == -1) {
            // Not answered yet: the dialog stores the answer and sets logAgreed.
            Intent intent = new Intent(this, LogAgreeDialog.class);
            intent.putExtra("type", "loading");
            startActivityForResult(intent, REQUEST_LOG_AGREE);
        } else {
            AppConfig.logAgreed = agree == 1;
            // An exception log left by the crash handler: offer to send it before going on.
            CrashReporter reporter = new CrashReporter(this);
            int logState = reporter.detectLogState();
            if (logState == 1 || logState == 3) {
                reporter.showReportDialog();
                return;
            }
            checkPermission();
        }
    }

    /**
     * Version, device, stored certificate storage type and the carrier's applet type
     * (1 LG U+, 2 SKT, 3 KT, 0 other).
     */
    private void setDeviceValues() {
        try {
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logDebug("[LoadAct] appVersion : " + e.getMessage());
        }
        AppConfig.modelName = Build.MODEL;
        AppConfig.osVersion = Build.VERSION.RELEASE;

        if (AppConfig.certTypeStore == null) {
            AppConfig.certTypeStore = new CertTypeStore(getApplicationContext());
        }
        // A missing or unreadable value means the USIM applet (0).
        try {
            AppConfig.certType = Integer.parseInt(AppConfig.certTypeStore.load());
        } catch (NumberFormatException e) {
            AppConfig.certType = 0;
        }
        AppConfig.certStorageMode = AppConfig.certType;
        // The stores the screens and the keypad use without creating them.
        if (AppConfig.authTypeStore == null) {
            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
        }
        if (AppConfig.keyStoreHandler == null) {
            AppConfig.keyStoreHandler = new KeyStoreHandler(getApplicationContext());
        }
        if (AppConfig.keyManager == null) {
            AppConfig.keyManager = new KeyManager(getApplicationContext());
        }
        if (AppConfig.keyStore == null) {
            AppConfig.keyStore = new AuthStateStore(getApplicationContext());
        }

        switch (new PhoneInfo(getApplicationContext()).getCarrierName()) {
            case "lgt":
                AppConfig.appletType = 1;
                break;
            case "skt":
                AppConfig.appletType = 2;
                break;
            case "kt":
                AppConfig.appletType = 3;
                break;
            default:
                AppConfig.appletType = 0;
                break;
        }
        AppConfig.telType = AppConfig.appletType;
        DebugLog.logDebug("[LoadAct] appVersion : " + AppConfig.appVersion + ", certType : " + AppConfig.certType + ", appletType : " + AppConfig.appletType);
    }

    private void checkPermission() {
        if (PermissionChecker.checkPermissions(this, 0)) {
            startInitialize();
        } else {
            AppConfig.permissionType = 2;
            startActivityForResult(new Intent(this, PermissionAgreeDialog.class), REQUEST_PERMISSION_AGREE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = data == null ? null : data.getStringExtra("result");
        if (requestCode == REQUEST_LOG_AGREE) {
            if (resultCode == RESULT_OK) {
                checkPermission();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_PERMISSION_AGREE) {
            // "PermissionAgree Finish" is the user quitting from the explanation.
            if ("PermissionAgree".equals(result)) {
                requestPermissions(PermissionChecker.activePermissions, REQUEST_PERMISSIONS);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            startInitialize();
        }
    }

    /**
     * The phone number is read once the phone permission has been asked for.
     */
    private void startInitialize() {
        try {
            AppConfig.ctn = new PhoneInfo(getApplicationContext()).getPhoneNumber();
        } catch (SecurityException e) {
            DebugLog.logDebug("[LoadAct] ctn : no permission");
        }
        startActivity(new Intent(this, InitializeActivity.class));
        finish();
    }
}
