package com.quarira.transkey;

/** Hide timer of the dialog keypad: masks the last shown key image. */
class HideRunnable implements Runnable {
    private final TransKeyDialog dialog;

    HideRunnable(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.updateDigitImages();
    }
}
