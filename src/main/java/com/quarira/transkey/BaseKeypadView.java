package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of the embedded keypad views. keypadState is the licence state of the keypad: the keypad
 * views build their keys only when it is 2 (set by the licence store on a valid licence).
 */
public class BaseKeypadView extends FrameLayout {

    public static int keypadState = 0;

    protected String logTag = getClass().getSimpleName();
    protected Resources resources;
    protected String packageName;
    protected KeypadConfig config;
    protected boolean flag;
    protected StringBuffer keyBuffer;
    protected int rowResId, keyResId, buttonResId, labelResId, textResId;
    protected int defaultLayout;
    protected String cachedText = "";

    public BaseKeypadView(Context context, KeypadConfig config, boolean flag, StringBuffer buffer) {
        super(context);
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.config = config;
        this.flag = flag;
        this.keyBuffer = buffer;
        loadResourceIds();
    }

    public void createKeyboardLayout() {
        createKeyboardLayout(defaultLayout);
    }

    public void createKeyboardLayout(int layout) {
        removeAllViews();
        if (layout != 0) {
            LayoutInflater.from(getContext()).inflate(layout, this, true);
        }
    }

    protected void loadResourceIds() {
    }

    protected void updateKeyboard(int type, StringBuffer buffer, int value, boolean firstFlag, boolean secondFlag, int extra) {
        keyBuffer = buffer;
        if (config != null) {
            config.currentMode = type;
        }
        createKeyboardLayout();
    }
}
