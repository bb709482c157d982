package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/** One key of a keypad view: its key code and, once placed, its touch code and bounds. */
public class KeyButton extends ImageButton {

    public int keyCode;
    public int touchCode;
    public int left, right, top, bottom;
    public int row, column;
    public String name;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
    }

    public void initKey(int code, int x, int y, int width, int height, int row, int column, String name) {
        this.touchCode = code;
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
        this.row = row;
        this.column = column;
        this.name = name;
    }
}
