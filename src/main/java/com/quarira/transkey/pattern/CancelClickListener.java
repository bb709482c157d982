/*
 * Forwards a click on the cancel button to the owning pattern activity's cancel method, which
 * reports cancellation through a listener or the activity result.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class CancelClickListener
        implements View.OnClickListener {
    CancelClickListener(TransKeyPatternActivity paramTransKeyPatternActivity) {
        this.activity = paramTransKeyPatternActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.cancel();
    }

    final TransKeyPatternActivity activity;
}
