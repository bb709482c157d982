package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;

/**
 * State and options of one keypad (dialog and pattern front-ends): what was typed so far and the
 * options read from the keypad Intent extras. The pattern code reads some options under two names;
 * both names hold the same value.
 */
public class KeypadConfig {

    // input state
    public byte[] cipherData = null;
    public int inputLength = 0;
    public int dataLength = 0;
    public String inputText = "";
    public StringBuffer[] keyBuffers = new StringBuffer[1];
    public int currentMode;
    public int savedMode = 0;
    public boolean shiftEnabled = false;

    // keypad options
    public int keypadType = 5;
    public int inputType = 0;
    public String label = "";
    public String title;
    public int maxLength = 16;
    public int minLength = 0;
    public int outputMode = 0;
    public boolean disableSymbol;
    public String disableSymbolMessage;
    public boolean disableSpace;
    public boolean sequentialKey;
    public boolean altLayout = false;
    public String hint;
    public int hintTextSize;
    public String maxLengthMessage;
    public String minLengthMessage;
    public int keypadMargin, keypadTopMargin, keypadHighestTopMargin;
    public int charReduceRate = 40;
    public boolean showCursor;
    public boolean playButtonSound;
    public int buttonEventListenerType;
    public boolean useTalkBack;
    public boolean supportSpeakPassword;
    public boolean useShiftOption;
    public int language;
    public boolean useClearButton = true;
    public int maxVisibleCount = 0;
    public boolean noHideTimer = false;
    public boolean randomPadding = false;
    public boolean vibrateEnabled;
    public int vibrateDuration;
    public int vibrateLevel;
    /** licence file name the licence check looks up */
    public String verifyData;

    // pattern options (TransKeyPatternActivity names / TransKeyPatternManager names); no extras
    // of the app set them, so the defaults below are what the pattern views use
    public ITransKeyActionListener actionListener;
    public int uiMode;
    public boolean talkBack;
    public int patternColor = Color.GRAY, patternSecondaryColor = Color.DKGRAY, selectedPatternColor, lineColor = Color.DKGRAY;
    public boolean stealthMode;
    public float dotSizeRatio = 0.2f, lineSizeRatio = 0.05f, hitFactor = 0.6f;
    public int vibrationTime, vibrationStrength;
    public boolean vibrate, vibrationEnabled;
    public String rsaPublicKey, rsaKey;
    public int maxDataLength;
    public boolean useRandomData;
    public boolean darkModeColors, useDarkMode;
    public int minCellCount, minPatternSize;
    public int clearDelay = 700, clearPatternDelay = 700;
    public String envCheckFlags, checkerConfig;
    public int patternMode;
    public String hintText, extraValue;
    public int textColor = Color.BLACK;
    public boolean animatedBackground;

    public KeypadConfig(Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        keypadType = extras.getInt("mTK_keypadType", 5);
        currentMode = keypadType;
        inputType = extras.getInt("mTK_inputType", 0);
        maxLength = extras.getInt("mTK_maxLength", 16);
        minLength = extras.getInt("mTK_minLength", 0);
        verifyData = extras.getString("mTK_license_file_name");
        vibrateEnabled = extras.getBoolean("mTK_keypad_use_vibration", false);
        vibrateDuration = extras.getInt("mTK_keypad_vibration_milliseconds", 0);
        vibrateLevel = extras.getInt("mTK_keypad_vibration_amplitude", -1);
        rsaPublicKey = extras.getString("mTK_rsa_public_key");

        vibrate = vibrationEnabled = vibrateEnabled;
        vibrationTime = vibrateDuration;
        vibrationStrength = vibrateLevel;
        rsaKey = rsaPublicKey;
        maxDataLength = maxLength;
        minCellCount = minPatternSize = minLength;
        envCheckFlags = checkerConfig = verifyData;
        hintText = extras.getString("mTK_setHint");
        extraValue = extras.getString("mTK_label");
        selectedPatternColor = patternSecondaryColor;
    }

    public void reset() {
        cipherData = null;
        dataLength = 0;
    }
}
