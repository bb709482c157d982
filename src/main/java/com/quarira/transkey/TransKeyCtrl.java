package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Keypad embedded in the host screen: the dialog keypad's input handling, encryption and result
 * delivery (TransKeyDialog) working on the host's views. The keys are shown in the host's
 * FrameLayout instead of a dialog window; finishing the keypad takes them out again. The host's
 * content layout and initial image are not used by the keypad.
 */
public class TransKeyCtrl extends TransKeyDialog {

    public TransKeyCtrl(Context context) {
        super(context);
    }

    public void init(Intent intent, FrameLayout keypadLayout, EditText editText, HorizontalScrollView scrollView,
                     LinearLayout inputLayout, ImageButton clearButton, RelativeLayout contentLayout, ImageView initialImage) {
        this.keypadFrame = keypadLayout;
        this.editText = editText;
        this.scrollView = scrollView;
        this.inputLayout = inputLayout;
        this.completeButton = clearButton;
        init(intent);
    }

    /** Shows the keypad of the given type in the host's FrameLayout, starting a new input. */
    public void showKeypad(int keypadType) {
        this.keypadType = keypadType;
        clearAllData();
        showKeypadView(keypadType, 0);
        if (keypadFrame != null) {
            keypadFrame.setVisibility(View.VISIBLE);
        }
        resumeCursor();
    }

    @Override
    public void dismiss() {
        if (keypadFrame != null && keypadDialog != null) {
            keypadFrame.removeView(keypadDialog);
        }
        super.dismiss();
    }
}
