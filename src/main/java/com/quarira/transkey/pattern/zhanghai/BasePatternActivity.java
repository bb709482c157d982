package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.pattern.TransKeyPatternView;

/**
 * Screen of the full-screen pattern lock: a message line, the pattern view and a cancel button
 * over a background view. A wrong pattern is shown in the error mode and cleared after clearDelay.
 */
public class BasePatternActivity extends Activity {

    public static int mode = 0;

    protected Context context;
    protected TransKeyPatternView patternView;
    protected Button cancelButton;
    protected TextView messageView;
    protected View backgroundView;
    protected int animationResId = 0;
    protected int minCellCount = 0;
    protected String hintText;
    protected String extraValue;
    protected int textColor = Color.BLACK;
    protected int clearDelay = 700;

    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        FrameLayout root = new FrameLayout(this);
        backgroundView = root;

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        column.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        patternView = new TransKeyPatternView(this);
        int side = getResources().getDisplayMetrics().widthPixels;
        column.addView(patternView, new LinearLayout.LayoutParams(side, side));

        cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        column.addView(cancelButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    protected void resetPattern() {
        patternView.removeCallbacks(clearPatternRunnable);
        messageView.setText(hintText);
        messageView.setTextColor(textColor);
    }

    protected void setPatternStatus(PatternStatus status) {
        if (status == PatternStatus.TOO_SHORT) {
            patternView.setDisplayMode(DisplayMode.ERROR);
            patternView.removeCallbacks(clearPatternRunnable);
            patternView.postDelayed(clearPatternRunnable, clearDelay);
        }
    }
}
