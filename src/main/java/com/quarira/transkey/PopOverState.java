package com.quarira.transkey;

import android.os.Bundle;

/** State and options of the pop-over keypad: what was typed so far and the keypad Intent options. */
public class PopOverState {

    // input state
    public byte[] data = null;
    public int inputLength = 0;
    public String dummyData = "";
    public StringBuffer[] keypadValues = new StringBuffer[1];
    public int lastListType;
    public int lastKeypadType = 0;
    public boolean shiftState = false;

    // keypad options
    public int type = 5;
    public int inputType = 0;
    public String label = "";
    public int maxLength = 16;
    public int minLength = 0;
    public int dummyMode = 0;
    public boolean disableSymbol;
    public boolean disableSpace;
    public boolean sequencialkey;
    public String hint;
    public int hint_text_size;
    public String maxLengthMessage;
    public String minLengthMessage;
    public int layoutMargin, layoutTopMargin, layoutHighestTopMargin;
    public int editCharReduceRate = 40;
    public boolean showCursor;
    public String disableMessage;
    public boolean play_res_buttonsound;
    public int button_event_listener_tpye;
    public boolean use_talkback;
    public boolean support_speak_password;
    public boolean use_shift_option;
    public String alertTitle;
    public int language;
    public boolean use_clearbutton = true;
    public boolean buildType = false;
    public boolean paddingFlag = false;
    public int plainCharCount = 0;
    public boolean hideImmediately = false;
    public boolean useVibrate;
    public int vibrateDuration;
    public int vibrateAmplitude;
    /** licence file name the licence check looks up */
    public String cviewByteConverterCode;

    public PopOverState(Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        cviewByteConverterCode = extras.getString("mTK_license_file_name");
        useVibrate = extras.getBoolean("mTK_keypad_use_vibration", false);
        vibrateDuration = extras.getInt("mTK_keypad_vibration_milliseconds", 0);
        vibrateAmplitude = extras.getInt("mTK_keypad_vibration_amplitude", -1);
    }
}
