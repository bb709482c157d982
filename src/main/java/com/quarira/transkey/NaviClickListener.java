package com.quarira.transkey;

import android.view.View;

/** Complete navigation button of the dialog keypad: acts as the complete key (-5). */
class NaviClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    NaviClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onKey(new KeyButton(v.getContext(), KeypadViewDialog.KEY_CODE_5));
    }
}
