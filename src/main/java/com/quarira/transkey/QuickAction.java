package com.quarira.transkey;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** Pop-up window holding the pop-over keypad, shown at the bottom of the anchor's window. */
public class QuickAction extends PopupWindows {

    private final LinearLayout rootView;

    public QuickAction(Context context) {
        super(context);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootView);
    }

    // styles 1..5 slide the keypad in; the keypad's own animation resources are not in the tree,
    // so the framework's input-method animation is used for all of them
    public void setAnimStyle(int animStyle) {
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    public View getRootView() {
        return rootView;
    }

    public void removeAllActionItem() {
        rootView.removeAllViews();
    }

    public void addActionItem(View view) {
        rootView.addView(view);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View anchor, int yOffset, int width) {
        showPopup(width);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
    }
}
