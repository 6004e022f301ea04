/*
 * Checks that the vault and settings kept on storage survive a restart of the app. Each test
 * builds state through helpers inherited from AppTestBase, calls restart, and compares
 * AppSettings' static fields and the shown views with what was there before. One test damages the
 * stored file to check that start still goes on after an error. The last test exercises CryptoUtil
 * directly for hex output, repeatable output and round trips.
 */
package talnelor.passmax;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTestBase {

    @Test
    public void languageChoiceIsKeptAndAppliedAtTheNextStart() {
        createVault("s3cret");
        assertTrue(((RadioButton) view(R.id.rbLangDevice)).isChecked());
        click(R.id.rbLangTr);
        assertEquals(AppSettings.msgSettingsSaved, ShadowToast.getTextOfLatestToast());

        restart();
        assertEquals("tr", AppSettings.language);
        // The tabs come back in Turkish, which shows the stored choice is applied when the app
        // starts, not only written.
        assertEquals("Liste", text(MainActivity.listTab));
        assertEquals("Ayarlar", text(MainActivity.settingsTab));
        assertEquals("Tamam", AppSettings.okText);
        assertTrue(((RadioButton) view(R.id.rbLangTr)).isChecked());
    }

    @Test
    public void savedVaultReadsBackAfterARestart() throws Exception {
        createVault("s3cret");
        addEntry(0, "mail", "me", "pw");
        addEntry(1, "visa", "Ada Lovelace", "4111");
        addEntry(2, "bank", "TR00", "12345");
        click(AddEntryFragment.addButton);
        ((Spinner) view(R.id.spnKategori)).setSelection(3);
        idle();
        ((EditText) view(R.id.etBaslik1)).setText("Şifre • PIN");
        AddEntryFragment.keyEdit.setText("wifi");
        AddEntryFragment.dataEdit1.setText("çğıöşü");
        click(R.id.btnSave);
        // Edits the entry just saved; the later entry count of 4 and the dataEdit8 check show this
        // save replaced it rather than adding a fifth.
        click(AddEntryFragment.editButton);
        AddEntryFragment.dataEdit8.setText("router in the hall");
        click(R.id.btnSave);
        // Snapshot taken before the restart, so the comparison after login is against what was
        // there before the restart; LinkedHashMap keeps the insertion order.
        Map<String, List<String>> saved = new LinkedHashMap<>(AppSettings.entries);
        List<String> lines = dbLines();

        restart();
        assertEquals("s3cret", AppSettings.masterPassword);
        assertEquals("my pet", AppSettings.reminderText);
        assertEquals("First school?", AppSettings.securityQuestion);
        assertEquals("Ada", AppSettings.securityAnswer);
        assertEquals(activity.getString(R.string.app_built), AppSettings.appBuilt);
        assertEquals("0", AppSettings.language);
        login("s3cret");
        assertEquals(saved, AppSettings.entries);
        // Map equality ignores order, so the key lists are compared as well to prove entries read
        // back in the order they were saved.
        assertEquals(new ArrayList<>(saved.keySet()), new ArrayList<>(AppSettings.entries.keySet()));
        // Four entries: the three from addEntry plus the one saved and then edited above.
        assertEquals("4" + AppSettings.entryCountSuffix, ShadowToast.getTextOfLatestToast());
        assertEquals(10, lines.size());

        click(view(R.id.btn_son));
        assertEquals("Şifre • PIN", text(view(R.id.etBaslik1)));
        assertEquals("çğıöşü", text(AddEntryFragment.dataEdit1));
        assertEquals("router in the hall", text(AddEntryFragment.dataEdit8));
    }

    @Test
    public void anUndecryptableHeaderIsReportedAndTheStartGoesOn() throws Exception {
        createVault("s3cret");
        List<String> lines = dbLines();
        // Replaces the first stored line with non-hex text, so that line can no longer be
        // decrypted.
        lines.set(0, "not hex");
        Files.write(dbFile().toPath(), lines);

        restart();
        // The error dialog appears, yet the default language stays selected and the login area
        // still has height, so start did not stop at the error.
        assertEquals(activity.getString(R.string.err6), dialogMessage());
        assertTrue(((RadioButton) view(R.id.rbLangDevice)).isChecked());
        assertTrue(view(R.id.liLoginDb).getLayoutParams().height > 0);
    }

    @Test
    public void startDecryptsTheSettingsKeyWithoutAnError() {
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(AppSettings.cryptKey != null && !AppSettings.cryptKey.isEmpty());
    }

    @Test
    public void cryptoRoundTripsEveryTextAsOneHexLine() throws Exception {
        // Mixes escaped symbols with Turkish letters so multi-byte UTF-8 characters must survive
        // the round trip.
        String text = "key\u2588\u27051\u2022\u25880\u2588\u27052\u2022\u2588İstanbul ğüşöç";
        String encrypted = CryptoUtil.encrypt("pw" + "xmx", text);
        // Uppercase hex in whole 32-digit groups, that is, whole 16-byte blocks on one line.
        assertTrue(encrypted.matches("([0-9A-F]{32})+"));
        assertEquals(text, CryptoUtil.decrypt("pwxmx", encrypted));
        // The same key and text always give the same output.
        assertEquals(encrypted, CryptoUtil.encrypt("pwxmx", text));
        // A wrong key must yield other text without throwing, or the test fails.
        assertNotEquals(text, CryptoUtil.decrypt("other", encrypted));
        // A text of exactly one block length, the boundary case for padding.
        assertEquals("exactly16bytes!!", CryptoUtil.decrypt("k", CryptoUtil.encrypt("k", "exactly16bytes!!")));
    }
}
