package com.quarira.transkey;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static String byteArrayToHex(byte[] data) {
        return TransKeyCipher.asHexString(data);
    }

    // amplitude -1 is the device default (VibrationEffect.DEFAULT_AMPLITUDE)
    public static void vibrate(Context context, int milliseconds, int amplitude) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    // one {key, value} row per map entry, in insertion order
    public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> map) {
        int[][] rows = new int[map.size()][2];
        int i = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            rows[i][0] = entry.getKey();
            rows[i][1] = entry.getValue();
            i++;
        }
        return rows;
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(src, from, out, 0, out.length);
        return out;
    }
}
