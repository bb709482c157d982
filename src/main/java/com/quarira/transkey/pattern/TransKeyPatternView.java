package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.KeypadConfig;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyLog;

public class TransKeyPatternView extends PatternView { 

    private final String tag = this.getClass().getSimpleName();
    private final int threshold = 5;
    private int cellCount = 0;
    private View view;
    public KeypadConfig viewData;
    public TransKeyCipher cipher;

    public TransKeyCipher getTransKeyCipher() {
		return cipher;
	}

    public KeypadConfig getTransKeyViewData() {
		return viewData;
	}

	public void setTransKeyViewData(KeypadConfig viewData) {
		this.viewData = viewData;
	}

	public TransKeyPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransKeyPatternView(Context context) {
        this(context, null);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        view = this;
    }

    private void recordCell(PatternCell cell, Boolean isDummy) {
        if ((isDummy == true) && (viewData.useRandomData != true)) {
            return;
        }

        if (!((cell.index >= 0) || (cell.index == -4))) {
        } else {

            byte[] buf = new byte[16];

            if (isDummy == true) {
                buf[0] = (byte) 0xff;
                buf[1] = (byte) 0xff;
            } else {
                buf[0] = (byte) 11;
                buf[1] = (byte) (cell.index + 1);
            }
            if(viewData.useRandomData) {
                SecureRandomUtil secureRandom = SecureRandomUtil.getInstance();
                byte[] rand = new byte[16 - 2];
                secureRandom.fillRandomBytes(rand);
                System.arraycopy(rand, 0, buf, 2, rand.length);
            }
            try {
                byte[] dummy = cipher.encryptData(buf, 16);

                if (cellCount > 0) {
                    byte[] cipherDataTemp = new byte[(cellCount + 1) * 16];
                    System.arraycopy(viewData.cipherData, 0, cipherDataTemp, 0, viewData.cipherData.length);
                    System.arraycopy(dummy, 0, cipherDataTemp, viewData.cipherData.length, dummy.length);
                    viewData.cipherData = cipherDataTemp;
                } else {
                    viewData.cipherData = dummy;
                }

                if (isDummy == true) {
                } else {
                    viewData.dataLength++;
                }

                cellCount++;
            } catch (Exception e) {
                TransKeyLog.debug(tag, e.getStackTrace().toString());
            }

        }
    }

    /**
     * Set whether the pattern input with this {@link com.quarira.transkey.pattern.zhanghai.PatternView} should show a talkback or not.
     *
     * @param showTalkback Shows talkback if true.
     */
    public void setTalkBack(boolean showTalkback) {
    	talkBackEnabled = showTalkback;
    }

    /**
     * Set the default color for the pattern paths.
     *
     * @param color            The color for the lines.
     * @param selectLineColor The color for the selected pattern lines.
     */
    public void setPatternColor(int color, int selectLineColor) {
    	patternColor = color;
    	selectedPatternColor = selectLineColor;
    }

    /**
     * Set the default color for the pattern lines.
     *
     * @param color The color for the lines.
     */
    public void setLineColor(int color) {
    	lineColor= color;
    	pathColor= color;
    }

    public void setTransKeyCipher(TransKeyCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public void addCellToPattern(PatternCell newCell) {

        // randomly record an encrypted dummy block before the real cell
        if (SecureRandomUtil.getInstance().nextRandomInt(10) < threshold ) {
            recordCell(newCell, true);
        }

        recordCell(newCell, false);
    	super.addCellToPattern(newCell);
    }

    @Override
    public void handleActionUp() {
    	super.handleActionUp();

        viewData.reset(); // initialize TransKeyViewData

    	cellCount = 0;
    }
    
    /**
     * Set whether the pattern should be in stealth mode.
     *
     * @param inStealthMode Whether in stealth mode.
     */
    @Override
    public void setInStealthMode(boolean inStealthMode) {
    	super.setInStealthMode(inStealthMode);
    }
      
}
