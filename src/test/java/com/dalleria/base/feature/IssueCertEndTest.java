package com.dalleria.base.feature;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dalleria.base.settings.SettingPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The issuance deep link with the licence server stand-in refusing the licence. */
@RunWith(RobolectricTestRunner.class)
public class IssueCertEndTest {

    @Test
    public void refusedLicenceStopsIssuance() {
        SettingPagesTest.startStores();
        IssueCertEnd issue = open(IssueCertEnd.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("usimsmartauth://issuecert?encData=AAAA&bd=900101&hashData=00")));

        String message = text(dialog());
        assertTrue(message, message.contains("등록되지 않은 라이센스입니다."));
        confirm(dialog());
        assertTrue(issue.isFinishing());
    }
}
