/*
 * Contract for a certificate list source: indexed access to stored certificates, a current
 * certificate that the title, icon and short name describe, and save, delete and duplicate checks.
 */
package cert;

import app.cert.CertMenuItem;

import android.graphics.Bitmap;

import java.util.ArrayList;

import app.crypto2.CertificateInfo;

public interface CertList {
    CertMenuItem getItem(int position);

    String getTitle();

    Bitmap getIcon();

    void setCurrent(CertificateInfo certificateInfo);

    String getShortName();

    boolean deleteCert(int position, byte[] passwdCipher);

    ArrayList loadCerts();

    boolean saveCert(byte[] certBytes, byte[] priKeyBytes, byte[] passwdCipher1, byte[] passwdCipher2);

    CertificateInfo getCert(int position);

    boolean isUnique(byte[] certBytes);
}
