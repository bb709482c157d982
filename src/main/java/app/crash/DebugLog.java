package app.crash;

import app.AppConfig;
import app.base64.Base64Encoder;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public abstract class DebugLog {
    public static boolean debug = false;
    private static boolean enabled = true;
    private static Context context = null;

    public DebugLog() {
    }

    public static char toHexDigit(int a_iValue, int a_iRadix) {
        char c2 = '\u0000';
        if (a_iValue < a_iRadix && a_iValue >= 0) {
            if (a_iRadix >= 2 && a_iRadix <= 36) {
                a_iRadix = 48 + a_iValue;
                char c1 = c2;
                if (a_iValue < 10) {
                    c1 = (char)a_iRadix;
                } else {
                    c1 = (char)(a_iRadix + 87 - 48);
                }

                return c1;
            }

            return c2;
        }

        return c2;
    }

    private static String timestamp() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; // Note: zero based!
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return String.format("%d-%d-%d %d:%d:%d", year, month, day, hour, minute, second);
    }

    public static boolean isUnprintable(char a_cChar) {
        boolean b = true;
        if (a_cChar > 159) {
            b = false;
        } else if (a_cChar > 31 && a_cChar < 127) {
            b = false;
        }

        return b;
    }

    public static void logBytes(String a_sTitle, byte[] a_bytData) {
        if (a_bytData != null) {
            Log.v("samplecorp", "> [" + a_sTitle + "] " + a_bytData.length + "\uBC14\uC774\uD2B8");
            hexDump(a_bytData);
        }
    }

    public static void hexDump(byte[] a_bytData) {
        int iLength = a_bytData.length;
        int iRows = iLength / 16;
        Log.v("samplecorp", "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
        Log.v("samplecorp", "> ===============================================    ================");

        if (debug) {
            String str = "" + timestamp();
            str += (" > 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef\n"
                    + "> ===============================================    ================");

            try (FileWriter fWrite = new FileWriter(debugLogFile(), true);
                 BufferedWriter bfWrite = new BufferedWriter(fWrite)) {
                bfWrite.write(str);
                bfWrite.newLine();
            } catch (IOException e) {
                logDebug("Exception" + " : " + e.getMessage());
            }
        }

        int iMaxChars = 83;
        for (int i = 0; i <= iRows; i++) {
            StringBuilder sbTempLine = new StringBuilder(iMaxChars);
            int iOffset = i * 16;
            int iMaxColumns = 16;
            int iThisRowUpperLimit = Math.min(16, iLength - iOffset);

            for (int j = 0; j < iThisRowUpperLimit; ++j) {
                char iHexChar = toHexDigit(a_bytData[iOffset + j] >> 4 & 15, 16);
                char iLoHexChar = toHexDigit(a_bytData[iOffset + j] & 15, 16);
                sbTempLine.append(Character.toUpperCase(iHexChar));
                sbTempLine.append(Character.toUpperCase(iLoHexChar));
                sbTempLine.append(':');
            }

            for (int k = iMaxColumns; k >= iThisRowUpperLimit; --k) {
                sbTempLine.append("   ");
            }

            for (int k = 0; k < iThisRowUpperLimit; ++k) {
                if (isUnprintable((char) (a_bytData[iOffset + k] & 0xFF))) {
                    sbTempLine.append('.');
                } else {
                    sbTempLine.append((char) (a_bytData[iOffset + k] & 0xFF));
                }
            }

            Log.v("samplecorp", "> " + sbTempLine);

            if (debug) {
                String str = sbTempLine.toString();

                if (str.length() == 0)
                    break;
                try (FileWriter fWrite = new FileWriter(debugLogFile(), true);
                     BufferedWriter bfWrite = new BufferedWriter(fWrite)) {
                    bfWrite.write(timestamp() + " " + str);
                    bfWrite.newLine();
                } catch (IOException e) {
                    logDebug("Exception" + " : " + e.getMessage());
                }
            }
        }
    }

    public static void setContext(Context con) {
        context = con;
    }

    private static File debugLogFile() throws IOException {
        if (context == null) {
            throw new IOException("context not set");
        }
        return new File(context.getFilesDir(), "IntegrateUsim_Debug.txt");
    }

    public static void logDebug(String a_String) {
        if (a_String == null) {
            return;
        }

        if (debug) {
            if (a_String.isEmpty()) {
                return;
            }

            String tempLine = timestamp() + " " + a_String;

            try (FileWriter fWrite = new FileWriter(debugLogFile(), true);
                 BufferedWriter bfWrite = new BufferedWriter(fWrite)) {
                bfWrite.write(tempLine);
                bfWrite.newLine();
            } catch (IOException e) {
                Log.v("samplecorp", "Exception" + " : " + e.getMessage());
            }
        }
    }

    public static void logCert (String cLog) {
        if(cLog == null)
            return;
        cLog = cLog.replaceAll("\\n","");
        Log.v("USIMCERT", cLog);
        if (enabled) {
            if(!AppConfig.logAgreed)
                return;

            if (cLog.isEmpty()) {
                return;
            }

            try {
                String tempLog = String.format(cLog).replaceAll("\\n","");
                String tempTimestamp = timestamp();

                JSONObject logData = new JSONObject();
                PhoneInfo phoneInfo = new PhoneInfo(context);

                logData.put("DateTime", tempTimestamp);
                logData.put("FuncName", "loadcert");
                logData.put("OSType", "aOS");
                logData.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT) );
                logData.put("log_info", "info");
                logData.put("CTN", phoneInfo.getPhoneNumber());
                logData.put("TELTYPE", String.valueOf(AppConfig.telType) );
                logData.put("DeviceModel", Build.MODEL);
                logData.put("FuncType", "request");
                logData.put("Comment", tempLog);

                File logFile = new File(context.getFilesDir(), "UsimCert_UserLog.txt");
                try (FileOutputStream fOut = new FileOutputStream(logFile, true)) {
                    byte[] base64_log = Base64Encoder.encode(logData.toString().getBytes());

                    fOut.write(base64_log);
                    fOut.write("\r\n".getBytes());
                }
            } catch (IOException e) {
                logDebug("IOException" + " : " + e.getMessage());
            } catch(Exception e) {
                logDebug("Exception" + " :: " + e.getMessage());
            }
        }
    }

    public static void logException(String cLog) {
        if (cLog == null) {
            return;
        }
        Log.v("samplecorp", cLog);
        if (enabled) {
            if(!AppConfig.logAgreed)
                return;

            if (cLog == null || cLog.length() == 0) {
                return;
            }

            try {
                String tempLog = String.format(cLog);
                String tempTimestamp = timestamp();
                tempLog = tempTimestamp + " " + tempLog;

                File logFile = new File(context.getFilesDir(), "IntegrateUsim_Exception.txt");
                try (FileOutputStream fOut = new FileOutputStream(logFile, true)) {
                    byte[] base64_log = Base64Encoder.encode(tempLog.getBytes());

                    fOut.write(base64_log);
                    fOut.write("\r\n".getBytes());
                }
            } catch (IOException e) {
                logDebug("Exception" + " : " + e.getMessage());
            } catch(Exception e) {
                logDebug("Exception" + " :: " + e.getMessage());
            }
        }
    }

}
