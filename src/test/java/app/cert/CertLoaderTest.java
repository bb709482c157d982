/*
 * Checks that the certificate loader finds a certificate file on mounted external storage and
 * reports its name and folder, and that it throws when storage is unmounted.
 */
package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Environment;
import app.crypto2.CertificateInfo;
import app.crypto2.TestCerts;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertLoaderTest {
    // a certificate in the NPKI folder of the phone's storage is found and parsed
    @Test
    public void findsCertificateOnPhoneStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs creates the whole folder path under Robolectric's external storage directory.
        File dir = new File(Environment.getExternalStorageDirectory(), "NPKI/yessign/USER/hong");
        dir.mkdirs();
        TestCerts cert = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L * 365), false);
        // The certificate is written as signCert.der, the file name the loader is expected to look
        // for.
        Files.write(new File(dir, "signCert.der").toPath(), cert.der);

        ArrayList certs = CertLoader.loadAllCerts();

        assertEquals(1, certs.size());
        CertificateInfo info = (CertificateInfo) certs.get(0);
        assertEquals(TestCerts.CN, info.getText());
        // getName gives the folder holding the certificate, not the file's path.
        assertEquals(dir.getPath(), info.getName());
    }

    @Test
    public void refusesUnmountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the loader must throw rather than return an empty list.
        assertThrows(Exception.class, CertLoader::loadAllCerts);
    }
}
