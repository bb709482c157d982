package com.quarira.transkey;

import android.view.View;

/** Cancel navigation button of the dialog keypad: acts as the cancel key (-10). */
class KeyInputClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    KeyInputClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onKey(new KeyButton(v.getContext(), KeypadViewDialog.KEY_CODE_10));
    }
}
