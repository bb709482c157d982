/*
 * Base activity that keeps one progress dialog in static fields, so showProgress and hideProgress
 * can be called without an activity reference. Each onCreate rebuilds that dialog and its views
 * for the new activity, so the static methods act on whichever subclass was created most recently,
 * and onCreate must run before either is called. It also records the last constructed instance,
 * forwards sign requests to a static callback or to a confirmation dialog, and keeps
 * AppConfig.lifecycleFlag in step with the process lifecycle.
 */
package com.dalleria.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

import app.AppConfig;
import app.crash.NoticeDialog;

import com.dalleria.base.LoadingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 이 클래스는 기본 프로그래스 액티비티
 */
public class PActivity extends AppCompatActivity implements LifecycleObserver {

    PushPrefs sessionManager = null;
    /**
     * Static, so a sign request reaches the same callback whichever activity is on screen. While
     * it is null, onSignRequested does nothing.
     */
    public static SignCallback signCallback;
    public static Map sharedData = new HashMap<>();
    //기본 프로그래스
    public static Dialog progressDialog;
    public static TextView titleView;
    public static TextView messageView;
    /**
     * Set by showProgress and cleared by hideProgress, so callers can avoid showing the dialog
     * twice or hiding one that is already dismissed.
     */
    public static boolean isLoading;
    public static Button cancelButton;
    public static LinearLayout progressLayout;
    public static ImageView progressImage;
    private Typeface typeface = null;
    /**
     * Set in the constructor, so it refers to the most recently constructed subclass, which is not
     * necessarily the one on screen.
     */
    private static PActivity instance;
    private static final AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
    /**
     * The last value passed to setStateChanged. It starts false, so a first call with false
     * notifies nobody.
     */
    private boolean state = false;
    private StateListener stateListener;

    public PActivity() {
        instance = this;
    }

    public static void showProgress() {
        // Hides the cancel button every time, so progress shown this way cannot be cancelled by
        // the user.
        cancelButton.setVisibility(View.GONE);
        progressDialog.show();
        isLoading = true;
        new Thread(PActivity::doNothing).start();
    }

    public static void hideProgress() {
        progressDialog.dismiss();
        isLoading = false;
    }

    private static void doNothing() {
    }

    private static void onCancelButton(View v) {
        hideProgress();
    }

    public static PActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sessionManager = PushPrefs.getInstance(getApplicationContext());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Bound to this activity. Because it is made non-cancelable below, back press does not
        // close it; only hideProgress or the cancel button does.
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_progress_layout);
        WindowManager.LayoutParams lpWindow = progressDialog.getWindow().getAttributes();
        lpWindow.dimAmount = 0.2f;
        progressDialog.getWindow().setAttributes(lpWindow);
        progressDialog.setCancelable(false);
        titleView = progressDialog.findViewById(R.id.progressLoadingTitle);
        messageView = progressDialog.findViewById(R.id.progressLoadingMsg);
        cancelButton = progressDialog.findViewById(R.id.progressCancelBtn);
        cancelButton.setOnClickListener(PActivity::onCancelButton);
        progressLayout = progressDialog.findViewById(R.id.progressLayout);
        progressImage = progressDialog.findViewById(R.id.progressImage);
        ((AnimationDrawable) progressImage.getBackground()).start();

        // Registers on the process lifecycle rather than this activity's, so the flag follows the
        // app as a whole.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
    }

    private void goToLoading(NoticeDialog dialog, View view) {
        startActivity(new Intent(this, LoadingActivity.class));
        dialog.dismiss();
    }

    private static void dismissDialog(NoticeDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showRequestDialog() {
        NoticeDialog dialog = new NoticeDialog(this, 2);
        dialog.setMessage("PC에서 전자서명 요청을 받았습니다.\n확인 버튼을 눌러 전자서명을 진행해주세요.");
        // The right button opens LoadingActivity to carry out the signing; the left button only
        // dismisses.
        dialog.setRightListener(view -> goToLoading(dialog, view));
        dialog.setLeftListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    // 사용자 정의 단위로 크기 변경 함수
    public static void setProgressHeight(Context context, int dpVal) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        // Converts dp to pixels with the display density; for example, 100 dp at density 2.0
        // becomes 200 px. Requires onCreate to have set progressLayout.
        param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getApplicationContext().getResources().getDisplayMetrics());
        progressLayout.setLayoutParams(param);
    }

    /**
     * With directSign set, it calls the callback on the caller's thread. Otherwise it posts the
     * confirmation dialog to the main looper, so the dialog is built on the main thread whichever
     * thread calls this.
     */
    public void onSignRequested() {
        if (signCallback != null) {
            if (!AppConfig.directSign) {
                new Handler(Looper.getMainLooper()).post(this::showRequestDialog);
            } else {
                signCallback.onRequest();
            }
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
    public void setStateChanged(boolean value) {
        // Notifies only on an actual change, so repeating the same value produces a single
        // callback.
        if (this.state != value) {
            this.state = value;
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(value);
            }
        }
    }

    /**
     * Sets the flag true after create, start and resume, and false after pause and stop.
     */
    private static class AppLifecycleObserver implements DefaultLifecycleObserver {
        @Override
        public void onCreate(LifecycleOwner owner) {
            AppConfig.lifecycleFlag = true;
        }

        @Override
        public void onStart(LifecycleOwner owner) {
            AppConfig.lifecycleFlag = true;
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            AppConfig.lifecycleFlag = false;
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            AppConfig.lifecycleFlag = true;
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            AppConfig.lifecycleFlag = false;
        }
    }

    public interface StateListener {
        void onStateChanged(boolean state);
    }

    public interface SignCallback {
        void onRequest();
    }
}
