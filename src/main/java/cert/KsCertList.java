/*
 * Lists certificates kept under the app data path through CertStore and CertManager, and turns the
 * current one into menu data. getItem first selects a certificate by position through setCurrent,
 * then every display method reads that shared cert field, so setCurrent must run before them.
 * loadCerts replaces the shared AppConfig.cachedCerts list, which getCert reads before falling
 * back to a fresh load. Saving and the duplicate check match certificates by fingerprint.
 */
package cert;

import app.AppConfig;
import app.cert.CertMenuItem;
import app.cert.CryptoUtil;
import app.crash.DebugLog;
import app.crypto2.CertStore;
import app.crypto2.CertManager;
import app.crypto2.CertificateInfo;
import app.crypto2.ResultException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Vector;

public class KsCertList implements CertList{

    private final Context context;

    /**
     * Current certificate read by every display method; set it through setCurrent or getItem
     * first.
     */
    private CertificateInfo cert;

    public KsCertList(Context context) {
        this.context = context;
    }

    // Drawable resource ids: expired box, odd row box, even row box
    private int getBackgroundRes(int position) {
        // Loads the certificate at this position only when none is current. Validity below 0 beats
        // row parity: an expired certificate gets the expired box on any row, while a valid one at
        // position 3 gets the odd box and at position 4 the even box.
        if (cert == null) cert = (CertificateInfo) loadCerts().get(position);
        if (cert.checkValidity() < 0) {
            return 2131231042;
        } else if (position % 2 == 1) {
            return 2131231043;
        } else {
            return 2131231041;
        }
    }

    // Drawable resource ids: error icon, check icon
    private int getStatusIconRes() {
        if (cert.checkValidity() < 0) {
            return 2131231029;
        } else {
            return 2131231028;
        }
    }

    @Override
    public CertMenuItem getItem(int position) {
        // Sets the current certificate first because every argument below is computed from it.
        setCurrent(getCert(position));
        return new CertMenuItem(
                getBackgroundRes(position),
                getStatusIconRes(),
                getShortName(),
                getTitle(),
                getExpiryText(),
                cert.checkValidity(),
                cert.getFieldTwo());
    }

    @Override
    public String getTitle() {
        return "(" + cert.getOwnerName() + ") " + "공동인증서";
    }

