/*
 * Runs the password-change screen with three PIN fields, each tied to its own secure keypad
 * through mTransKeyUtil. initResources builds the header, tags each field's input, scroll and
 * layout views with the field index 0 to 2, and registers the three keypads. A tap on any tagged
 * view opens the keypad for its index. Save sends message 3 to mTransKeyUtil's handler and shows a
 * completion notice that returns to SettingAuth. Back closes a showing keypad before it leaves the
 * screen, and onActivityResult decrypts keypad output into a buffer that it then wipes.
 */
package com.dalleria.base.settings;

import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.common.PActivity;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingAuthPinEdit extends PActivity implements View.OnClickListener {

    /**
     * The three slots are handed to mTransKeyUtil. onBackPressed reads them by index and checks
     * each for null before use.
     */
    TransKeyCtrl[] transKeyCtrls;
    /**
     * pinInputs, scrollViews and pinLayouts are parallel arrays indexed 0 to 2 by field.
     * pinFieldIds gives the included layout for each index.
     */
    EditText[] pinInputs = new EditText[3];
    ViewGroup[] scrollViews = new ViewGroup[3];
    ViewGroup[] pinLayouts = new ViewGroup[3];
    private final int[] pinFieldIds = {R.id.edit_text_pin1, R.id.edit_text_pin2, R.id.edit_text_pin3};

    private mTransKeyUtil transKeyUtil;
    private NoticeDialog dialog = null;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private void initResources() {
        DebugLog.logCert("MenuSettingEditPin InitResource");
        TextView tv_head = (TextView)findViewById(R.id.textview_pagetitle);

        tv_head.setText("비밀번호 변경");

        Button bt_back  = (Button)findViewById(R.id.button_top_back);
        Button bt_home  = (Button)findViewById(R.id.button_top_home);
        bt_back.setOnClickListener(this);
        bt_home.setOnClickListener(this);

        LinearLayout ll_back = (LinearLayout)findViewById(R.id.hide_linear_top_back);
        LinearLayout ll_home  = (LinearLayout)findViewById(R.id.hide_linear_top_home);
        ll_back.setOnClickListener(this);
        ll_home.setOnClickListener(this);

        Button editPin_bt = (Button)findViewById(R.id.save_pin);
        editPin_bt.setOnClickListener(this);

        LinearLayout linear_keyboard = (LinearLayout)findViewById(R.id.linear_keyboard);
        LinearLayout ll_presspin = (LinearLayout)findViewById(R.id.linear_pin_field);

        // All three fields share the same inner ids. Each field's three views get its index as
        // tag, so onClick can still tell the fields apart.
        for(int i = 0; i < pinInputs.length; i++) {
            pinInputs[i] = findViewById(pinFieldIds[i]).findViewById(R.id.pin_input_pin);
            pinInputs[i].setOnClickListener(this);
            pinInputs[i].setTag(i);

            scrollViews[i] = findViewById(pinFieldIds[i]).findViewById(R.id.pin_input_scroll);
            scrollViews[i].setOnClickListener(this);
            scrollViews[i].setTag(i);

            pinLayouts[i] = findViewById(pinFieldIds[i]).findViewById(R.id.pin_input_layout_pin);
            pinLayouts[i].setOnClickListener(this);
            pinLayouts[i].setTag(i);
        }
        loadTypefaces();
        // Every TextView gets the regular face first. The title and the three field labels are
        // then switched to bold, so these calls must stay in this order.
        applyRegularFont((ViewGroup)findViewById(android.R.id.content));
        tv_head.setTypeface(boldTypeface);

        TextView curText = (TextView)findViewById(R.id.textview_current_pin);
        TextView newText = (TextView)findViewById(R.id.textview_new_pin);
        TextView cNewText = (TextView)findViewById(R.id.textview_confirm_new_pin);

        curText.setTypeface(boldTypeface);
        newText.setTypeface(boldTypeface);
        cNewText.setTypeface(boldTypeface);

        // error text
        List<View> list = new ArrayList<>();
        // The PIN field area and the keyboard container are passed to mTransKeyUtil, together with
        // the save button and the warning text.
        list.add(ll_presspin);
        list.add(linear_keyboard);

        TextView tv_warning = (TextView)findViewById(R.id.text_hint);
        tv_warning.setText(R.string.xecurekeypad_content1);
        TextView error_text = (TextView)findViewById(R.id.textview_error);

        TextView hint_Text = (TextView)findViewById(R.id.text_hint2);

        ArrayList<TextView> textViewList = new ArrayList<>();
        textViewList.add(error_text);
        textViewList.add(hint_Text);
        textViewList.add(tv_warning);

        // The array is created here and passed to the mTransKeyUtil constructor before any keypad
        // is set up. onBackPressed later indexes into it, so initResources must run before any
        // back press.
        transKeyCtrls = new TransKeyCtrl[3];
        transKeyUtil = new mTransKeyUtil(0, transKeyCtrls, this, editPin_bt, tv_warning, list);

        transKeyUtil.setTextViews(textViewList);
        // Keypad indexes 0, 1 and 2 match the tags set above and the order of edit_text_pin1 to
        // edit_text_pin3. All three keypads share one FrameLayout and one RelativeLayout
        // container.
        transKeyUtil.initKeypad(0, (FrameLayout)findViewById(R.id.transKey_framelayout)
                , 2
                , (EditText)findViewById(R.id.edit_text_pin1).findViewById(R.id.pin_input_pin)
                , (HorizontalScrollView)findViewById(R.id.edit_text_pin1).findViewById(R.id.pin_input_scroll)
                , (LinearLayout)findViewById(R.id.edit_text_pin1).findViewById(R.id.pin_input_layout_pin)
                , (ImageButton)findViewById(R.id.edit_text_pin1).findViewById(R.id.pin_input_img_mask)
                , (RelativeLayout)findViewById(R.id.transKey_linearlayout)
                , null
                , false);

        transKeyUtil.initKeypad(1, (FrameLayout)findViewById(R.id.transKey_framelayout)
                , 2
                , (EditText)findViewById(R.id.edit_text_pin2).findViewById(R.id.pin_input_pin)
                , (HorizontalScrollView)findViewById(R.id.edit_text_pin2).findViewById(R.id.pin_input_scroll)
                , (LinearLayout)findViewById(R.id.edit_text_pin2).findViewById(R.id.pin_input_layout_pin)
                , (ImageButton)findViewById(R.id.edit_text_pin2).findViewById(R.id.pin_input_img_mask)
                , (RelativeLayout)findViewById(R.id.transKey_linearlayout)
                , null
                , false);

        transKeyUtil.initKeypad(2, (FrameLayout)findViewById(R.id.transKey_framelayout)
                , 2
                , (EditText)findViewById(R.id.edit_text_pin3).findViewById(R.id.pin_input_pin)
                , (HorizontalScrollView)findViewById(R.id.edit_text_pin3).findViewById(R.id.pin_input_scroll)
                , (LinearLayout)findViewById(R.id.edit_text_pin3).findViewById(R.id.pin_input_layout_pin)
                , (ImageButton)findViewById(R.id.edit_text_pin3).findViewById(R.id.pin_input_img_mask)
                , (RelativeLayout)findViewById(R.id.transKey_linearlayout)
                , null
                , false);

    }//initResources

    /**
     * Dismisses the notice, opens SettingAuth and finishes this screen.
     */
    private void onPinEditDoneClick(View v) {
        dialog.dismiss();
        startActivity(new Intent(SettingAuthPinEdit.this, SettingAuth.class));
        finish();
    }//onPinEditDoneClick

    private void loadTypefaces() {
        DebugLog.logCert("MenuSettingEditPin load type face");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }//loadTypefaces

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logCert("MenuSettingEditPin onActivityResult :: [" + requestCode + " // " + resultCode + "]");

        // On cancel, only the optional error text from the keypad is logged, with null turned into
        // an empty string. Nothing else changes.
        if (resultCode == RESULT_CANCELED) { // 취소를 누른 경우

            if (data != null) {

                String error = data.getStringExtra("mTK_errorMessage");

                if (error == null) {
                    error = "";
                }
                DebugLog.logCert("Error " + error);

            }

        } else {



            // A non-cancel result carries cipher text, a secure key and the plain length. A length
            // of 0, which is also the default when the extra is missing, means there is nothing to
            // decrypt.
            String szCipherData = data.getStringExtra("mTK_cipherData");
            byte[] szSecKey = data.getByteArrayExtra("mTK_secureKey");
            int length = data.getIntExtra("mTK_dataLength", 0);
            if (length == 0)
                // 출력할 데이터 없음.
                return;



            TransKeyCipher tk = null;

            try {
                // Decrypts with the SEED cipher into a buffer sized to the reported length, so a
                // 6-character entry gives a 6-byte buffer. On success the buffer is zero-filled at
                // once so the plain value does not linger. Any exception is only logged.
                tk = new TransKeyCipher("SEED");
                tk.setSecureKey(szSecKey);
                byte[] decPlain = new byte[length];
                if(tk.getDecryptCipherData(szCipherData, decPlain)) {

                    Arrays.fill(decPlain, (byte)0x00);
                }
            } catch (Exception e) {
                DebugLog.logCert("Exception : " + e.getMessage());
            }

        }

    }//onActivityResult

    @Override
    public void onBackPressed(){
        DebugLog.logCert("MenuSettingEditPin onBackPressed");

        TransKeyCtrl transKeyCtrl = transKeyCtrls[0];
        if(transKeyCtrl != null && transKeyCtrl.isShown())
        {
            transKeyCtrls[0].finishTransKey(true);
        }
        else if((transKeyCtrl = transKeyCtrls[1]) != null && transKeyCtrl.isShown())
        {
            transKeyCtrls[1].finishTransKey(true);
        }
        else if((transKeyCtrl = transKeyCtrls[2]) != null && transKeyCtrl.isShown())
        {
            transKeyCtrls[2].finishTransKey(true);
        }
        else
        {
            startActivity(new Intent(SettingAuthPinEdit.this, SettingAuth.class));
            finish();
        }
    }//onBackPressed

    @Override
    public void onClick(View v) {
        // A null view is ignored. Back and home open SettingAuth or MainActivity and finish this
        // screen.
        if(v == null) {
            return;
        }
        switch(v.getId())
        {
            case R.id.button_top_back		:
            case R.id.hide_linear_top_back	:
                startActivity(new Intent(SettingAuthPinEdit.this, SettingAuth.class));
                finish();
                break;

            case R.id.button_top_home		:
            case R.id.hide_linear_top_home	:
                startActivity(new Intent(SettingAuthPinEdit.this, MainActivity.class));
                finish();
                break;
            case R.id.save_pin:
                // Message 3 goes to mTransKeyUtil's own handler. The completion notice is shown
                // right after, and its button leads back to SettingAuth.
                Handler handler = transKeyUtil.handler;
                handler.sendMessage(handler.obtainMessage(3));
                dialog = new NoticeDialog(this, 1);
                dialog.setMessage("비밀번호 변경이 완료되었습니다.");
                dialog.setRightListener(v2 -> onPinEditDoneClick(v2));
                dialog.show();
                break;
            case R.id.pin_input_pin:
            case R.id.pin_input_scroll:
            case R.id.pin_input_layout_pin:
                // The tag set in initResources picks the keypad, and a missing tag falls back to
                // index 0. For example, a tap on the second field's scroll view has tag 1 and
                // opens keypad 1.
                Object tag = v.getTag();
                int index = (tag == null ? 0 : (int)tag);
                transKeyUtil.showKeypad2(index);
                break;
        }
    }//onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_setting_auth_pin_edit);

        // initResources must run after setContentView, since every lookup in it depends on this
        // layout.
        initResources();
    }//onCreate

    @Override
    protected void onDestroy() {
        DebugLog.logCert("MenuSettingEditPin onDestroy");

        super.onDestroy();
    }//onDestroy

    /**
     * Depth-first walk of the view tree. TextViews and subclasses such as Button and EditText get
     * regularTypeface, and nested ViewGroups are descended into.
     */
    void applyRegularFont(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof TextView){
                ((TextView) child).setTypeface(regularTypeface);
            } else if (child instanceof ViewGroup) {
                applyRegularFont((ViewGroup)child);
            }
        }
    }//applyRegularFont
}//SettingAuthPinEdit
