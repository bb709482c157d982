/*
 * Shows short toast messages chosen by a type number. It also holds static flags shared with other
 * classes, such as verbose, which AppInfoUtils reads before logging. showToast may be called from
 * any thread and hands the work to the main thread when needed; showToastOnMainThread maps the
 * number to a message.
 */
package app.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import app.strings.IntentKeys;
import app.strings.ErrorMessages;

public abstract class ToastNotifier {

    // -- フィールド変数 --
    public static boolean verbose = false;

    public static ArrayList bannerBoyAids = new ArrayList();

    public static boolean useToast = true;
    public static boolean showErrorToast = true;
    public static int lastToastRtype = -1;
    public static int lastToastNumber = -1;
    public static boolean filterLMChecked = false;

    public static boolean showInfoToast = true;
    public static boolean showWarnToast = true;
    public static boolean detectingError = false;
    public static boolean refreshGrantedList = false;
    public static boolean running = false;
    public static int lastCode = 0;

    // --- メソッド ---
    public static void showToast(final Context rContext, final int rType) {
        // When useToast is off, every type is suppressed before any thread check.
        if (!useToast) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastOnMainThread(rContext, rType);
            return;
        }
        // -- メインスレッド以外から呼ばれた場合はメインスレッドで表示する --
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ToastNotifier.showToastOnMainThread(rContext, msg.what);
            }
        }.sendEmptyMessage(rType);
    }

    // 種別番号に応じたトーストを表示する
    private static void showToastOnMainThread(Context rContext, int rType) {
        // Types 5 and 14 show only while showErrorToast is set; 9, 10, 12, 13 and 15 always show;
        // any other number shows nothing. Example: rType 14 with showErrorToast false breaks out
        // of the switch and returns silently.
        if (rType != 5) {
            if (rType == 9) {
                Toast.makeText(rContext, IntentKeys.decode(""), Toast.LENGTH_SHORT).show();
                return;
            }
            if (rType == 10) {
                Toast.makeText(rContext, ErrorMessages.decode(""), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (rType) {
                case 12:
                    Toast.makeText(rContext, IntentKeys.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                case 13:
                    Toast.makeText(rContext, ErrorMessages.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                case 14:
                    if (showErrorToast) {
                        Toast.makeText(rContext, IntentKeys.decode(""), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case 15:
                    Toast.makeText(rContext, ErrorMessages.decode(""), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (showErrorToast) {
            Toast.makeText(rContext, ErrorMessages.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

}
