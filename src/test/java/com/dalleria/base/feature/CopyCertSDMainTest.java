/*
 * Writes a certificate and key file pair under the NPKI folder of mounted external storage, then
 * opens CopyCertSDMain and checks that the folder gives one row. Tapping that row must start
 * CopyCertEnd with the "sd" type and the folder path. Opened with that intent, CopyCertEnd must
 * show an owner line that begins with the subject's name.
 */
package com.dalleria.base.feature;

import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import app.crypto2.TestCerts;

import com.dalleria.base.R;
import com.dalleria.base.settings.SettingPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Import from phone storage: an NPKI certificate is listed and handed to CopyCertEnd. */
@RunWith(RobolectricTestRunner.class)
public class CopyCertSDMainTest {

    @Test
    public void listedCertificateOpensTheSaveStep() throws Exception {
        SettingPagesTest.startStores();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "NPKI/yessign/USER/hong");
        dir.mkdirs();
        // 86400000 ms is one day, so the second date lies 365 days after now.
        TestCerts cert = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L * 365), false);
        Files.write(new File(dir, "signCert.der").toPath(), cert.der);
        Files.write(new File(dir, "signPri.key").toPath(), cert.pkcs1Key());

        CopyCertSDMain list = open(CopyCertSDMain.class, new Intent());
        ListView rows = list.findViewById(R.id.lvListCertSD);
        // The one folder written above must give exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);

        Intent save = next(list, CopyCertEnd.class);
        assertEquals("sd", save.getStringExtra("type"));
        // The intent carries the folder holding both files, not the path of either file.
        assertEquals(dir.getPath(), save.getStringExtra("certPathDir"));
        CopyCertEnd end = open(CopyCertEnd.class, save);
        String owner = ((TextView) end.findViewById(R.id.txt_cert_02)).getText().toString();
        // The owner text must begin with the name and a space; the text itself is the failure
        // message, so a mismatch shows what was displayed.
        assertTrue(owner, owner.startsWith("Hong "));
    }
}
