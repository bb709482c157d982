/*
 * Builds an on-screen keypad whose character keys come from a per-mode table of stored values,
 * with blank keys mixed in at random or copied positions. Each constructor stores its options and
 * then calls initKeypad. initKeypad fills keyBuffer, places the blanks, inflates the row layout,
 * runs computeLayout to derive the scale, gaps and width steps, and then runs buildKeypad to
 * create a KeyButton for every cell plus a bottom row of function keys. placeKey records each
 * character key's rectangle in keyViews, and onInterceptTouchEvent hit-tests touches against those
 * rectangles to move a pressed highlight and report keys to the IKeypadActionListener. Clicks
 * reach the same listener through onClick. When touchMode is 1, backgrounds come from state lists
 * and touches are left to the normal view handling.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.StringDecoder;
import com.quarira.transkey.util.TransKeyLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registered as both the click and the touch listener on its own keys. onTouch always returns
 * false, so a key's own press state and click still run and clicks arrive in onClick. The sliding
 * highlight is tracked in onInterceptTouchEvent, before any child sees the event.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /* function key codes */
    public static final int KEY_CODE_1 = -1;
    /**
     * Function keys use negative codes so they never collide with character keys, whose codes are
     * their index 0, 1, 2 and so on in the mode table. setKeyBackground and setPressedBackground
     * act only on codes 0 and up.
     */
    public static final int KEY_CODE_2 = -2;
    public static final int KEY_CODE_3 = -3;
    public static final int KEY_CODE_4 = -4;
    public static final int KEY_CODE_5 = -5;
    public static final int KEY_CODE_6 = -6;
    public static final int KEY_CODE_7 = -7;
    public static final int KEY_CODE_8 = -8;
    /**
     * code of a blank (dummy) key
     */
    public static final int KEY_CODE_9 = -9;
    /**
     * A bottom-row layout entry carrying this code is stepped over by buildKeypad, which then
     * places the following entry in its place.
     */
    public static final int KEY_CODE_10 = -10;

    private static final String EMPTY_TEXT_A = "";
    private static final String EMPTY_TEXT_B = "";

    /**
     * Resource names of the five LinearLayout containers, looked up with getIdentifier. Entries 0
     * to 3 hold the key rows and entry 4 holds the bottom function row used by buildKeypad and
     * findSpecialKey.
     */
    static final String[] groupIds = {Dlog.decode(""),
            StringDecoder.decode(""),
            Dlog.decode(""),
            StringDecoder.decode(""),
            Dlog.decode("")};
    /**
     * Per-mode tables of stored key values. initKeypad casts each entry to a char into keyBuffer,
     * and a table's length is the number of character keys its mode gets (keyCount in
     * buildKeypad).
     */
    private static int[] keysMode4 = {};
    private static int[] keysMode5 = {};
    private static int[] keysMode6 = {};
    private static int[] keysMode7 = {};
    private static int[] keysMode8 = {};
    private static int[] keysMode9 = {};
    static String spaceKeyNameMode4 = "";
    static String spaceKeyName = "";
    /**
     * Indices into keyNamePrefixes. A key's image name is the chosen prefix followed by a number,
     * such as a letter offset, a key index or a layout image index.
     */
    static int lowerPrefixIndex = 0, upperPrefixIndex = 1, digitPrefixIndex = 2, symbolPrefixIndex = 3, digit4PrefixIndex = 4, spacePrefixIndex = 5, functionPrefixIndex = 6;

    static String[] keyNamePrefixes = {StringDecoder.decode(""),
            Dlog.decode(""),
            StringDecoder.decode(""),
            Dlog.decode(""),
            StringDecoder.decode(""),
            Dlog.decode(""),
            StringDecoder.decode("")};
    /**
     * Lengths of the mode 5 to mode 9 tables in that order, read once when the class is
     * initialised.
     */
    static int[] keyLengths = {keysMode5.length, keysMode6.length, keysMode7.length, keysMode8.length, keysMode9.length};

    /**
     * bottom row keys: {image index, key code}
     */
    static final int[][] defaultKeyLayout = new int[][]{
            {1, KEY_CODE_6},
            {0, KEY_CODE_8},
            {3, KEY_CODE_1},
            {2, KEY_CODE_2},
            {4, KEY_CODE_4},
            {9, KEY_CODE_10},
            {5, KEY_CODE_5},
    };
    /**
     * Bottom-row table for mode 9 when customLayout is off. The bottom loop starts after as many
     * entries as row 3 placed, so outside mode 4 the first two entries of the chosen table are
     * skipped.
     */
    static final int[][] layoutMode9 = new int[][]{};

    /**
     * Always used for mode 4, which builds no row 3, so every entry of this table goes into the
     * bottom row.
     */
    static final int[][] layoutMode4 = new int[][]{};

    LayoutInflater inflater;
    View inflatedView;
    Resources resources;
    Context context;
    String packageName;
    IKeypadActionListener keypadActionListener;
    KeypadMetrics layoutCalculator;
    /**
     * Character keys keyed by the character value passed to placeKey. Blank keys from keyBuffer
     * are never added here, so findKeyAt cannot hit them, while hidden mode 9 characters are added
     * with code KEY_CODE_9.
     */
    Map<Integer, Object> keyViews = new HashMap<>();
    /**
     * width taken by 1..n keys including the gaps between them
     */
    Map<Integer, Integer> widthSteps;
    /**
     * key background drawable ids
     */
    private int keyBgId;
    /**
     * Used instead of keyBgId for every character key in mode 9, and for keys with index 10 or
     * more in other modes.
     */
    private int keyBgIdAlt;
    private int keyBgPressedId;
    /**
     * Normal and pressed character-key backgrounds, used only in mode 4.
     */
    private int mode4BgId;
    private int mode4BgPressedId;

    /**
     * set when the touch left the key it went down on
     */
    protected boolean downKeyMoved;
    /**
     * the key pressed at ACTION_DOWN
     */
    protected KeyButton downKey;
    /**
     * the keyboard mode
     */
    public int mode;
    /**
     * scaled size of one key
     */
    int keyWidth = 0;
    /**
     * keyWidth and keyHeight are filled in by placeKey from the first character key's image, then
     * reused for every later key's hit rectangle.
     */
    int keyHeight = 0;
    /**
     * Scaled width of the function key that starts row 3. placeKey shifts row-3 keys by two
     * columns when it is more than 1.5 key widths, otherwise by one.
     */
    int firstKeyWidth = 0;
    /**
     * Last touch position in this view's coordinates, the same space as the offsets placeKey
     * records.
     */
    int touchX = 0;
    int touchY = 0;
    /**
     * touchCode of the highlighted key. onInterceptTouchEvent swaps backgrounds only when this
     * changes, and onClick and ACTION_UP reset it to 0.
     */
    int highlightCode = 0;
    int activeCode = 0;

    /**
     * Cleared by buildKeypad when BaseKeypadView.keypadState is not 2, in which case no keys are
     * built at all.
     */
    private boolean keypadValid = true;
    /**
     * Characters shown as blank keys in mode 9. They are copied from TransKeyDialog.dummyString at
     * the start of each buildKeypad.
     */
    private String specialChars = "";
    /**
     * Counts of hidden mode 9 characters per row, binned by key index: up to 8, 9 to 18, 19 to 27,
     * and 28 to 31. Indices above 31 are not counted.
     */
    private int[] charCountByRow = new int[4];

    StringBuffer keyBuffer;/* contains the keyboard string and spaces */
    /**
     * the number of blank keys inserted at random
     */
    int targetLength = 4;
    /**
     * Taken from KeypadMetrics. The row-3 bottom margin is applied only when both layoutWidth and
     * screenFlag are non-zero.
     */
    int layoutWidth = 0;
    int screenFlag = 0;
    float defaultScale = 0;
    float scaleFactor = 1.0f;
    /**
     * Factor applied to every image's intrinsic size. computeLayout picks it so that one full row
     * of keys, gaps and margins fits within maxWidth.
     */
    float scale = 0;
    private float keypadRatio = 0;
    private float totalWidth = 0;
    int topPadding = 0;
    /**
     * rowMargin, keyGap, keyGapAlt and keyGapEnd all end up as the same scaled gap from
     * computeLayout. Mode 4 reads keyGapAlt, and other modes read keyGap or keyGapEnd.
     */
    int rowMargin = 0;
    int sideMargin = 0;
    int keyGap = 0;
    int keyGapAlt = 0;
    int keyGapEnd = 0;
    int extraFlag = 0;
    boolean useAltLayout = false;
    /**
     * When true, every key created gets its sound effects disabled.
     */
    boolean silent = false;
    /**
     * 1: backgrounds handled by state lists, touches not intercepted
     */
    int touchMode = 0;
    private final int keysPerRow = 11;
    private final int rowsPerKeypad = 4;
    private final int keysPerRowMode4 = 4;
    private final int keyUnitBase = 4;
    private final int edgePadding = 10;
    private final float landscapeBaseWidth = 480.0F;
    private final float portraitBaseWidth = 800.0F;
    /**
     * Key whose background onInterceptTouchEvent switched to pressed, kept so it can be restored
     * when the finger moves on or lifts.
     */
    private KeyButton pressedKey = null;
    /**
     * bottom margin of the fourth row, at most 50
     */
    int extraBottomMargin = 0;
    /**
     * when set, the backspace key gets no pressed image
     */
    boolean pressFeedback = false;
    private int verticalGap = 0;
    /**
     * offsetY is added to the top margin of row-0 character keys and to every recorded key y
     * position. verticalGap is added to each row's top margin.
     */
    private int offsetY = 0;
    private boolean accessibilityEnabled = false;
    private boolean hapticEnabled = false;
    /**
     * selects the label variant of the bottom row images
     */
    int labelVariant = 0;
    /**
     * In modes 6 and 8, chooses between two image names for the function key that starts row 3.
     */
    boolean altLabel = false;
    /**
     * A value of 0, or one wider than the layout width, means the full layout width; computeLayout
     * clamps it.
     */
    int maxWidth;
    /**
     * When set, the bottom-row table is built from an ordered map instead of defaultKeyLayout or
     * layoutMode9.
     */
    private boolean customLayout = false;

    /**
     * Builds a keypad with randomly placed blank keys. extraBottomMargin stays 0 and
     * pressFeedback, altLabel and customLayout stay off, because this signature does not receive
     * them.
     */
    public KeypadViewDialog(Context c, int mode, int charCount, int extraF, boolean altLayout, int maxWidth,
                            boolean silent, int touchMode, int vgap, int yOffset, boolean evAccessibility,
                            boolean vibrate, int vid) {
        super(c);

        this.maxWidth = maxWidth;
        this.verticalGap = vgap;
        this.offsetY = yOffset;
        this.accessibilityEnabled = evAccessibility;
        this.hapticEnabled = vibrate;
        this.labelVariant = vid;

        // Must come last, because computeLayout and buildKeypad read maxWidth, verticalGap,
        // offsetY, accessibilityEnabled and labelVariant as set above.
        initKeypad(mode, charCount, null, extraF, altLayout, silent, touchMode);
    }

    /**
     * Inserts blank markers (' ') into keyBuffer at positions drawn from SecureRandom. Modes 5 and
     * 6 always insert exactly five, ignoring targetLength: positions 0–10, then 11 plus 0–10, then
     * 22 plus 0–9 and 22 plus 0–10, then 33 plus 0–7, each offset counted in the already-grown
     * buffer. Other modes grow the buffer by targetLength.
     */
    private void insertRandomSpaces() {
        int currentLength = keyBuffer.length();
        int finalLength = targetLength + currentLength;
        int slot = 0;
        try {
            SecureRandom sr = SecureRandom.getInstance(StringDecoder.decode(""));
            if (mode == 5 || mode == 6) {
                slot = sr.nextInt(11);
                keyBuffer.insert(slot, ' ');
                slot = sr.nextInt(11);
                keyBuffer.insert(slot + 11, ' ');
                slot = sr.nextInt(10);
                keyBuffer.insert(slot + 22, ' ');
                slot = sr.nextInt(11);
                keyBuffer.insert(slot + 22, ' ');
                slot = sr.nextInt(8);
                keyBuffer.insert(slot + 33, ' ');
            } else if (mode == 7 || mode == 8) {
                slot = sr.nextInt(11);
                keyBuffer.insert(slot, ' ');
                // The range is fixed from the length before any blank, so later blanks land at
                // positions 11 to that old length minus 1. Example: with 30 entries and
                // targetLength 4, one blank in 0–10 makes the length 31, then the loop inserts
                // three more until the length is 34.
                int range = currentLength - 11;
                while (currentLength < finalLength) {
                    slot = sr.nextInt(range);
                    keyBuffer.insert(slot + 11, ' ');
                    int l = keyBuffer.length();
                    if (currentLength < l) currentLength = l;
                }
            } else {
                while (currentLength < finalLength) {
                    // The range grows with each insert, because currentLength follows the buffer
                    // length.
                    slot = sr.nextInt(currentLength);
                    keyBuffer.insert(slot, ' ');
                    int l = keyBuffer.length();
                    if (currentLength < l) currentLength = l;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            TransKeyLog.debug(Dlog.decode(""), e.getStackTrace().toString());
        }
        // The mode 9 tail is appended after the random inserts, so no blank ever falls inside it.
        if (mode == 9) {
            keyBuffer.append(StringDecoder.decode(""));
        }
    }

    /**
     * sets the margins of a function key (aKeyParam) and a character key (aKeyParam2)
     */
    private void applyKeyMargins(LinearLayout.LayoutParams aKeyParam, LinearLayout.LayoutParams aKeyParam2, int col, int row) {
        // aKeyParam is for function keys and aKeyParam2 is for character and blank keys. Both
        // start with the same top margin and no bottom margin.
        int vgap = verticalGap;
        aKeyParam2.topMargin = rowMargin + vgap;
        aKeyParam2.bottomMargin = 0;
        aKeyParam.topMargin = rowMargin + vgap;
        aKeyParam.bottomMargin = 0;

        // Only character keys in row 0 are pushed down by offsetY, which lowers the whole grid
        // beneath them.
        if (row == 0) aKeyParam2.topMargin += offsetY;

        if (col == 0) {
            aKeyParam.leftMargin = sideMargin;
            aKeyParam.rightMargin = 0;
            // Outside mode 4, row 3 starts with a function key, so its first character key sits
            // after a normal gap instead of the side margin.
            if (row == 3 && mode != 4) {
                aKeyParam2.leftMargin = keyGap;
                aKeyParam2.rightMargin = 0;
            } else {
                aKeyParam2.leftMargin = sideMargin;
                aKeyParam2.rightMargin = 0;
            }
        } else {
            if (mode == 4) {
                aKeyParam2.leftMargin = keyGapAlt;
                aKeyParam2.rightMargin = 0;
                aKeyParam.leftMargin = keyGapEnd;
                aKeyParam.rightMargin = 0;
            } else {
                aKeyParam2.leftMargin = keyGap;
                aKeyParam2.rightMargin = 0;
                aKeyParam.leftMargin = keyGapEnd;
                aKeyParam.rightMargin = 0;
            }
        }

        // Row 3 gets extraBottomMargin below it, clamped to 50. For example, 70 becomes 50, and
        // the field itself is overwritten, so later reads see 50. Values of 0 or less leave the
        // bottom margin at 0.
        if (row == 3) {
            TransKeyLog.debug(EMPTY_TEXT_B, Dlog.decode("") + layoutWidth + StringDecoder.decode("") + screenFlag + Dlog.decode("") + extraBottomMargin);
            if (screenFlag != 0 && layoutWidth != 0) {
                if (extraBottomMargin >= 1) {
                    if (extraBottomMargin >= 50) {
                        extraBottomMargin = 50;
                        TransKeyLog.debug(EMPTY_TEXT_B, StringDecoder.decode("") + extraBottomMargin);
                        aKeyParam.bottomMargin = aKeyParam2.bottomMargin = extraBottomMargin;
                        return;
                    }
                    TransKeyLog.debug(EMPTY_TEXT_B, Dlog.decode("") + extraBottomMargin);
                    aKeyParam.bottomMargin = aKeyParam2.bottomMargin = extraBottomMargin;
                }
            }
        }
    }

    /**
     * builds the keypad
     */
    protected void buildKeypad() {
        LinearLayout.LayoutParams aKeyParam;
        KeyButton keyView;

        // The keypad is built only when BaseKeypadView.keypadState is 2. Otherwise a toast is
        // shown, keypadValid turns false and the rows stay empty, which callers can detect through
        // isKeypadValid.
        if (BaseKeypadView.keypadState != 2) {
            Toast.makeText(context,
                    StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            keypadValid = false;
            return;
        }

        String keyName = null;

        // Read here so that isSpecialChar sees the current dummy characters for this build.
        specialChars = TransKeyDialog.dummyString;

        int[][] layout;
        // The map's insertion order becomes the bottom-row order. Compared with defaultKeyLayout,
        // the entries for images 2 and 3 swap places. Map keys are image indices, so each image
        // appears at most once.
        if (customLayout) {
            LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
            map.put(1, KEY_CODE_6);
            map.put(0, KEY_CODE_8);
            map.put(2, KEY_CODE_2);
            map.put(3, KEY_CODE_1);
            map.put(4, KEY_CODE_4);
            map.put(9, KEY_CODE_10);
            map.put(5, KEY_CODE_5);

            layout = Utils.convertMapToArray(map);
        } else {
            layout = defaultKeyLayout;
        }

        int rowCount = 4;
        int maxKeys;
        // Mode 4 uses four cells per row and layoutMode4; every other mode uses eleven cells per
        // row.
        if (mode == 4) {
            layout = layoutMode4;
            resources.getIdentifier(spaceKeyNameMode4, Dlog.decode(""), packageName);
            maxKeys = 4;
        } else {
            // Mode 9 swaps in its own bottom table, or a custom one in which KEY_CODE_3 takes the
            // place of KEY_CODE_2.
            if (mode == 9) {
                if (customLayout) {
                    LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
                    map.put(1, KEY_CODE_6);
                    map.put(0, KEY_CODE_8);
                    map.put(2, KEY_CODE_3);
                    map.put(3, KEY_CODE_1);
                    map.put(4, KEY_CODE_4);
                    map.put(9, KEY_CODE_10);
                    map.put(5, KEY_CODE_5);

                    layout = Utils.convertMapToArray(map);
                } else {
                    layout = layoutMode9;
                }
            }

            resources.getIdentifier(spaceKeyName, StringDecoder.decode(""), packageName);
            maxKeys = 11;
        }

        // Number of character keys. Once key reaches it, the rest of the current row is left
        // unfilled. Unknown modes leave it at 0.
        int keyCount = 0;// number of character keys of the mode
        switch (mode) {
            case 4:
                keyCount = keysMode4.length;
                break;
            case 5:
                keyCount = keysMode5.length;
                break;
            case 6:
                keyCount = keysMode6.length;
                break;
            case 7:
                keyCount = keysMode7.length;
                break;
            case 8:
                keyCount = keysMode8.length;
                break;
            case 9:
                keyCount = keysMode9.length;
                break;
        }

        // Background ids must be resolved before setKeyDrawable assigns any key background.
        loadResourceIds();
        int x = 0;
        int y = 0;

        // number of layout keys already placed in the fourth row
        int placedLayoutKeys = 0;
        // index walks keyBuffer across all rows, blanks included. key counts only character keys
        // and doubles as their code and image number.
        int index = 0;

        int key = 0;
        int groupId = 0;
        ViewGroup aKeyPad;
        // Rows 0 to 3. In mode 4 the loop stops before row 3, so mode 4 has three rows of four
        // cells.
        for (x = 0; x < rowCount && !(mode == 4 && x == 3); x++) {
            groupId = resources.getIdentifier(groupIds[x], Dlog.decode(""), packageName);
            aKeyPad = (LinearLayout) findViewById(groupId);
            for (y = 0; y < maxKeys; y++) {
                aKeyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams aKeyParam2 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // Margins are recomputed for every cell, because the first column, row 0 and row 3
                // each get different values.
                applyKeyMargins(aKeyParam, aKeyParam2, y, x);

                // Outside mode 4, row 3 gets function keys at columns 0 and 8. Column 0's key is
                // added and the same iteration still places a cell, while column 8's key ends the
                // row.
                if (x == 3 && (y == 0 || y == 8)) {
                    if (y == 0) {
                        if (mode == 6 || mode == 8)
                            keyName = altLabel ? keyNamePrefixes[spacePrefixIndex] + StringDecoder.decode("") :
                                    keyNamePrefixes[spacePrefixIndex] + Dlog.decode("");
                        else
                            keyName = keyNamePrefixes[spacePrefixIndex] + StringDecoder.decode("");

                        // Row 3 always uses entries 0 and 1 of defaultKeyLayout, even when
                        // customLayout or mode 9 chose another table for the bottom row.
                        keyView = new KeyButton(context, defaultKeyLayout[0][1]);

                        Rect r = setKeyDrawable(keyView, keyName, keyName + Dlog.decode(""));
                        keyView.setOnClickListener(this);
                        // Width is snapped to a whole-key step so the row lines up with the rows
                        // above. firstKeyWidth keeps the unsnapped scaled width for placeKey.
                        aKeyParam.width = snapWidth(Math.round(r.right * scale));
                        aKeyParam.height = Math.round(r.bottom * scale);

                        keyView.setLayoutParams(aKeyParam);
                        keyView.setFocusable(false);
                        if (mode == 6 || mode == 8)
                            keyView.setContentDescription(StringDecoder.decode(""));
                        else keyView.setContentDescription(Dlog.decode(""));
                        aKeyPad.addView(keyView);

                        if (silent) keyView.setSoundEffectsEnabled(false);

                        // Counted so that the bottom-row loop skips the layout entries already
                        // used here.
                        placedLayoutKeys++;
                        firstKeyWidth = Math.round((r.right - r.left) * scale);
                    }
                    // Because of this break, row 3 holds at most eight character or blank cells,
                    // at y = 0 to 7, between its two function keys.
                    if (y == 8) {
                        keyName = keyNamePrefixes[spacePrefixIndex] + defaultKeyLayout[1][0];
                        keyView = new KeyButton(
                                context, defaultKeyLayout[1][1]);

                        Rect r = setKeyDrawable(keyView, keyName, keyName + StringDecoder.decode(""));
                        keyView.setOnClickListener(this);
                        aKeyParam.width = snapWidth(Math.round(r.right * scale));
                        aKeyParam.height = Math.round(r.bottom * scale);

                        keyView.setLayoutParams(aKeyParam);
                        keyView.setFocusable(false);
                        if (accessibilityEnabled)
                            keyView.setContentDescription(Dlog.decode(""));
                        else
                            keyView.setContentDescription(StringDecoder.decode(""));
                        aKeyPad.addView(keyView);

                        if (silent) keyView.setSoundEffectsEnabled(false);
                        placedLayoutKeys++;
                        break;
                    }
                }
                // When the buffer runs out, this row ends and every later row ends immediately
                // too.
                if (index >= keyBuffer.length()) {
                    break;
                }
                char ch = keyBuffer.charAt(index++);

                // A blank gets code KEY_CODE_9 and the shared blank image. It is not passed to
                // placeKey, so it takes up layout space but never appears in keyViews.
                if (ch == ' ') {
                    int spaceCode = KEY_CODE_9;
                    keyView = new KeyButton(context, spaceCode);

                    if (mode == 4)
                        keyName = spaceKeyNameMode4;
                    else
                        keyName = spaceKeyName;
                    Rect r = setKeyDrawable(keyView, keyName, keyName);
                    // Blank keys get a touch listener but no click listener, so tapping one never
                    // reaches onClick.
                    keyView.setOnTouchListener(this);

                    aKeyParam2.width = snapWidth(Math.round(r.right * scale));
                    aKeyParam2.height = Math.round(r.bottom * scale);
                    keyView.setLayoutParams(aKeyParam2);
                    if (accessibilityEnabled)
                        keyView.setContentDescription(EMPTY_TEXT_A);
                    else
                        keyView.setContentDescription(EMPTY_TEXT_A);
                    aKeyPad.addView(keyView);
                } else {
                    // Stops the current row only. index keeps its place, so later rows may still
                    // show blanks.
                    if (keyCount <= key) {
                        break;
                    }
                    // The buffer holds stored values; TransKeyCipher.DEC_WORD gives the character
                    // that chooses the image name and description.
                    char actCh = (char) TransKeyCipher.DEC_WORD(ch);
                    // Image numbers work as follows. Letters use their offset from 'a' or 'A', so
                    // 'c' gives the lower prefix plus 2. Digits use the key index. Other
                    // characters use the digit prefix for indices 10 to 20, otherwise the symbol
                    // prefix with 11 subtracted from indices 21 and up, so index 23 gives the
                    // symbol prefix plus 12. Whitespace keeps the previous keyName.
                    if (Character.isLowerCase(actCh)) {
                        keyName = keyNamePrefixes[lowerPrefixIndex]
                                + (actCh - 'a');

                    } else if (Character.isUpperCase(actCh)) {
                        keyName = keyNamePrefixes[upperPrefixIndex]
                                + (actCh - 'A');

                    } else if (Character.isDigit(actCh)) {
                        if (mode == 4)
                            keyName = keyNamePrefixes[digit4PrefixIndex]
                                    + key;

                        else
                            keyName = keyNamePrefixes[digitPrefixIndex] + key;

                    } else if (!Character.isSpace(actCh)) {
                        if (key >= 10 && key < 21) {
                            keyName = keyNamePrefixes[digitPrefixIndex] + key;
                        } else keyName = keyNamePrefixes[symbolPrefixIndex] + (key >= 21 ? key - 11 : key);
                    }

                    // The code is the running key index, which is always 0 or more and so distinct
                    // from the function codes.
                    keyView = new KeyButton(context, key);
                    if (accessibilityEnabled)
                        keyView.setContentDescription(getKeyDescription(String.valueOf(actCh)));
                    else
                        keyView.setContentDescription(Dlog.decode(""));

                    // isSpecialChar is true only in mode 9. Such characters get no listeners here
                    // and are drawn with the blank image.
                    if (!isSpecialChar(actCh)) {
                        keyView.setClickable(true);
                        keyView.setOnTouchListener(this);
                        keyView.setOnClickListener(this);
                    } else {
                        // the character is hidden behind a blank key
                        keyName = spaceKeyName;
                        // The row is judged from the key index before the code is replaced by
                        // KEY_CODE_9. After that, touch handling treats this key as a blank.
                        if (keyView.keyCode <= 8) {
                            charCountByRow[0]++;
                        } else if (keyView.keyCode <= 18) {
                            charCountByRow[1]++;
                        } else if (keyView.keyCode <= 27) {
                            charCountByRow[2]++;
                        } else if (keyView.keyCode <= 31) {
                            charCountByRow[3]++;
                        }
                        keyView.keyCode = KEY_CODE_9;
                    }

                    Rect r = setKeyDrawable(keyView, keyName, keyName + StringDecoder.decode(""));

                    // Unlike function and blank keys, character key widths are not snapped.
                    aKeyParam2.width = Math.round(r.right * scale);
                    aKeyParam2.height = Math.round(r.bottom * scale);

                    keyView.setLayoutParams(aKeyParam2);
                    keyView.setFocusable(false);
                    aKeyPad.addView(keyView);
                    ++key;
                    // placeKey receives the character value, not the key index, as its keyViews
                    // key and as the code given to initKey.
                    placeKey(keyView, actCh, keyName, x, y);
                    if (silent) {
                        keyView.setSoundEffectsEnabled(false);
                    }
                }
            }
        }

        // bottom row of function keys
        {
            // Container 4 holds the function row under the grid.
            groupId = resources.getIdentifier(groupIds[4], Dlog.decode(""), packageName);
            aKeyPad = (LinearLayout) findViewById(groupId);

            int aKeyPadCnt = 0;
            // Starts after the entries row 3 already used. With the default table that is 2, so
            // indices 2 to 6 are visited, index 5 (KEY_CODE_10) is stepped over, and four keys
            // result: codes -1, -2, -4 and -5.
            for (int idx = placedLayoutKeys; idx < layout.length; idx++) {
                // An entry with KEY_CODE_10 is replaced by the one after it, which the loop's own
                // increment then passes over.
                if (layout[idx][1] == KEY_CODE_10)
                    idx++;

                aKeyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                aKeyParam.bottomMargin = aKeyParam.topMargin = rowMargin;
                // The first key in the row gets the side margin; every later key gets the gap for
                // the mode.
                if (aKeyPadCnt == 0) {
                    aKeyPadCnt++;
                    aKeyParam.leftMargin = sideMargin;
                    aKeyParam.rightMargin = 0;
                } else {
                    if (mode == 4)
                        aKeyParam.leftMargin = keyGapAlt;
                    else
                        aKeyParam.leftMargin = keyGapEnd;
                    aKeyParam.rightMargin = 0;
                    aKeyPadCnt++;
                }

                // Mode 4 takes function images from its own prefix; other modes share the prefix
                // used for the row-3 function keys.
                if (mode == 4)
                    keyName = keyNamePrefixes[functionPrefixIndex]
                            + layout[idx][0];
                else
                    keyName = keyNamePrefixes[spacePrefixIndex]
                            + layout[idx][0];
                keyView = new KeyButton(
                        context, layout[idx][1]);
                String variantName;
                // For this fixed set of names, labelVariant 1 to 14 selects a suffixed image name.
                // Any other value, or any other name, keeps the plain name.
                if (keyName.equals(StringDecoder.decode("")) ||
                        keyName.equals(Dlog.decode("")) ||
                        keyName.equals(StringDecoder.decode("")) ||
                        keyName.equals(Dlog.decode("")) ||
                        keyName.equals(StringDecoder.decode("")) ||
                        keyName.equals(Dlog.decode("")) ||
                        keyName.equals(StringDecoder.decode("")) ||
                        keyName.equals(Dlog.decode("")) ||
                        keyName.equals(StringDecoder.decode("")) ||
                        keyName.equals(Dlog.decode(""))) {
                    switch (labelVariant) {
                        case 1:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 2:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 3:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 4:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 5:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 6:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 7:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 8:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 9:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 10:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 11:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 12:
                            variantName = keyName + Dlog.decode("");
                            break;
                        case 13:
                            variantName = keyName + StringDecoder.decode("");
                            break;
                        case 14:
                            variantName = keyName + Dlog.decode("");
                            break;
                        default:
                            variantName = keyName;
                            break;
                    }
                } else {
                    variantName = keyName;
                }

                // use the label variant only if such an image exists
                if (resources.getIdentifier(variantName, StringDecoder.decode(""), packageName) != 0) {
                    keyName = variantName;
                }

                // Function codes are negative, so setKeyDrawable gives these keys a pressed and
                // unpressed state list as their background.
                Rect r = setKeyDrawable(keyView, keyName, keyName + Dlog.decode(""));
                keyView.setOnClickListener(this);

                // The last table entry also gets a right margin, balancing the side margin on the
                // left.
                if (idx == layout.length - 1) { //Row end margin.
                    aKeyParam.rightMargin = sideMargin;
                }

                aKeyParam.width = snapWidth(Math.round(r.right * scale));
                aKeyParam.height = Math.round(r.bottom * scale);
                keyView.setLayoutParams(aKeyParam);
                keyView.setFocusable(false);

                // Spoken descriptions are chosen by function code.
                if (keyView.keyCode == KEY_CODE_1) {
                    keyView.setContentDescription(StringDecoder.decode(""));
                } else if (keyView.keyCode == KEY_CODE_2) {
                    keyView.setContentDescription(Dlog.decode(""));
                } else if (keyView.keyCode == KEY_CODE_3) {
                    keyView.setContentDescription(StringDecoder.decode(""));
                } else if (keyView.keyCode == KEY_CODE_5) {
                    keyView.setContentDescription(Dlog.decode(""));
                } else if (keyView.keyCode == KEY_CODE_10) {
                    keyView.setContentDescription(StringDecoder.decode(""));
                } else if (keyView.keyCode == KEY_CODE_8) {
                    keyView.setContentDescription(Dlog.decode(""));
                }
                // The KEY_CODE_4 key is described only when accessibility is on. Without
                // accessibility, every code not listed above gets one shared generic description
                // instead.
                if (accessibilityEnabled) {
                    if (keyView.keyCode == KEY_CODE_4) {
                        keyView.setContentDescription(StringDecoder.decode(""));
                    }
                } else {
                    if (keyView.keyCode != KEY_CODE_1
                            && keyView.keyCode != KEY_CODE_2
                            && keyView.keyCode != KEY_CODE_3
                            && keyView.keyCode != KEY_CODE_5
                            && keyView.keyCode != KEY_CODE_10
                            && keyView.keyCode != KEY_CODE_8)
                        keyView.setContentDescription(StringDecoder.decode(""));
                }
                aKeyPad.addView(keyView);
                // Only the KEY_CODE_8 key accepts long clicks.
                if (layout[idx][1] == KEY_CODE_8) {
                    keyView.setLongClickable(true);
                }

                if (silent)
                    keyView.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * ratio of the layout width to the 480 (landscape) or 800 (portrait) reference width
     *
     * @return float
     */
    public float getKeypadRatio() {
        // Set once in computeLayout. For example, a portrait layout width of 720 gives 720 / 800 =
        // 0.9.
        return keypadRatio;
    }

    /**
     * copy spaces from a passed in buffer
     *
     * @param from StringBuffer
     * @param to   StringBuffer
     */
    private void copySpaces(StringBuffer from, StringBuffer to) {
        // Works because each blank is inserted at its own index in ascending order, and earlier
        // inserts shift later text into place: from "a b", to "ab" becomes "a b". to must hold the
        // same non-blank characters in the same order as from.
        int len = from.length();
        char ch;
        for (int i = 0; i < len; i++) {
            ch = from.charAt(i);
            if (ch == ' ') {
                to.insert(i, ' ');
            }
        }
    }

    /**
     * @param m          keyboard mode
     * @param c          number of blank keys
     * @param spaces     blank key positions to copy, or null for random ones
     * @param extraF     int
     * @param altLayout  boolean
     * @param silent2    disables sound effects
     * @param touchMode2 int
     */
    private void initKeypad(int m, int c, StringBuffer spaces, int extraF, boolean altLayout, boolean silent2, int touchMode2) {
        // The fields come first, because blank placement, computeLayout and buildKeypad read mode,
        // targetLength, touchMode and silent. An unknown mode leaves keyBuffer empty.
        mode = m;
        targetLength = c;
        keyBuffer = new StringBuffer(50);
        extraFlag = extraF;
        useAltLayout = altLayout;
        silent = silent2;
        touchMode = touchMode2;
        switch (m) {
            case 4:
                for (int i = 0; i < keysMode4.length; i++) {
                    keyBuffer.append((char) keysMode4[i]);
                }
                break;
            case 5:
                for (int i = 0; i < keysMode5.length; i++) {
                    keyBuffer.append((char) keysMode5[i]);
                }
                break;
            case 6:
                for (int i = 0; i < keysMode6.length; i++) {
                    keyBuffer.append((char) keysMode6[i]);
                }
                break;
            case 7:
                for (int i = 0; i < keysMode7.length; i++) {
                    keyBuffer.append((char) keysMode7[i]);
                }
                break;
            case 8:
                for (int i = 0; i < keysMode8.length; i++) {
                    keyBuffer.append((char) keysMode8[i]);
                }
                break;
            case 9:
                for (int i = 0; i < keysMode9.length; i++) {
                    keyBuffer.append((char) keysMode9[i]);
                }
                break;
        }
        // The context, resources and package name must exist before any getIdentifier lookup
        // below.
        context = getContext();
        resources = getResources();
        packageName = context.getPackageName();
        // A given buffer reproduces the blank positions of an earlier keypad, so both keypads show
        // their keys in the same places.
        if (spaces == null) {
            insertRandomSpaces();
        } else {
            copySpaces(spaces, keyBuffer);
        }
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The layout is inflated and added before buildKeypad, because findViewById searches it
        // for the row containers.
        int id = resources.getIdentifier(Dlog.decode(""), StringDecoder.decode(""), packageName);
        inflater = (LayoutInflater) context
                .getSystemService(Dlog.decode(""));
        inflatedView = inflater.inflate(id, null);

        this.addView(inflatedView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The scale and gaps must be known before buildKeypad sizes any key.
        computeLayout();

        buildKeypad();
        // The whole layout also listens for touches, and onTouch returns false for all of them.
        setOnTouchListener(this);
    }

    /**
     * Copies blank positions from spaces when it is not null. Offsets, margins and accessibility
     * options keep their defaults.
     */
    public KeypadViewDialog(Context c, int m, int charCount, StringBuffer spaces, int extraF, boolean altLayout, int maxWidth, boolean silent, int touchMode2, boolean customLayout) {
        super(c);
        this.maxWidth = maxWidth;
        this.customLayout = customLayout;
        initKeypad(m, charCount, spaces, extraF, altLayout, silent, touchMode2);
    }

    /**
     * looks up the key background drawables
     */
    private void loadResourceIds() {
        // Must run before any key is created, because setKeyBackground and setPressedBackground
        // read these ids.
        keyBgId = resources.getIdentifier(Dlog.decode(""),
                StringDecoder.decode(""), packageName);
        keyBgIdAlt = resources.getIdentifier(Dlog.decode(""),
                StringDecoder.decode(""), packageName);
        keyBgPressedId = resources.getIdentifier(Dlog.decode(""),
                StringDecoder.decode(""), packageName);
        mode4BgId = resources.getIdentifier(Dlog.decode(""),
                StringDecoder.decode(""), packageName);
        mode4BgPressedId = resources.getIdentifier(Dlog.decode(""),
                StringDecoder.decode(""), packageName);
    }

    public int getMode() {
        return mode;
    }

    /**
     * The original bitmap can be recycled because roundCorners draws into a new bitmap, which the
     * returned drawable wraps. The corner radius is 12 pixels.
     */
    public static Drawable loadRoundedDrawable(Resources res, int resId) {
        Bitmap original = BitmapFactory.decodeResource(res, resId);
        Bitmap rounded = roundCorners(original, 12.0F);
        BitmapDrawable drawable = new BitmapDrawable(res, rounded);
        original.recycle();
        return drawable;
    }

    /**
     * Used when touchMode is 1: the background swaps itself on press through a state list, so no
     * manual highlighting is needed. Negative codes are left untouched.
     */
    private void setPressedBackground(KeyButton key) {
        if (key == null) {
            return;
        }

        int code = key.keyCode;
        if (code >= 0) {
            if (mode == 4) {
                Drawable drawNormal = resources.getDrawable(mode4BgId);
                Drawable drawSelected = resources.getDrawable(mode4BgPressedId);
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{-android.R.attr.state_pressed}, drawNormal);
                states.addState(new int[]{android.R.attr.state_pressed}, drawSelected);
                key.setBackgroundDrawable(states);
                return;
            }
            // The alt background goes to every mode 9 key and, in other modes, to key indices 10
            // and up, matching setKeyBackground.
            int normalId = (mode == 9 || code >= 10) ? keyBgIdAlt : keyBgId;
            Drawable drawNormal = resources.getDrawable(normalId);
            Drawable drawSelected = resources.getDrawable(keyBgPressedId);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_pressed}, drawNormal);
            states.addState(new int[]{android.R.attr.state_pressed}, drawSelected);
            key.setBackgroundDrawable(states);
        }
    }

    /**
     * set the drawables for the key and return the bounds where the
     * drawable will be drawn
     *
     * @param key         KeyButton
     * @param imageName   String
     * @param pressedName name of the pressed-state drawable
     * @return Rect
     */
    private Rect setKeyDrawable(KeyButton key, String imageName, String pressedName) {
        // The blank image is also used as its own pressed image, so blanks look the same when
        // pressed.
        if (imageName.equals(spaceKeyName)) {
            pressedName = imageName;
        }
        try {
            int imageId = resources.getIdentifier(imageName, Dlog.decode(""), packageName);
            Drawable drawable = resources.getDrawable(imageId);
            if (drawable == null) {
                return null;
            }
            // Character keys show the image as foreground over a key background. Function keys and
            // blanks use the image itself as a state-list background.
            if (key.keyCode >= 0 && !imageName.equals(spaceKeyName)) {
                if (touchMode == 1) {
                    setPressedBackground(key);
                } else {
                    setKeyBackground(key, false);
                }
                key.setImageDrawable(drawable);
            } else {
                StateListDrawable states = new StateListDrawable();
                int pressedId = resources.getIdentifier(pressedName, StringDecoder.decode(""), packageName);
                Drawable pressedDrawable = resources.getDrawable(pressedId);
                states.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                // With pressFeedback set, code -2 gets no pressed state. A null pressed drawable
                // is also skipped.
                if ((!pressFeedback || key.keyCode != -2) && pressedDrawable != null) {
                    states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                key.setBackgroundDrawable(states);
            }

            return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        } catch (Exception e) {
            TransKeyLog.error(EMPTY_TEXT_B, Dlog.decode("") + e.toString());
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * The only constructor taking altLabel and the full set of options; blanks are always random
     * here.
     */
    public KeypadViewDialog(Context c, int m, int charCount, int extraF, boolean altLayout,
                            int extraBottomMargin, int verticalGap, int offsetY, boolean feedback,
                            int maxWidth, boolean silent, int touchMode2, boolean evAccessibility,
                            boolean vibrate, boolean altLabel, int vid, boolean customLayout) {
        super(c);
        this.extraBottomMargin = extraBottomMargin;
        this.pressFeedback = feedback;
        this.verticalGap = verticalGap;
        this.offsetY = offsetY;
        this.accessibilityEnabled = evAccessibility;
        this.hapticEnabled = vibrate;
        this.labelVariant = vid;
        this.altLabel = altLabel;
        this.maxWidth = maxWidth;
        this.customLayout = customLayout;
        initKeypad(m, charCount, null, extraF, altLayout, silent, touchMode2);
    }

    /**
     * Manual background switch, used by touch interception and onClick when touchMode is not 1.
     * Function keys keep their state-list backgrounds.
     */
    private void setKeyBackground(KeyButton key, boolean press) {
        if (key == null)
            return;

        int code = key.keyCode;
        if (code >= 0) {
            if (press) {
                if (mode == 4) {
                    key.setBackgroundResource(mode4BgPressedId);
                } else {
                    key.setBackgroundResource(keyBgPressedId);
                }
            } else {
                if (mode == 4) {
                    key.setBackgroundResource(mode4BgId);
                } else if (mode == 9 || code >= 10)
                    key.setBackgroundResource(keyBgIdAlt);
                else
                    key.setBackgroundResource(keyBgId);
            }
        }
    }

    /**
     * snaps a width to the nearest width of a whole number of keys
     */
    private int snapWidth(int w) {
        // Example: with step widths 60, 126, 192, a width of 130 gives 126 (4 away, against 62),
        // and a width of 50 gives 60. Without widthSteps the width is returned unchanged.
        if (widthSteps == null)
            return w;

        int curVal;
        int nextVal;
        // Compares against steps 1 to size - 1. A width beyond the last of these is returned
        // unchanged.
        for (int i = 1; i < widthSteps.size(); i++) // no '0' key used
        {
            if (widthSteps.get(i) == null) continue;

            if (widthSteps.get(i) >= w) {
                if (i == 1)
                    return widthSteps.get(i);

                curVal = widthSteps.get(i) - w;
                nextVal = w - widthSteps.get(i - 1);
                // Ties go to the smaller step, because curVal must be strictly less than nextVal.
                if (curVal < nextVal) {
                    return widthSteps.get(i);

                } else {
                    return widthSteps.get(i - 1);
                }
            }
        }
        return w;
    }

    /**
     * procedure to round the corners
     *
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {

        // Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN, so only pixels
        // inside the rectangle survive and the corners stay transparent. The paint color matters
        // only for its full alpha.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap corners = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(corners);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int c = 0xff424242;
        paint.setColor(c);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return corners;
    }

    public void setKeypadActionListener(IKeypadActionListener keypadActionListener) {
        this.keypadActionListener = keypadActionListener;
    }

    /**
     * returns the bounds of a drawable resource
     *
     * @param imageName String
     * @return Rect
     */
    public Rect getResourceRect(String imageName) {
        // Used by placeKey for the first key's size. A missing image throws inside getDrawable and
        // yields an empty rect.
        int imageId = resources.getIdentifier(imageName, StringDecoder.decode(""), getContext().getPackageName());
        try {
            Drawable drawable = resources.getDrawable(imageId);
            if (drawable == null) {
                return null;
            }
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = drawable.getIntrinsicWidth();
            rect.top = 0;
            rect.bottom = drawable.getIntrinsicHeight();
            return rect;
        } catch (Exception e) {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Bounds are inclusive, so a point on an edge shared by two keys matches whichever one the
     * HashMap yields first. Returns null outside every recorded key.
     */
    public KeyButton findKeyAt(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keyViews.entrySet()) {
            KeyButton key = (KeyButton) entry.getValue();
            if (x >= key.left && x <= key.right && y >= key.top
                    && y <= key.bottom) {
                return key;
            }
        }
        return null;
    }

    public KeypadViewDialog(Context c, int m, int charCount, StringBuffer spaces, int extraF,
                            boolean altLayout, int extraBottomMargin, int verticalGap,
                            boolean feedback, int maxWidth, boolean silent, int touchMode2,
                            boolean customLayout) {
        super(c);
        this.extraBottomMargin = extraBottomMargin;
        this.pressFeedback = feedback;
        this.verticalGap = verticalGap;
        this.maxWidth = maxWidth;
        this.customLayout = customLayout;
        initKeypad(m, charCount, spaces, extraF, altLayout, silent, touchMode2);
    }

    /**
     * finds and returns the key with code -4 in the bottom row
     *
     * @return KeyButton
     */
    protected KeyButton findSpecialKey() {
        // Every child of the bottom container is a KeyButton added by buildKeypad, so the cast
        // holds for keypads built here. Returns the first key with code -4, or null.
        int groupId = resources.getIdentifier(groupIds[4], StringDecoder.decode(""), packageName);
        ViewGroup keypadRow = (LinearLayout) findViewById(groupId);
        int count = keypadRow.getChildCount();
        KeyButton key;
        for (int i = 0; i < count; i++) {
            key = (KeyButton) keypadRow.getChildAt(i);
            if (key.keyCode == -4) {
                return key;
            }
        }
        return null;
    }

    /**
     * returns the scaling factor for the individual keys
     *
     * @return float
     */
    public float getScale() {
        return scale;
    }

    /**
     * flag indicating if keypad creation was successful
     *
     * @return boolean
     */
    public boolean isKeypadValid() {
        return keypadValid;
    }

    /**
     * in mode 9, checks whether the character is one of the dummy characters
     *
     * @return boolean
     */
    private Boolean isSpecialChar(char tempChar) {
        // Always false outside mode 9 or when no dummy string is set.
        if (specialChars == null) {
            return false;
        }

        if (mode == 9) {
            if (specialChars.contains(Character.toString(tempChar))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps a single character to its spoken description. A character that matches none of the
     * cases is returned as it is.
     */
    private String getKeyDescription(String key) {
        if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        } else if (key.equals(Dlog.decode(""))) {
            return StringDecoder.decode("");
        }
        return key;
    }

    /**
     * initializes the metrics used by the keypad
     *
     * @return int the layout width
     */
    protected int computeLayout() {
        // Example: with maxWidth 720, scaleFactor 2, key image width 60 and mode 5, edge is 20 and
        // the usable width is 720 - 40 - 8 = 672. The scale is then 672 / (660 + 40) = 0.96, the
        // gap is round(3.84) = 4 and the key width is round(57.6) = 58.
        layoutCalculator = new KeypadMetrics();

        layoutCalculator.init(context);
        layoutCalculator.compute();

        screenFlag = layoutCalculator.getScreenFlag();
        layoutWidth = layoutCalculator.getLayoutWidth();
        defaultScale = layoutCalculator.getDefaultScale();
        scaleFactor = layoutCalculator.getScaleFactor();

        if (layoutCalculator.isLandscape()) {
            keypadRatio = (float) layoutWidth / 480f;
        } else {
            keypadRatio = (float) layoutWidth / 800f;
        }

        int maxKeys;
        if (mode == 4)
            maxKeys = 4;
        else
            maxKeys = 11;

        final float unitBase = 4f;

        keyGap = (int) (scaleFactor * unitBase / 1.5f);
        sideMargin = 4;

        // Clamps the width so the keypad never exceeds the measured layout.
        if (maxWidth == 0 || maxWidth > layoutWidth)
            maxWidth = layoutWidth;

        // The scale equation below uses a base gap of 4 image pixels between keys.
        keyGap = 4;

        // One digit key image is the width unit for all scaling.
        int keyId = mode == 4 ? resources.getIdentifier(keyNamePrefixes[digit4PrefixIndex]
                        + Dlog.decode(""), StringDecoder.decode(""),
                packageName)
                : resources.getIdentifier(keyNamePrefixes[digitPrefixIndex]
                        + Dlog.decode(""), StringDecoder.decode(""),
                packageName);
        Drawable drawable = resources.getDrawable(keyId);
        int keyUnitWidth = drawable.getIntrinsicWidth();

        // The edge is scaled by scaleFactor, while the side margin stays a fixed 4 on each side.
        float edge = scaleFactor * 10.0f;
        float litWidth = maxWidth - edge * 2.0f - sideMargin * 2;
        int gapCount = maxKeys - 1;

        scale = litWidth / (keyUnitWidth * maxKeys + keyGap * gapCount);

        int scaledGap = Math.round(unitBase * scale);
        keyGap = scaledGap;
        rowMargin = scaledGap;
        keyGapEnd = scaledGap;
        keyGapAlt = scaledGap;

        // scaled default key width
        int scaledKeyWidth = Math.round(keyUnitWidth * scale);

        // widthSteps maps n to the width of n keys plus n - 1 gaps. With key width 58 and gap 4
        // that is 58, 120, 182 and so on.
        widthSteps = new HashMap<>();
        for (int i = 0; i < maxKeys; i++) {
            widthSteps.put(i + 1,
                    Math.round(scaledKeyWidth * (i + 1) + keyGap * i));
        }

        // With the example numbers, this gives 58 × 11 + 40 + 8 = 686.
        totalWidth = scaledKeyWidth * maxKeys + keyGap * gapCount + sideMargin * 2;

        return layoutWidth;
    }

    /**
     * get the full width of the keypad at the scaling factor being used
     *
     * @return float
     */
    public float getTotalWidth() {
        return totalWidth;
    }

    /**
     * place the key in its grid location
     *
     * @param keyView
     * @param code
     * @param keyName
     * @param x       row
     * @param y       column
     */
    public void placeKey(KeyButton keyView, int code, String keyName, int x,
                         int y) {

        // The first character key placed sets the key size for all later keys, so the hit
        // rectangles assume every character key has the same image size.
        if (keyWidth == 0 || keyHeight == 0) {
            Rect r = getResourceRect(keyName);

            keyWidth = r.right - r.left;
            keyHeight = r.bottom - r.top;
            keyWidth = Math.round(keyWidth * scale);
            keyHeight = Math.round(keyHeight * scale);

        }

        // the fourth row starts with a function key: skip one column, or two when it is wide
        if (x == 3) {
            // Row 3 begins with a function key. Its width decides whether cell 0 is placed one or
            // two key columns in, so hit rectangles match the drawn keys.
            if (firstKeyWidth > (keyWidth * 1.5f)) {
                y += 2;
            } else {
                y += 1;
            }
        }
        // Example: sideMargin 4, keyWidth 58, gap 4 and column 2 give 4 + 116 + 8 = 128. The y
        // offset for row 1 with key height 70, rowMargin 4 and verticalGap 0 is 4 + 70 + 4 = 78,
        // plus the field offsetY.
        int offsetX = sideMargin + (keyWidth * y) + ((mode == 4 ? keyGapAlt : keyGap) * y);
        int offsetY = topPadding + rowMargin + (keyHeight * x) + (rowMargin * x) + (verticalGap * (x + 1));
        if (x > 3)
            offsetY += extraBottomMargin;

        keyView.initKey(code, offsetX, offsetY + this.offsetY, keyWidth, keyHeight, x, y,
                keyName);

        // A repeated character replaces the earlier entry, leaving only the later key
        // hit-testable.
        keyViews.put(new Integer(code), keyView);

    }

    /**
     * @param key
     */
    @Override
    public void onClick(View key) {
        // Resets the highlight state so the next touch starts clean. Without a listener, clicks
        // are ignored.
        if (keypadActionListener != null) {
            if (key instanceof KeyButton) {
                KeyButton aKeyButton = (KeyButton) key;
                setKeyBackground(aKeyButton, false);
                pressedKey = null;
                highlightCode = 0;
                activeCode = 0;
                keypadActionListener.onKey(aKeyButton);
            }
        }
    }

    /**
     * tracks the key under the finger and sends the key on release
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always passes the super result on, so children still receive events. This method only
        // watches the stream to move the highlight and to report slides.
        TransKeyLog.info(EMPTY_TEXT_B, Dlog.decode("") + event);
        KeyButton key;
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(event);
        }

        touchX = (int) event.getX();
        touchY = (int) event.getY();

        key = findKeyAt(touchX, touchY);

        switch (event.getAction()) {
            // ACTION_DOWN has no break, so the key under the finger is highlighted at once by the
            // move handling below.
            case MotionEvent.ACTION_DOWN:
                downKey = key;
                downKeyMoved = false;
            case MotionEvent.ACTION_MOVE:
                if (downKey != key) {
                    downKeyMoved = true;
                }
                // Over a blank or hidden key, the previous highlight is cleared, but pressedKey is
                // kept.
                if (key != null && key.keyCode == -9) {
                    setKeyBackground(pressedKey, false);
                    return false;

                } else if (key != null) {
                    // The background changes only when the touchCode under the finger differs from
                    // the current highlight, which avoids redrawing on every move.
                    int code = key.touchCode;
                    activeCode = code;
                    if (highlightCode != code) {
                        highlightCode = code;
                        setKeyBackground(pressedKey, false);
                        setKeyBackground(key, true);
                        pressedKey = key;
                    }
                } else {
                    highlightCode = 0;
                    activeCode = 0;
                    setKeyBackground(pressedKey, false);
                    pressedKey = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift on the key pressed down, with no slide, returns false, so that key's own
                // click reaches onClick. After a slide, the key under the lifting point is
                // reported directly.
                if (!(key == downKey && (downKeyMoved == false))) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    key = findKeyAt(touchX, touchY);
                    if (key != null) {
                        // Unlike onClick, this path calls the listener without checking for null,
                        // so it must be set before the first slide-and-release.
                        keypadActionListener.onKey(key);
                        setKeyBackground(key, false);
                        pressedKey = null;

                    } else {
                        setKeyBackground(pressedKey, false);
                        pressedKey = null;
                    }

                    highlightCode = 0;
                    activeCode = 0;
                    return super.onInterceptTouchEvent(event);
                } else {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouch(View key, MotionEvent event) {
        // Returning false lets each key's own pressed state and click listener handle the event.
        return false;
    }
}
