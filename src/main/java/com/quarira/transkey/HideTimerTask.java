package com.quarira.transkey;

/** Hide timer of the pop-over keypad: masks the last shown key image. */
class HideTimerTask implements Runnable {
    private final TransKeyPopOver popOver;

    HideTimerTask(TransKeyPopOver popOver) {
        this.popOver = popOver;
    }

    @Override
    public void run() {
        popOver.addCursorImage();
    }
}
