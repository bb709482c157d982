package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen metrics the keypad view sizes its keys from. */
public class KeypadMetrics {

    private Context context;
    private int screenFlag;
    private int layoutWidth;
    private float defaultScale;
    private float scaleFactor = 1.0f;
    private boolean landscape;
    public int totalHeight;

    public void init(Context context) {
        this.context = context;
    }

    public void compute() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutWidth = metrics.widthPixels;
        totalHeight = metrics.heightPixels;
        scaleFactor = metrics.density;
        defaultScale = metrics.density;
        // screen size bits of the configuration (small / normal / large / xlarge)
        screenFlag = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public int getScreenFlag() {
        return screenFlag;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
