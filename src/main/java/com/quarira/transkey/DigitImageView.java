package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key (or its mask) in the pop-over keypad's input field. */
class DigitImageView extends ImageView {
    DigitImageView(TransKeyPopOver owner, Context context) {
        super(context);
    }
}
