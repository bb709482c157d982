/*
 * Helpers for the certificate and PIN flow: ASCII character-class counting and a stricter rule
 * check for passwords, PIN verification with a retry counter, block encryption with 16-byte
 * padding through BlockCipher, Base64 decoding followed by decryption to text, SHA-256 hex
 * hashing, and a reset routine that deletes every certificate collected from the app data
 * directory. checkPin and updateRemainCount share the "pin" counter in AppConfig.authTypeStore.
 * checkPin creates that store and the KeyStoreHandler lazily, while updateRemainCount uses the
 * store as already set.
 */
package app.cert;

import app.AppConfig;
import app.crash.DebugLog;
import app.crypto2.BlockCipher;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.ResultException;
import app.util2.AppLog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Vector;

import storage.AuthTypeStore;

public abstract class CryptoUtil {
    /**
     * Counts bytes in 65..90 (ASCII A-Z) among the first paramInt bytes. Bytes are signed, so
     * non-ASCII bytes are negative and never counted.
     */
    private static int countUpper(byte[] paramArrayOfByte, int paramInt)
    {
        int i = 0;
        int j = 0;
        for (i = 0; i < paramInt; i++)
        {
            int k = paramArrayOfByte[i];
            if (k < 65)
                continue;
            k = paramArrayOfByte[i];
            if (k > 90)
                continue;
            j++;
        }
        return j;
    }

    /**
     * Same scan as countUpper for the range 97..122, ASCII a-z.
     */
    private static int countLower(byte[] paramArrayOfByte, int paramInt)
    {
        int i = 0;
        int j = 0;
        for (i = 0; i < paramInt; i++)
        {
            int k = paramArrayOfByte[i];
            if (k < 97)
                continue;
            k = paramArrayOfByte[i];
            if (k > 122)
                continue;
            j++;
        }
        return j;
    }

    // -1: no digit, -2: no letter, 1: ok
    public static int checkPasswordKind(byte[] paramArrayOfByte)
    {
        // The digit test comes first, so "abc" returns -1 and "123" returns -2. Only ASCII letters
        // and digits count, and an empty array returns -1.
        int i = paramArrayOfByte.length;
        int j = countDigits(paramArrayOfByte, i);
        int k = countUpper(paramArrayOfByte, i);
        int m = countLower(paramArrayOfByte, i);
        if (j == 0)
            return -1;
        if ((k == 0) && (m == 0))
            return -2;
        return 1;
    }

    /**
     * Same scan as countUpper for the range 48..57, ASCII 0-9.
     */
    private static int countDigits(byte[] paramArrayOfByte, int paramInt)
    {
        int i = 0;
        int j = 0;
        for (i = 0; i < paramInt; i++)
        {
            int k = paramArrayOfByte[i];
            if (k < 48)
                continue;
            k = paramArrayOfByte[i];
            if (k > 57)
                continue;
            j++;
        }
        return j;
    }

    // 1 on match; otherwise -904 or -310 minus the remaining tries, optionally storing the new count
    public static int checkPin(byte[] paramArrayOfByte, Context paramContext, boolean paramBoolean)
    {
        // Both shared handlers are created on first use with this context and then reused by later
        // calls.
        if (AppConfig.authTypeStore == null)
            AppConfig.authTypeStore = new AuthTypeStore(paramContext);
        if (AppConfig.keyStoreHandler == null)
            AppConfig.keyStoreHandler = new KeyStoreHandler(paramContext);
        byte[] arrayOfByte = AppConfig.authTypeStore.readPin();
        String localObject = new String(arrayOfByte);
        // If decrypting the stored PIN throws, the raw stored text stays in localObject and is
        // compared instead.
        try
        {
            localObject = AppConfig.keyStoreHandler.decryptString(localObject);
            arrayOfByte = localObject.getBytes();
        }
        catch (Exception localException)
        {
            String str2 = localException.getMessage();
            DebugLog.logDebug(str2);
        }
        String str3 = new String(paramArrayOfByte);
        DebugLog.logDebug("ExtUtil checkPinApp PinHelper Compare Pin : " + localObject.equals(str3));
        int j = localObject.length();
        int i = 10;
        int m;
        // A stored PIN shorter than 8 characters never matches, even if it equals the input; a
        // match resets the counter to 10.
        if ((j >= 8) && (localObject.equals(str3)))
        {
            DebugLog.logDebug("ExtUtil checkPinApp 검증 성공");
            AppConfig.authTypeStore.setCount("pin", 10);
            m = 1;
        }
        else
        {
            DebugLog.logDebug("ExtUtil checkPinApp 검증 실패");
            int k = AppConfig.authTypeStore.getCount("pin");
            DebugLog.logDebug("check_pin_map 검증 실패 (" + k + ")");
            // Worked trace: a stored count of 3 gives n = 2, a return of -312 and, with
            // paramBoolean, a new count of 2. A count of 0 gives n = -1 and -310. A count of 11 or
            // more, such as the 1010 written by updateRemainCount, gives -904 and leaves i at 10.
            int n = k - 1;
            if (n >= 10)
            {
                m = -904;
            }
            else
            {
                i = n;
                m = n < 0 ? -310 : -310 - n;
            }
            if (paramBoolean)
                AppConfig.authTypeStore.setCount("pin", i);
        }
        return m;
    }

