/*
 * Lists certificates held by the security applet through AppletLib and turns the current one into
 * menu data, with applet-specific icons. loadCerts reads the applet on a worker thread while the
 * caller blocks on a latch, and each certificate is built with its applet index as a string. As in
 * KsCertList, getItem sets the shared cert field that the display methods read, and getCert
 * prefers AppConfig.cachedCerts. An empty load while the "install_flag" preference is "0" or
 * missing writes an install marker to CertTypeStore and returns null.
 */
package cert;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.cert.CertMenuItem;
import app.crash.DebugLog;
import app.crypto2.CertificateInfo;
import app.crypto2.ResultException;
import storage.CertTypeStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalleria.base.InitializeAppletActivity;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MtlCertList implements CertList {

    private Context context;

    /**
     * Applet handle taken from InitializeAppletActivity at construction; each method that uses it
     * fetches it again through getSecurityLibrary while it is null.
     */
    private AppletLib mtl;

    /**
     * Private "pref" preferences, read only for the install_flag check in loadCerts.
     */
    private SharedPreferences prefs;

    /**
     * Current certificate read by every display method; set it through setCurrent or getItem
     * first.
     */
    private CertificateInfo cert;

    public MtlCertList(Context context) {
        this.context = context;
        this.mtl = InitializeAppletActivity.securityLibrary;
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    // Drawable resource ids: expired box, odd row box, even row box
    private int getBackgroundRes(int position) {
        // Loads the certificate at this position only when none is current; an expired certificate
        // gets the expired box on any row, otherwise position 3 gets the odd box and position 4
        // the even box.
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
            return 2131231031;
        } else {
            return 2131231030;
        }
    }

    /**
     * Runs on the worker thread started by loadCerts and fills the caller's list with one
     * certificate per index the applet reports; an exception is logged and keeps whatever was
     * added before it.
     */
    private void loadCertsInto(ArrayList certs, CountDownLatch latch) {
        CertificateInfo cert;

        try {
            if (mtl == null) mtl = InitializeAppletActivity.getSecurityLibrary();
            int [] certIds = mtl.getCertificateIndexes();

            // A null index array adds nothing, so the caller sees an empty list.
            if (certIds != null) {
                for (int certId: certIds) {
                    cert = new CertificateInfo(mtl.getCert(certId), "" + certId);
                    certs.add(cert);
                }
            }
        } catch (ApduException e) {
            DebugLog.logDebug("MTLException :: [" + e.getStatusCode() + "] " + e.getMessage());
        } catch (ResultException e) {
            DebugLog.logDebug("getCertException :: [" + e.code + "] " + e.getMessage());
        } finally {
            // Counting down in finally releases the waiting caller even when an uncaught runtime
            // exception escapes.
            latch.countDown();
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
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), 2131231035);
        // Validity below 0 picks the expired icon and exactly 0 the not yet valid one; positive
        // values keep the default.
        if (cert.checkValidity() < 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), 2131231037);
        } else if (cert.checkValidity() == 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), 2131231039);
        }
        return icon;
    }

    @Override
    public void setCurrent(CertificateInfo cert) {
        this.cert = cert;
    }

    @Override
    public String getShortName() {
        // Same cutting rules as KsCertList: text before the first "(", else before the first "-",
        // else the first 8 characters plus "..." when longer than 8.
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
        try {
            // This assignment replaces the cache outright, because loadCerts alone sets it only
            // while it is null; a null result from loadCerts clears it.
            if (mtl == null) mtl = InitializeAppletActivity.getSecurityLibrary();
            // The index is handed to deleteCert as given. Only ApduException is caught.
            mtl.deleteCert(index, passwdCipher);
            AppConfig.cachedCerts = loadCerts();
            return true;
        } catch (ApduException e) {
            DebugLog.logDebug("MTLException :: [" + e.getStatusCode() + "] " + e.getMessage());
            return false;
        }
    }

    @Override
    public ArrayList loadCerts() {
        ArrayList<CertificateInfo> certs = new ArrayList<>();

        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Blocks on the latch until loadCertsInto counts it down; an interrupt ends the wait, and
        // the method goes on with whatever the list holds.
        new Thread(() -> loadCertsInto(certs, countDownLatch)).start();

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            DebugLog.logDebug("InterruptedException :: " + e.getMessage());
        }

        // installFlag is true when the stored value is "0" or the key is absent.
        boolean installFlag = prefs.getString("install_flag", "0").equals("0");

        // In that state an empty result writes the CertTypeStore marker and returns null instead
        // of the list, leaving the cache untouched.
        if (certs.isEmpty() && installFlag) {
            updateInstallFlag();
            return null;
        }

        // Only seeds the shared cache when none exists; save and delete assign it themselves after
        // changing the applet.
        if (AppConfig.cachedCerts == null) {
            AppConfig.cachedCerts = certs;
        }

        return certs;
    }

    @Override
    public boolean saveCert(byte[] certBytes, byte[] priKeyBytes, byte[] passwd1Cipher, byte[] passwd2Cipher) {
        try {
            if (mtl == null) mtl = InitializeAppletActivity.getSecurityLibrary();
            // All four byte arrays go to the applet in one call; an ApduException reports false
            // without reloading.
            mtl.putCertAndKey(certBytes, priKeyBytes, passwd1Cipher, passwd2Cipher);
            AppConfig.cachedCerts = loadCerts();
            return true;
        } catch (ApduException e) {
            DebugLog.logDebug("Exception : " + e.getMessage());
            return false;
        }
    }

    @Override
    public CertificateInfo getCert(int position) {
        // A set cache with a non-null entry at this position is used directly; otherwise the
        // applet is read again to pick one entry.
        if (AppConfig.cachedCerts != null && AppConfig.cachedCerts.get(position) != null) {
            return (CertificateInfo) AppConfig.cachedCerts.get(position);
        }
        return (CertificateInfo) loadCerts().get(position);
    }

    @Override
    public boolean isUnique(byte[] certBytes) {
        boolean result = false;

        try {
            if (mtl == null) mtl = InitializeAppletActivity.getSecurityLibrary();
            // -1 from findCertIndex means no match and the method returns true; any other index
            // returns false. An exception before a match leaves result false, so it also reports
            // unique.
            int index = mtl.findCertIndex(certBytes);
            if (index != -1) {
                result = true;
                // Thrown only so that the duplicate is logged
                throw new ApduException(-0x140);
            }
        } catch (Exception e) {
            DebugLog.logDebug("Exception : " + e.getMessage());
        }

        return !result;
    }

    // Stores "1" in the cert type store, inserting it when no value exists yet
    public void updateInstallFlag() {
        String useCount;

        // Creates the shared store only when none exists, so later calls reuse the same instance.
        if (AppConfig.certTypeStore == null) {
            AppConfig.certTypeStore = new CertTypeStore(context);
        }

        useCount = AppConfig.certTypeStore.load();

        if (useCount == null || useCount.isEmpty()) {
            AppConfig.certTypeStore.saveValue("1");
        } else {
            AppConfig.certTypeStore.updateValue("1");
        }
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
