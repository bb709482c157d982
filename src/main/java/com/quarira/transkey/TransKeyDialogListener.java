package com.quarira.transkey;

import android.view.View;

public interface TransKeyDialogListener {
    void onViewCreated(TransKeyDialog dialog, View root);
}
