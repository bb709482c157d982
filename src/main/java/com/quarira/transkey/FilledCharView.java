package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** One masked character of the dialog keypad's input field. */
class FilledCharView extends TextView {
    FilledCharView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
