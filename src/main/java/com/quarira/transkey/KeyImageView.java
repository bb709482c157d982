package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key (or its mask) in the input field of the dialog or pop-over keypad. */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyDialog owner, Context context) {
        super(context);
    }

    KeyImageView(TransKeyPopOver owner, Context context) {
        super(context);
    }
}
