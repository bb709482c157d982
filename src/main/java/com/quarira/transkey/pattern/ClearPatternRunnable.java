/*
 * Delayed task that clears the manager's pattern view, but only if no new drawing has started
 * since it was posted.
 */
package com.quarira.transkey.pattern;

class ClearPatternRunnable implements Runnable {
    final TransKeyPatternManager owner;

    ClearPatternRunnable(TransKeyPatternManager patternManager) {
        owner = patternManager;
    }

    @Override
    public void run() {
        if (!owner.patternInProgress) {
            owner.patternView.clearPattern();
        }
    }
}
