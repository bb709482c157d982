package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** One masked character of the dialog keypad's input field. */
class CharView extends TextView {
    CharView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
