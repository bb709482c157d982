/*
 * Collects two PINs, one in the pinFieldPre field and one in the pinFieldCur field, through secure
 * on-screen keypads, then offers biometric registration. onCreate reads the "init" extra and the
 * "pref" preferences before setupViews tags each field with its index 0 or 1 and registers both
 * keypads with one mTransKeyUtil, which receives the shared transKeyCtrls array. Touching a field
 * opens the keypad for its tag. The finish button messages the util's handler and then offers
 * BioAuthManager. Back closes an open keypad first; otherwise it asks whether to quit, and
 * quitting depends on initMode.
 */
package com.dalleria.base.init;

import app.apdu.AppletLib;

import app.crash.NoticeDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.feature.BioAuthManager;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.quarira.transkey.TransKeyCtrl;

import java.util.ArrayList;
import java.util.List;

public class InitPinActivity extends Activity implements View.OnClickListener {

    private static final AppletLib                                      log = InitializeAppletActivity.securityLibrary;

    /**
     * These three arrays are indexed by field: slot 0 belongs to pinFieldPre and slot 1 to
     * pinFieldCur, in the same order as pinFieldIds.
     */
    private final EditText[]                                            editTexts = new EditText[2];
    private final ViewGroup[]                                           scrollViews = new ViewGroup[2];
    private final ViewGroup[]                                           containers = new ViewGroup[2];

    /**
     * Created in setupViews with two slots, one per keypad index, and handed to mTransKeyUtil;
     * onBackPressed checks each slot for null before using it.
     */
    private TransKeyCtrl[]                                              transKeyCtrls;

    private mTransKeyUtil                                               transKeyUtil;

    private final int[]                                                 pinFieldIds = { R.id.pinFieldPre, R.id.pinFieldCur };

    /**
     * Holds only the most recently shown dialog, so the listener helpers and onDestroy act on that
     * one.
     */
    private NoticeDialog dialog = null;

    private SharedPreferences prefs;

    //Fonts
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;

    /**
     * Set from the "init" intent extra in onCreate; exitApp uses it to choose between ending the
     * whole process and closing just this screen.
     */
    boolean initMode = false;

