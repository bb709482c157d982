/*
 * Mutable pair of result and detail codes, filled by AppletManager before each listener call, plus
 * a lookup that checks a numeric string against those current codes.
 */
package applet;

import app.crash.DebugLog;

import java.lang.reflect.Field;

public class UsimResultCode {
    private int resultCode = 0;
    private int detailCode = 0;

    /**
     * Reflection scans the two declared int fields: with codes (1, 7000), "7000" returns 7000 and
     * "1234" returns 7999.
     */
    public int findCode(String str) {
        for(Field field : getClass().getDeclaredFields()) {
            try {
                int code = Integer.parseInt(str);
                if (field.getInt(this) == code) {
                    return code;
                }
            } catch (IllegalAccessException e) {
                DebugLog.logDebug("[IntegratedUsimResultCode] " + e.getMessage());
            }
        }
        return 7999;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getDetailCode() {
        return this.detailCode;
    }

    protected void setCodes(int resultCode, int detailCode) {
        this.resultCode = resultCode;
        this.detailCode = detailCode;
    }
}
