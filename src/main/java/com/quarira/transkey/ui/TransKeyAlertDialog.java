/*
 * Wraps an AlertDialog.Builder in a small chained API: each setter hands its value to the builder
 * and returns this, so the calls can be chained before show builds and displays the dialog.
 */
package com.quarira.transkey.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Alert shown by the keypads (too short input, symbols disabled). */
public class TransKeyAlertDialog {
    private final AlertDialog.Builder builder;

    public TransKeyAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public TransKeyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public TransKeyAlertDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public TransKeyAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Each call builds and shows a new dialog from the builder's current settings.
     */
    public void show() {
        builder.show();
    }
}
