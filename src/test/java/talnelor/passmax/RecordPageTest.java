/*
 * Exercises the Record page: adding entries with category-specific titles, custom titles for
 * category 3, refusing empty and duplicate keys, the key filter, and the seven-entry cap. It also
 * covers editing and renaming, deleting, cancelling, and first, previous, next and last browsing.
 * Each test builds a vault first, so the page starts logged in with no entries. Results are read
 * back from AppSettings.entries, the count text, toasts, dialogs and the line count of db.psmx.
 */
package talnelor.passmax;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordPageTest extends AppTestBase {

    /**
     * Joins a custom title and its value inside one stored field, as in PIN, this separator, then
     * 1234; the key filter drops the special characters it is built from.
     */
    private static final String TITLE_SEPARATOR = "\u2588\u27053\u2022\u2588";

    private ArrayList<String> keys() {
        // A copy in the entries' insertion order, so assertions on it also check order.
        return new ArrayList<>(AppSettings.entries.keySet());
    }

    @Test
    public void addStoresTheEntryWithItsCategoryAndTimes() throws Exception {
        createVault("s3cret");
        click(AddEntryFragment.addButton);
        // A new entry starts with fields 6 and 7 holding the same 19-character value.
        assertEquals(19, text(AddEntryFragment.dataEdit6).length());
        assertEquals(text(AddEntryFragment.dataEdit6), text(AddEntryFragment.dataEdit7));
        assertEquals(activity.getString(R.string.sWebBaslik2), text(view(R.id.etBaslik2)));
        ((Spinner) view(R.id.spnKategori)).setSelection(1);
        idle();
        assertEquals(activity.getString(R.string.sKrediBaslik2), text(view(R.id.etBaslik2)));
        assertEquals(activity.getString(R.string.sKrediData2), AddEntryFragment.dataEdit2.getHint().toString());
        AddEntryFragment.keyEdit.setText("visa");
        AddEntryFragment.dataEdit2.setText("4111111111111111");
        click(R.id.btnSave);

        assertEquals("'visa'" + AppSettings.msgAddedSuffix, ShadowToast.getTextOfLatestToast());
        // Index 0 holds the category as text and every field left empty is stored as -, giving 9
        // items: the category plus 8 fields.
        assertEquals(Arrays.asList("1", "-", "4111111111111111", "-", "-", "-"),
                AppSettings.entries.get("visa").subList(0, 6));
        assertEquals(9, AppSettings.entries.get("visa").size());
        assertEquals("1", text(VaultFragment.countText));
        // Saving writes db.psmx at once: six settings lines plus one entry line.
        assertEquals(7, dbLines().size());
        // After saving, the page leaves edit mode: save is hidden and the key is locked.
        assertEquals(View.INVISIBLE, view(R.id.btnSave).getVisibility());
        assertFalse(AddEntryFragment.keyEdit.isEnabled());
    }

    @Test
    public void otherCategoryKeepsItsOwnTitles() {
        createVault("s3cret");
        addEntry(0, "mail", "me");
        click(AddEntryFragment.addButton);
        ((Spinner) view(R.id.spnKategori)).setSelection(3);
        idle();
        // Category 3 unlocks the title fields and shows the custom-titles hint.
        assertEquals(AppSettings.msgCustomTitlesHint, ShadowToast.getTextOfLatestToast());
        EditText title1 = view(R.id.etBaslik1);
        assertTrue(title1.isEnabled());
        title1.setText("PIN");
        ((EditText) view(R.id.etBaslik2)).setText("");
        AddEntryFragment.keyEdit.setText("wifi");
        AddEntryFragment.dataEdit1.setText("1234");
        click(R.id.btnSave);
        assertEquals("PIN" + TITLE_SEPARATOR + "1234", AppSettings.entries.get("wifi").get(1));
        // A blank title is stored as ? and an empty value as -, each joined by the separator.
        assertEquals("?" + TITLE_SEPARATOR + "-", AppSettings.entries.get("wifi").get(2));

        click(view(R.id.btn_ilk));
        // First goes to mail and last comes back to wifi, so the titles are read back from the
        // stored field and locked again.
        click(view(R.id.btn_son));
        assertEquals("PIN", text(title1));
        assertEquals("1234", text(AddEntryFragment.dataEdit1));
        assertFalse(title1.isEnabled());
    }

    @Test
    public void emptyOrDuplicateKeysAreRefused() throws Exception {
        createVault("s3cret");
        addEntry(0, "mail", "me");
        addEntry(0, "mail", "other");
        // The duplicate is refused before anything changes: mail keeps me and the page stays in
        // edit mode.
        assertEquals(AppSettings.msgKeyExists, dialogMessage());
        assertEquals("me", AppSettings.entries.get("mail").get(1));
        assertEquals(View.VISIBLE, view(R.id.btnSave).getVisibility());
        AddEntryFragment.keyEdit.setText("");
        click(R.id.btnSave);
        assertEquals(AppSettings.msgKeyEmpty, dialogMessage());
        assertEquals(1, AppSettings.entries.size());
        // Neither refusal wrote to db.psmx, which still has six settings lines and one entry line.
        assertEquals(7, dbLines().size());
    }

    @Test
    public void keyFilterDropsTheSeparatorCharacters() {
        createVault("s3cret");
        click(AddEntryFragment.addButton);
        // Appended one character at a time so each insertion passes through the filter.
        for (char c : "Net\u2588fl\u2705ix\u2022".toCharArray()) AddEntryFragment.keyEdit.append(String.valueOf(c));
        assertEquals("Netflix", text(AddEntryFragment.keyEdit));
    }

    @Test
    public void theFreeVersionStopsAtSevenEntries() {
        createVault("s3cret");
        for (int i = 1; i <= 7; i++) addEntry(0, "entry" + i, "x");
        click(AddEntryFragment.addButton);
        // The eighth add shows the rate message and never opens editing, and the List's add button
        // likewise stays on page 0.
        assertEquals(AppSettings.rateMessage, dialogMessage());
        assertEquals(View.INVISIBLE, view(R.id.btnSave).getVisibility());
        MainActivity.viewPager.setCurrentItem(0);
        click(VaultFragment.addButton);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals(7, AppSettings.entries.size());
    }

    @Test
    public void editReplacesAndRenames() throws Exception {
        createVault("s3cret");
        addEntry(0, "mail", "me");
        addEntry(0, "shop", "buyer");
        // The Record page's edit button changes the entry it shows, here shop, the last one added.
        click(AddEntryFragment.editButton);
        AddEntryFragment.dataEdit1.setText("seller");
        click(R.id.btnSave);
        assertEquals("'shop'" + AppSettings.msgUpdatedSuffix, ShadowToast.getTextOfLatestToast());
        assertEquals("seller", AppSettings.entries.get("shop").get(1));

        click(view(R.id.btn_ilk));
        click(AddEntryFragment.editButton);
        AddEntryFragment.keyEdit.setText("email");
        click(R.id.btnSave);
        // Renaming reports old ===> new, moves the entry with its data to the end of the order,
        // and leaves 8 lines: six settings and two entries.
        assertEquals("mail ===> email", dialogMessage());
        assertEquals(Arrays.asList("shop", "email"), keys());
        assertEquals("me", AppSettings.entries.get("email").get(1));
        assertEquals("email", text(AddEntryFragment.keyEdit));
        assertEquals(8, dbLines().size());

        click(AddEntryFragment.editButton);
        AddEntryFragment.keyEdit.setText("shop");
        click(R.id.btnSave);
        // Renaming onto an existing key is refused, and both entries keep their data.
        assertEquals(AppSettings.msgKeyExists, dialogMessage());
        assertEquals(Arrays.asList("shop", "email"), keys());
        assertEquals("seller", AppSettings.entries.get("shop").get(1));
        assertEquals("me", AppSettings.entries.get("email").get(1));
    }

    @Test
    public void deleteShowsTheNextEntryOrTellsTheListIsEmpty() {
        createVault("s3cret");
        addEntry(0, "a", "1");
        addEntry(0, "b", "2");
        addEntry(0, "c", "3");
        click(view(R.id.btn_ilk));
        click(view(R.id.btn_ileri));
        click(AddEntryFragment.deleteButton);
        // The negative button keeps all three entries.
        answerDialog(android.R.id.button2);
        assertEquals(3, AppSettings.entries.size());
        click(AddEntryFragment.deleteButton);
        assertEquals("'b'" + AppSettings.msgConfirmDeleteSuffix, dialogMessage());
        answerDialog(android.R.id.button1);
        assertEquals("'b'" + AppSettings.msgDeletedSuffix, ShadowToast.getTextOfLatestToast());
        // Deleting b from the middle shows the entry after it, c.
        assertEquals("c", text(AddEntryFragment.keyEdit));

        click(AddEntryFragment.deleteButton);
        answerDialog(android.R.id.button1);
        assertEquals(Arrays.asList("a"), keys());
        // Deleting c, now the last entry, falls back to a, the only one left.
        assertEquals("a", text(AddEntryFragment.keyEdit));

        click(AddEntryFragment.deleteButton);
        answerDialog(android.R.id.button1);
        // Deleting the last remaining entry clears the page and sets the count to 0; a further
        // delete reports that there are no entries.
        assertEquals(AppSettings.msgListEmpty, dialogMessage());
        assertEquals("", text(AddEntryFragment.keyEdit));
        assertEquals("0", text(VaultFragment.countText));
        click(AddEntryFragment.deleteButton);
        assertEquals(AppSettings.noEntriesDeleteMsg, dialogMessage());
    }

    @Test
    public void cancelReturnsToTheEntryShownBefore() {
        createVault("s3cret");
        addEntry(0, "a", "1");
        addEntry(0, "b", "2");
        click(view(R.id.btn_ilk));
        click(AddEntryFragment.addButton);
        AddEntryFragment.keyEdit.setText("c");
        click(R.id.btnCancel);
        // Cancelling an add returns to the entry shown before, a, not to the half-typed c.
        assertEquals("a", text(AddEntryFragment.keyEdit));
        assertEquals("1", text(AddEntryFragment.dataEdit1));

        click(AddEntryFragment.editButton);
        AddEntryFragment.dataEdit1.setText("changed");
        click(R.id.btnCancel);
        // Cancelling an edit restores the stored value and leaves the order unchanged.
        assertEquals("1", text(AddEntryFragment.dataEdit1));
        assertEquals(Arrays.asList("a", "b"), keys());
        assertEquals(View.VISIBLE, AddEntryFragment.addButton.getVisibility());
    }

    @Test
    public void browseStopsAtTheEnds() {
        createVault("s3cret");
        click(view(R.id.btn_ilk));
        // On an empty vault, each browse button reports the empty list.
        assertEquals(AppSettings.msgEmptyOnFirst, ShadowToast.getTextOfLatestToast());
        click(view(R.id.btn_ileri));
        assertEquals(AppSettings.msgEmptyOnNext, ShadowToast.getTextOfLatestToast());

        addEntry(0, "a", "1");
        addEntry(0, "b", "2");
        addEntry(0, "c", "3");
        click(view(R.id.btn_ilk));
        assertEquals(AppSettings.msgFirstEntry, ShadowToast.getTextOfLatestToast());
        click(view(R.id.btn_geri));
        // Previous on the first entry and next on the last report that there is none and stay put,
        // as the later move back to b shows.
        assertEquals(AppSettings.msgNoPreviousEntry, ShadowToast.getTextOfLatestToast());
        click(view(R.id.btn_ileri));
        assertEquals("b", text(AddEntryFragment.keyEdit));
        assertEquals("2", text(AddEntryFragment.dataEdit1));
        click(view(R.id.btn_son));
        assertEquals("c", text(AddEntryFragment.keyEdit));
        click(view(R.id.btn_ileri));
        assertEquals(AppSettings.msgNoNextEntry, ShadowToast.getTextOfLatestToast());
        click(view(R.id.btn_geri));
        assertEquals("b", text(AddEntryFragment.keyEdit));
    }
}
