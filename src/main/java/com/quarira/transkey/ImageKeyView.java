package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key in the dialog keypad's input field. */
class ImageKeyView extends ImageView {
    ImageKeyView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
