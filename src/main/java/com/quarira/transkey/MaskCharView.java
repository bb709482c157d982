package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** One masked character of the pop-over keypad's input field. */
class MaskCharView extends TextView {
    MaskCharView(TransKeyPopOver owner, Context context) {
        super(context);
    }
}
