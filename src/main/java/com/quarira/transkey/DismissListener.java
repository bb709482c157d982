package com.quarira.transkey;

import android.widget.PopupWindow;

/** The pop-over closed from outside (not by complete/cancel/finishTransKey): the input is cancelled. */
class DismissListener implements PopupWindow.OnDismissListener {
    private final TransKeyPopOver popOver;

    DismissListener(TransKeyPopOver popOver) {
        this.popOver = popOver;
    }

    @Override
    public void onDismiss() {
        if (!popOver.finishing) {
            popOver.cancelWithError(null);
        }
    }
}
