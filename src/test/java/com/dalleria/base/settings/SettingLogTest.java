package com.dalleria.base.settings;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import app.AppConfig;

import com.dalleria.base.R;
import com.dalleria.base.init.LogAgreeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log consent on SettingLog: agreeing through LogAgreeDialog stores 1, withdrawing stores 0. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogTest {

    @Test
    public void consentToggleStoresOneThenZero() {
        SettingPagesTest.startStores();
        AppConfig.logAgreed = false;
        org.robolectric.android.controller.ActivityController<SettingLog> screen =
                Robolectric.buildActivity(SettingLog.class, new Intent()).setup();
        SettingLog log = screen.get();
        TextView label = log.findViewById(R.id.txt_log_agree);

        log.findViewById(R.id.log_imgbox).performClick();
        open(LogAgreeDialog.class, next(log, LogAgreeDialog.class)).findViewById(R.id.finalAgreeOkButton).performClick();
        assertEquals(1, AppConfig.logAgreeDb.getAgree());
        screen.pause().resume();
        assertEquals("동의", label.getText().toString());

        log.findViewById(R.id.log_imgbox).performClick();
        confirm(dialog());
        assertEquals(0, AppConfig.logAgreeDb.getAgree());
        assertFalse(AppConfig.logAgreed);
        assertEquals("비동의", label.getText().toString());
    }
}