    @Override
    public Bitmap getIcon() {
        // Drawable resource ids: valid, expired and not yet valid certificate icons
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), 2131231036);
        // Validity below 0 picks the expired icon and exactly 0 the not yet valid one; positive
        // values keep the default.
        if (cert.checkValidity() < 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), 2131231038);
        } else if (cert.checkValidity() == 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), 2131231040);
        }
        return icon;
    }

    @Override
    public void setCurrent(CertificateInfo cert) {
        this.cert = cert;
    }

    @Override
    public String getShortName() {
        // Cuts the text before the first "(" or, when there is none, before the first "-"; only
        // text with neither and longer than 8 characters is shortened, so "abc(def)" gives "abc"
        // and "abcdefghij" gives "abcdefgh...".
        String shortName = cert.getText();
        if (shortName.contains("(")) {
            shortName = shortName.substring(0, cert.getText().indexOf("("));
        } else if (shortName.contains("-")) {
            shortName = shortName.substring(0, cert.getText().indexOf("-"));
        } else if (shortName.length() > 8) {
            shortName = shortName.substring(0, 8) + "...";
        }

        return shortName;
    }

    @Override
    public boolean deleteCert(int index, byte[] passwdCipher) {
        // The certificate comes from getCert, so the cache or a fresh load decides which one is
        // deleted; the list is reloaded whatever the result, and success means CertManager
        // returned 0.
        int result = CertManager.deleteCertificate(getCert(index));
        AppConfig.cachedCerts = loadCerts();
        return result == 0;
    }

    @Override
    public ArrayList loadCerts() {
        ArrayList<CertificateInfo> certs = new ArrayList<>();
        try {
            // Only CertificateInfo elements of the returned Vector are kept; other objects are
            // skipped.
            Vector c = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(context), context);
            for (Object cert: c) {
                if (cert instanceof CertificateInfo) {
                    certs.add((CertificateInfo) cert);
                }
            }
        } catch (ResultException e) {
            DebugLog.logDebug("KSException :: [" + e.code + "] " + e.getMessage());
            // On a ResultException this returns null instead of a list and leaves
            // AppConfig.cachedCerts as it was.
            return null;
        }

        // A successful load always replaces the shared cache, even with an empty list.
        AppConfig.cachedCerts = certs;
        return certs;
    }

    @Override
    public boolean saveCert(byte[] certBytes, byte[] priKeyBytes, byte[] passwd1Cipher, byte[] passwd2Cipher) {
        boolean result;

        try {
            // Writes the certificate and key first; the same bytes are then parsed so the stored
            // copy can be found again by fingerprint.
            result = CertManager.saveCertificate(CryptoUtil.getAppDataPath(context.getApplicationContext()), certBytes, priKeyBytes, context);

            CertificateInfo targetCert = new CertificateInfo(certBytes, "");
            // A failed save still refreshes the cache before reporting false.
            if (!result) {
                AppConfig.cachedCerts = loadCerts();
                return false;
            }

            ArrayList certs = loadCerts();
            for (int i = 0; i < certs.size(); i++) {
                // A stored certificate with the same fingerprint whose signature check with the
                // two password ciphers returns below 0 is deleted again and the save reports
                // false; the log line fires only when that delete fails and both ciphers are
                // present.
                if (((CertificateInfo) certs.get(i)).getFingerprint().equals(targetCert.getFingerprint())
                        && CertManager.verifySignature((CertificateInfo) certs.get(i), passwd1Cipher, passwd2Cipher) < 0) {
                    if (CertManager.deleteCertificate((CertificateInfo) certs.get(i)) != 0
                            && passwd1Cipher != null && passwd2Cipher != null) {
                        DebugLog.logDebug("중복된 인증서 확인 허나 삭제 못함 비밀번호 다름");
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception from saving, parsing or verifying ends here and the save reports
            // false.
            DebugLog.logDebug("mTransKeyUtil saveCert Exception :: " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public CertificateInfo getCert(int position) {
        // A set cache with a non-null entry at this position is used directly; otherwise the whole
        // store is reloaded just to pick one entry.
        if (AppConfig.cachedCerts != null && AppConfig.cachedCerts.get(position) != null) {
            return (CertificateInfo) AppConfig.cachedCerts.get(position);
        }
        return (CertificateInfo) loadCerts().get(position);
    }

    @Override
    public boolean isUnique(byte[] certBytes) {
        boolean result = false;

        try {
            ArrayList certs = loadCerts();
            CertificateInfo targetCert = new CertificateInfo(certBytes, "");
            // result becomes true when any stored certificate shares the fingerprint, and the
            // method returns its negation, so true means no match; an exception, such as a failed
            // parse, leaves result false and so reports unique.
            for (int i = 0; i < certs.size(); i++) {
                if (((CertificateInfo) certs.get(i)).getFingerprint().equals(targetCert.getFingerprint())) {
                    result = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug("Exception : " + e.getMessage());
        }

        return !result;
    }

    // String resource ids: expiry date, expired and not yet valid formats
    public String getExpiryText() {
        // Every variant formats the certificate's getSerial value into the chosen string resource;
        // validity below 0 or exactly 0 picks one of the two other formats.
        String expiryText = String.format(context.getString(2131689660), cert.getSerial());
        if (cert.checkValidity() < 0) {
            expiryText = String.format(context.getString(2131689659), cert.getSerial());
        } else if (cert.checkValidity() == 0) {
            expiryText = String.format(context.getString(2131689962), cert.getSerial());
        }
        return expiryText;
    }
}
