package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key (or its mask) in the pop-over keypad's input field. */
class CursorImageView extends ImageView {
    CursorImageView(TransKeyPopOver owner, Context context) {
        super(context);
    }
}