    /**
     * paramArrayOfByte1 is Base64 text decoded with the java.util basic decoder, which throws
     * IllegalArgumentException on characters outside its alphabet. The other two byte arrays go
     * straight to SeedUtil.decrypt, paramString names the charset, and an unknown charset name
     * yields an empty string.
     */
    public static String decryptToString(byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    {
        Base64.Decoder localDecoder = Base64.getDecoder();
        byte[] arrayOfByte = localDecoder.decode(paramArrayOfByte1);
        String str2;
        try
        {
            int i = arrayOfByte.length;
            byte[] arrayOfByte1 = SeedUtil.decrypt(paramArrayOfByte2, paramArrayOfByte3, arrayOfByte, 0, i);
            str2 = new String(arrayOfByte1, paramString);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            DebugLog.logDebug("Exception : " + localUnsupportedEncodingException.getMessage());
            str2 = "";
        }
        return str2;
    }

    /**
     * Any exception from BlockCipher becomes a null return. The last-byte check only logs, so the
     * array comes back exactly as BlockCipher returned it.
     */
    public static byte[] decryptSeed(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    {
        byte[] arrayOfByte;
        try
        {
            BlockCipher localBlockCipher = new BlockCipher();
            arrayOfByte = localBlockCipher.decrypt(paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3);
        }
        catch (Exception localException)
        {
            localException.toString();
            arrayOfByte = null;
        }
        if (arrayOfByte == null)
            DebugLog.logDebug("decryptSeed CBCDecrypt return NULL");
        else if (arrayOfByte[(-1 + arrayOfByte.length)] > 16)
            DebugLog.logDebug("invalid padding");
        return arrayOfByte;
    }

    // pads to a 16-byte block (PKCS#7 style) before encrypting
    public static byte[] encryptSeed(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    {
        byte[] arrayOfByte1 = null;
        if (paramArrayOfByte1 != null)
        {
            // The pad count j is always 1 to 16 and each pad byte holds j. For example, 20 bytes
            // get 12 bytes of value 12, for 32 in total, while an exact 16 bytes get a full extra
            // block of 16s. As a result, the last byte never exceeds the 16 that decryptSeed
            // checks for.
            int i = paramArrayOfByte1.length;
            int j = 16 - i % 16;
            byte[] arrayOfByte2 = new byte[i + j];
            System.arraycopy(paramArrayOfByte1, 0, arrayOfByte2, 0, i);
            for (int k = 0; k < j; k++)
                arrayOfByte2[(i + k)] = (byte)j;
            try
            {
                BlockCipher localBlockCipher = new BlockCipher();
                arrayOfByte1 = localBlockCipher.encrypt(arrayOfByte2, paramArrayOfByte2, paramArrayOfByte3);
            }
            catch (ResultException localResultException)
            {
                // arrayOfByte1 stays null here, so a cipher failure returns null just as a null
                // input does.
                AppLog.error("ExtUtil", "seed fail");
            }
            return arrayOfByte1;
        }
        AppLog.error("ExtUtil", "seed fail invalid plaindata");
        return null;
    }

    /**
     * Looks up this app's own package and returns its private data directory, or null if the
     * lookup throws NameNotFoundException.
     */
    public static String getAppDataPath(Context paramContext)
    {
        ApplicationInfo localApplicationInfo1 = paramContext.getApplicationInfo();
        PackageManager localPackageManager = paramContext.getPackageManager();
        String str1 = null;
        try
        {
            str1 = localPackageManager.getPackageInfo(localApplicationInfo1.packageName, 0).applicationInfo.dataDir;
            AppLog.debug("ExtUtil", "strPkgPath " + str1);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            AppLog.debug("ExtUtil", "app path fail");
        }
        return str1;
    }

    public static String sha256Hex(String paramString)
    {
        try
        {
            // getBytes uses the platform default charset. Each digest byte is masked to 0..255 and
            // zero-padded to two lowercase hex digits, giving 64 characters; for example, 0x0A
            // becomes 0a.
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
            byte[] arrayOfByte2 = localMessageDigest.digest(paramString.getBytes());
            StringBuilder localStringBuilder = new StringBuilder();
            for (byte b : arrayOfByte2)
            {
                String str2 = Integer.toHexString(b & 0xFF);
                if (str2.length() == 1)
                    localStringBuilder.append('0');
                localStringBuilder.append(str2);
            }
            return localStringBuilder.toString();
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            throw new RuntimeException("SHA-256 알고리즘이 지원되지 않습니다.", localNoSuchAlgorithmException);
        }
    }

    // true if four consecutive characters ascend or descend by one
    private static boolean hasSequentialChars(String paramString)
    {
        boolean bool = false;
        for (int i = 0; ; i++)
        {
            int j = paramString.length();
            // Windows start at indexes 0 through length-4, so strings under 4 characters return
            // false. "x1234" and "dcba" return true, while "1243" returns false.
            if (i > j - 4)
                break;
            int k = 1;
            int m = 1;
            for (int n = 0; n < 3; n++)
            {
                int i1 = i + n;
                int i2 = paramString.charAt(i1);
                int i3 = i + n + 1;
                int i4 = paramString.charAt(i3);
                if (i4 != i2 + 1)
                    k = 0;
                if (i4 != i2 - 1)
                    m = 0;
            }
            // A window that is neither ascending nor descending moves on; a hit sets the flag, but
            // scanning still continues to the end.
            if ((k == 0) && (m == 0))
                continue;
            bool = true;
        }
        return bool;
    }

    /**
     * Clears the auth store, then collects certificates from the app data directory and deletes
     * each one; a ResultException stops the loop and is logged. The pin counter is then set to
     * 1010 whatever happened, and 0 is always returned. AppConfig.authTypeStore must already
     * exist, because this method does not create it.
     */
    public static int updateRemainCount(Context paramContext)
    {
        try
        {
            AppConfig.authTypeStore.clear();
            String str = getAppDataPath(paramContext);
            Vector localVector = CertStore.collectCertificates(str, paramContext);
            for (int j = 0; j < localVector.size(); j++)
            {
                CertificateInfo localCertificateInfo = (CertificateInfo)localVector.get(j);
                // A deleteCertificate result other than 0 is neither logged nor retried.
                if ((localCertificateInfo != null) && (CertManager.deleteCertificate(localCertificateInfo) == 0))
                    DebugLog.logDebug("인증서 삭제 완료 [" + j + "] 번째");
            }
        }
        catch (ResultException localResultException)
        {
            String str1 = localResultException.getMessage();
            DebugLog.logDebug(str1);
        }
        DebugLog.logDebug("updateRemainCnt Result :: " + AppConfig.authTypeStore.setCount("pin", 1010));
        return 0;
    }

    // at least 10 chars with a letter, a digit and an allowed symbol, and no sequential run
    public static boolean isValidPassword(String paramString)
    {
        boolean i = false;
        int k = 0;
        int m = 0;
        int n = 0;
        if (paramString == null)
            return false;
        if (paramString.length() < 10)
            return false;

        char[] arrayOfChar = paramString.toCharArray();

        // Letters and digits use Character's Unicode checks, so non-Latin letters count. Any other
        // character, including a space, must be in the symbol list, or the method returns false at
        // once.
        for (char c : arrayOfChar)
        {
            if (Character.isLetter(c))
            {
                k = 1;
            }
            else if (Character.isDigit(c))
            {
                m = 1;
            }
            else
            {
                String str2 = "!@#$%^&*()-_=+[]{};:,.?/";
                if (!str2.contains(String.valueOf(c)))
                    return false;
                n = 1;
            }
        }
        // For example, "abc!123xyz" passes, while "abcd!12345" has all three classes but fails on
        // the runs abcd and 2345.
        return (k != 0) && (m != 0) && (n != 0) && !hasSequentialChars(paramString) ? true : i;
    }
}