    private void setupViews() {

        TextView titleLabel = (TextView)this.findViewById(R.id.titleLabel);
        titleLabel.setFocusable(false);
        titleLabel.setFocusableInTouchMode(false);

        LinearLayout tkLayout = findViewById(R.id.layout);

        TextView preAuth = findViewById(R.id.preAuth);
        TextView curAuth = findViewById(R.id.curAuth);

        // Every field layout contains its own K01, SC01 and LLC01 views; tagging all three with i
        // lets onClick open keypad i whichever of them is touched.
        for (int i = 0; i < editTexts.length; ++i) {
            editTexts[i] = findViewById(pinFieldIds[i]).findViewById(R.id.K01);
            editTexts[i].setOnClickListener(this);
            editTexts[i].setTag(i);

            scrollViews[i] = findViewById(pinFieldIds[i]).findViewById(R.id.SC01);
            scrollViews[i].setOnClickListener(this);
            scrollViews[i].setTag(i);

            containers[i] = findViewById(pinFieldIds[i]).findViewById(R.id.LLC01);
            containers[i].setOnClickListener(this);
            containers[i].setTag(i);
        }

        TextView subTitleLabel = (TextView)this.findViewById(R.id.subTitleLabel);
        subTitleLabel.setText(R.string.PIN_ALERT);

        Button finishButton = (Button)this.findViewById(R.id.finishButton);
        finishButton.setOnClickListener(this);

        titleLabel.setText(R.string.enter_pin_msg);

        // Regular is applied to every TextView first, and the bold calls below then override it;
        // reversing the order would wipe out the bold labels.
        loadTypefaces();
        applyTypeface((ViewGroup)this.findViewById(android.R.id.content));

        titleLabel.setTypeface(boldTypeface);

        preAuth.setTypeface(boldTypeface);
        curAuth.setTypeface(boldTypeface);


        List<View> tkLayouts = new ArrayList<>();
        tkLayouts.add(tkLayout);
        transKeyCtrls = new TransKeyCtrl[2];

        this.transKeyUtil = new mTransKeyUtil(
                0,
                transKeyCtrls,
                this,
                finishButton,
                subTitleLabel,
                tkLayouts
        );


        // 1. Init transkey

        transKeyUtil.initKeypad(
                0, // indx
                (FrameLayout) this.findViewById(R.id.pager_open),
                2,
                (EditText) this.findViewById(R.id.pinFieldPre).findViewById(R.id.K01),
                (HorizontalScrollView) this.findViewById(R.id.pinFieldPre).findViewById(R.id.SC01),
                (LinearLayout) this.findViewById(R.id.pinFieldPre).findViewById(R.id.LLC01),
                (ImageButton) this.findViewById(R.id.pinFieldPre).findViewById(R.id.delete_button),
                (RelativeLayout) this.findViewById(R.id.pager_indicator),
                null,
                false
                );


        // 2. init transkey
        transKeyUtil.initKeypad(
                1,
                (FrameLayout) this.findViewById(R.id.pager_open),
                2,
                (EditText) this.findViewById(R.id.pinFieldCur).findViewById(R.id.K01),
                (HorizontalScrollView) this.findViewById(R.id.pinFieldCur).findViewById(R.id.SC01),
                (LinearLayout) this.findViewById(R.id.pinFieldCur).findViewById(R.id.LLC01),
                (ImageButton) this.findViewById(R.id.pinFieldCur).findViewById(R.id.delete_button),
                (RelativeLayout) this.findViewById(R.id.pager_indicator),
                null,
                false
        );

    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Right button of the quit dialog: it dismisses first, then calls initApplet and finish on the
     * current InitializeAppletActivity if one is set.
     */
    private void exitApp(View v) {
        dialog.dismiss();
        InitializeAppletActivity activity = (InitializeAppletActivity)InitializeAppletActivity.currentActivity;
        if(activity != null) {
            activity.initApplet();
            activity.finish();
        }

        // In init mode, finishAffinity closes every activity of this task and System.exit then
        // ends the process; otherwise only this screen finishes.
        if(initMode) {
            finishAffinity();
            System.exit(0);
        } else {
            finish();
        }
    }

    private void startBioAuth(View v) {
        // apply() writes install_flag asynchronously, so the flag is already in the in-memory
        // preferences before BioAuthManager starts.
        prefs.edit().putString("install_flag", "1").apply();
        dialog.dismiss();

        Intent intent = new Intent(InitPinActivity.this, BioAuthManager.class);

        intent.putExtra("type", "reg_splash");
        startActivity(intent);
        finish();
    }

    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(this.getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Walks the tree depth-first: any TextView, including subclasses such as Button and EditText,
     * gets the regular face, nested ViewGroups are recursed into, and other views are left alone.
     */
    void applyTypeface(ViewGroup viewGroup) {

        for (int i=0; i<viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView) {
                TextView textView = (TextView)child;
                textView.setTypeface(regularTypeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup)child);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // An open keypad takes priority over the quit prompt, and keypad 0 is checked before
        // keypad 1, so one back press closes at most one keypad.
        if (transKeyCtrls[0] != null && transKeyCtrls[0].isShown()) {
            this.transKeyCtrls[0].finishTransKey(true);
        }
        else if (transKeyCtrls[1] != null && transKeyCtrls[1].isShown()) {
            this.transKeyCtrls[1].finishTransKey(true);
        } else {

            dialog = new NoticeDialog(this, 2);
            dialog.setMessageRes(R.string.QUIT_MSG);
            // The left button only closes the prompt; the right button runs exitApp.
            dialog.setLeftListener(v -> dismissDialog(v));
            dialog.setRightListener(v -> exitApp(v));

            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.finishButton: {
                // Message 1 is posted to the keypad util's handler before the dialog is built; its
                // handling lives in mTransKeyUtil.
                transKeyUtil.handler.sendMessage(transKeyUtil.handler.obtainMessage(1));

                dialog = new NoticeDialog(this, 1);
                dialog.setMessageRes(R.string.BIO_AUTH_MSG);
                // Only a right listener is set, and it runs startBioAuth.
                dialog.setRightListener(v -> startBioAuth(v));

                dialog.show();
                break;
            }
            case R.id.K01:
            case R.id.LLC01:
            case R.id.SC01: {
                // If a view has no tag, idx falls back to 0, the pinFieldPre keypad.
                int idx = 0;
                Object tag = view.getTag();

                if (tag != null)
                    idx = ((Integer)tag).intValue();

                transKeyUtil.showKeypad2(idx);

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_pin_activity);

        //Intent로 받는다.
        Intent intent = getIntent();
        initMode = intent.getBooleanExtra("init", false);

        // Private "pref" store; startBioAuth writes install_flag into it.
        prefs = this.getSharedPreferences("pref", Activity.MODE_PRIVATE);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing keeps its window from outliving the destroyed
        // activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
