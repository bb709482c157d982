/*
 * Makes one pass through the key wallet after resetting the stores. The empty list hides its
 * container, and the plus button leads to KeyWalletEdit. The saved entry appears as a map row on a
 * new KeyWalletMain, and tapping it hands the secret and description to KeyWalletDelete. Deleting
 * leaves both the key manager's query and the cached list null. Each screen is opened from the
 * intent its predecessor started, so extras pass between screens as in the app.
 */
package com.dalleria.base.settings;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.AppConfig;

import com.dalleria.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Key wallet: an entry added on KeyWalletEdit is listed on KeyWalletMain and removed on KeyWalletDelete. */
@RunWith(RobolectricTestRunner.class)
public class KeyWalletTest {

    @Test
    public void addedEntryIsListedThenDeleted() throws Exception {
        SettingPagesTest.startStores();
        KeyWalletMain empty = open(KeyWalletMain.class, new Intent());
        // The condition is polled while the main looper is idled in steps; the container turning
        // GONE marks the empty state.
        waitUntil("empty list", () -> empty.findViewById(R.id.keylistContainer).getVisibility() == View.GONE);
        empty.findViewById(R.id.btn_plus).performClick();

        // Edit is opened from the intent the plus button started.
        KeyWalletEdit edit = open(KeyWalletEdit.class, next(empty, KeyWalletEdit.class));
        ((EditText) edit.findViewById(R.id.key_edit_title)).setText("bank");
        ((EditText) edit.findViewById(R.id.key_edit_text_password)).setText("s3cret!");
        ((EditText) edit.findViewById(R.id.key_edit_text_content)).setText("web login");
        edit.findViewById(R.id.btn_key_save).performClick();
        confirm(dialog());

        // Saving and confirming start a new list screen, which is opened from that intent to see
        // the stored entry.
        KeyWalletMain list = open(KeyWalletMain.class, next(edit, KeyWalletMain.class));
        ListView rows = list.findViewById(R.id.listView);
        // The adapter may still be null right after setup, so the test waits for it before
        // counting rows.
        waitUntil("listed entry", () -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        // Each row is a map, and its "title" key holds the entry's title.
        assertEquals("bank", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("title"));
        rows.performItemClick(null, 0, 0);

        Intent shown = next(list, KeyWalletDelete.class);
        // The password field's text travels as keyContent and the content field's text as keyDesc.
        assertEquals("s3cret!", shown.getStringExtra("keyContent"));
        assertEquals("web login", shown.getStringExtra("keyDesc"));
        KeyWalletDelete delete = open(KeyWalletDelete.class, shown);
        delete.findViewById(R.id.btn_key_delete).performClick();
        confirm(dialog());

        next(delete, KeyWalletMain.class);
        // Once the last entry is removed, both the query and the cached list are null rather than
        // empty.
        assertNull(AppConfig.keyManager.selectAll());
        assertNull(AppConfig.keyList);
    }
}
