package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key in the dialog keypad's input field. */
class KeyImageButton extends ImageView {
    KeyImageButton(TransKeyDialog owner, Context context) {
        super(context);
    }
}
