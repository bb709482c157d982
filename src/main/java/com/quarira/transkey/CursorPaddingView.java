package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Cursor bar shown after the last typed key of the pop-over keypad. */
class CursorPaddingView extends View {
    CursorPaddingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
