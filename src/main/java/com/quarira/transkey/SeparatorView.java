package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Cursor bar shown after the last typed key of the dialog keypad. */
class SeparatorView extends View {
    SeparatorView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
