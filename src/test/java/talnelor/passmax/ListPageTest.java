/*
 * Drives the List page through the vault's life: creating it field by field, logging in with a
 * count of wrong passwords, the forgot-password rescue, and the open, edit, delete and add
 * buttons. It also covers lock, exit and rating, and the headers that cover the other pages until
 * login. Panels are shown or hidden by layout height, so height(id) is the main probe: 0 means
 * collapsed and a positive size means shown.
 */
package talnelor.passmax;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListPageTest extends AppTestBase {

    private int height(int id) {
        // Returns LayoutParams.height, which is negative for WRAP_CONTENT, so only panels with a
        // fixed size read as above 0.
        return view(id).getLayoutParams().height;
    }

    @Test
    public void createVaultGuidesThroughTheFieldsAndWritesDb() throws Exception {
        start();
        EditText password = view(R.id.etCreateDbPw1), confirm = view(R.id.etCreateDbPw2);
        TextView note = view(R.id.tvSifreBelirleyinizNotu);
        View reminder = view(R.id.etCreateDbReminder), create = view(R.id.btnCreateDb);
        assertTrue(height(R.id.liCreateDb) > 0);
        assertEquals(0, height(R.id.liLoginDb));

        password.setText("s3cret");
        // With the confirmation one character short, the note turns to the mismatch text in
        // errorColor and the reminder field hides until the two match.
        confirm.setText("s3cre");
        assertEquals(AppSettings.passwordMismatchText, text(note));
        assertEquals(AppSettings.errorColor, note.getCurrentTextColor());
        assertEquals(View.INVISIBLE, reminder.getVisibility());
        confirm.setText("s3cret");
        assertEquals(AppSettings.passwordHint, text(note));
        assertEquals(View.VISIBLE, reminder.getVisibility());
        ((EditText) reminder).setText("my pet");
        // Once the reminder is filled the note asks for the rest, and the create button stays
        // hidden while the question and answer are empty.
        assertEquals(AppSettings.fillFieldsHint, text(note));
        assertEquals(View.INVISIBLE, create.getVisibility());

        ((CheckBox) view(R.id.cbxCreateDbShowPw)).setChecked(true);
        // The show-password box clears the transformation method of both fields, so they show
        // plain text.
        assertNull(password.getTransformationMethod());
        assertNull(confirm.getTransformationMethod());

        createVault("s3cret");
        // Six settings lines and no entry lines; each entry adds one line.
        assertEquals(6, dbLines().size());
        assertEquals(AppSettings.dbCreatedMsg, ShadowToast.getTextOfLatestToast());
        assertTrue(height(R.id.liNormal) > 0);
        assertEquals(0, height(R.id.liCreateDb));
    }

    @Test
    public void loginCountsWrongPasswordsThenLoadsTheEntries() {
        createVault("s3cret");
        addEntry(0, "mail", "me");
        // restart clears the static state but keeps db.psmx, so the vault now asks for its
        // password.
        restart();
        assertTrue(height(R.id.liLoginDb) > 0);

        // The empty try is refused and not counted: after it, two wrong passwords give counts of
        // 2.
        login("");
        assertEquals(AppSettings.loginPasswordRequiredMsg, dialogMessage());
        login("wrong");
        login("wrong");
        assertEquals(AppSettings.wrongPasswordMsg1 + "\n" + AppSettings.wrongPasswordMsg2 + "2\n"
                + AppSettings.wrongPasswordMsg3 + "2", dialogMessage());
        // The forgot-password button stays hidden after two wrong passwords and appears with the
        // third, together with the last-attempt warning.
        assertEquals(View.INVISIBLE, VaultFragment.forgotPasswordButton.getVisibility());
        login("wrong");
        assertEquals(AppSettings.lastAttemptMsg, dialogMessage());
        assertEquals(View.VISIBLE, VaultFragment.forgotPasswordButton.getVisibility());

        // The right password still opens the vault after three wrong ones, loads the entry into
        // the count and the list, and shows it on the Record page.
        login("s3cret");
        assertEquals("1", text(VaultFragment.countText));
        assertEquals("mail", VaultFragment.entryList.getItemAtPosition(0));
        assertEquals("mail", text(AddEntryFragment.keyEdit));
        assertEquals("me", text(AddEntryFragment.dataEdit1));
        assertTrue(height(R.id.liNormal) > 0);
        assertEquals(0, height(R.id.liLoginDb));

        ((CheckBox) view(R.id.cbxLoginDbShowReminder)).setChecked(true);
        assertTrue(height(R.id.liLoginDbReminder) > 0);
        assertEquals("my pet", text(view(R.id.tvLoginDbReminder)));
    }

    @Test
    public void forgotPasswordOpensTheRescueThatGivesThePasswordBack() {
        createVault("s3cret");
        restart();
        // Three wrong passwords reveal the button, and clicking it switches the pager to the
        // Settings page and opens the rescue panel with the stored question.
        for (int i = 0; i < 3; i++) login("wrong");
        click(VaultFragment.forgotPasswordButton);
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        // Compared with 0 because the opened panel's height is WRAP_CONTENT, a negative value.
        assertTrue(SettingsFragment.rescuePwLayout.getLayoutParams().height != 0);
        assertEquals("First school?", text(view(R.id.tvRescueQuestion)));

        click(R.id.btnRescue);
        assertEquals(AppSettings.msgAnswerEmpty, dialogMessage());
        ((EditText) view(R.id.etRescueAnswer)).setText("Bob");
        click(R.id.btnRescue);
        assertEquals(AppSettings.msgWrongAnswer, dialogMessage());
        ((EditText) view(R.id.etRescueAnswer)).setText("Ada");
        click(R.id.btnRescue);
        assertEquals(AppSettings.msgMasterPasswordPrefix + "s3cret", dialogMessage());
    }

    @Test
    public void listActionsNeedEntriesAndASelection() {
        createVault("s3cret");
        // createVault leaves the vault open; each button refuses first because there are no
        // entries, then because nothing is selected.
        click(VaultFragment.openButton);
        assertEquals(AppSettings.noEntriesViewMsg, dialogMessage());
        click(VaultFragment.editButton);
        assertEquals(AppSettings.noEntriesEditMsg, dialogMessage());
        click(VaultFragment.deleteButton);
        assertEquals(AppSettings.noEntriesDeleteMsg, dialogMessage());

        addEntry(0, "bank", "b1");
        addEntry(0, "mail", "m1");
        click(VaultFragment.openButton);
        assertEquals(AppSettings.noSelectionViewMsg, dialogMessage());
        click(VaultFragment.editButton);
        assertEquals(AppSettings.noSelectionEditMsg, dialogMessage());
        click(VaultFragment.deleteButton);
        assertEquals(AppSettings.noSelectionDeleteMsg, dialogMessage());

        MainActivity.viewPager.setCurrentItem(0);
        // Clicking row 0 selects bank and shows it on the Record page.
        VaultFragment.entryList.performItemClick(null, 0, 0);
        idle();
        assertEquals("bank", text(AddEntryFragment.keyEdit));
        assertEquals("b1", text(AddEntryFragment.dataEdit1));
        // Moving the Record page on to mail leaves the List's selection alone: edit still loads
        // bank with b1, and saving it unchanged keeps both entries as they were.
        click(view(R.id.btn_ileri));
        click(VaultFragment.editButton);
        assertEquals("b1", text(AddEntryFragment.dataEdit1));
        click(R.id.btnSave);
        assertEquals("b1", AppSettings.entries.get("bank").get(1));
        assertEquals("m1", AppSettings.entries.get("mail").get(1));
        click(VaultFragment.openButton);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        click(VaultFragment.editButton);
        assertEquals(View.VISIBLE, view(R.id.btnSave).getVisibility());
        assertTrue(AddEntryFragment.keyEdit.isEnabled());
        click(R.id.btnCancel);

        click(VaultFragment.deleteButton);
        // Confirming removes the selected bank, leaves one entry, and clears the selection, so
        // edit asks for one again.
        answerDialog(android.R.id.button1);
        assertEquals(Arrays.asList("mail"), new ArrayList<>(AppSettings.entries.keySet()));
        assertEquals("1", text(VaultFragment.countText));
        click(VaultFragment.editButton);
        assertEquals(AppSettings.noSelectionEditMsg, dialogMessage());

        MainActivity.viewPager.setCurrentItem(0);
        // Add switches to the Record page with an empty key and the save button showing.
        click(VaultFragment.addButton);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals("", text(AddEntryFragment.keyEdit));
        assertEquals(View.VISIBLE, view(R.id.btnSave).getVisibility());
    }

    @Test
    public void lockRestartsTheLauncherActivityAtTheLogin() {
        createVault("s3cret");
        login("wrong");
        // Locking shows its toast, resets the wrong-password count from 1 to 0 and starts
        // MainActivity anew; started with that intent and with no state reset, the activity opens
        // on the login form.
        click(R.id.btnLock);
        assertEquals(AppSettings.lockMsg, ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppSettings.failedAttempts);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        assertTrue(height(R.id.liLoginDb) > 0);
        assertEquals(0, height(R.id.liNormal));
    }

    @Test
    public void exitAsksFirstAndCancelKeepsTheApp() {
        createVault("s3cret");
        click(R.id.btnExit);
        assertEquals(AppSettings.exitMessage, dialogMessage());
        // The negative button closes the dialog and leaves the activity running.
        answerDialog(android.R.id.button2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateDialogOpensTheStoreLinkOrElseTheWebLink() {
        createVault("s3cret");
        click(R.id.ivLicDemoOrPro);
        assertEquals(AppSettings.rateMessage, dialogMessage());
        // Without activity checking, Robolectric starts any intent, so the first choice, rateUrl,
        // is the one started.
        answerDialog(android.R.id.button1);
        assertEquals(Uri.parse(AppSettings.rateUrl), shadowOf(activity).getNextStartedActivity().getData());

        Application app = RuntimeEnvironment.getApplication();
        // With checking on, an intent starts only if it has a registered handler; this test
        // registers one only for the web link, so the dialog falls back to rateUrlFallback.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.rateUrlFallback));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.ivLicDemoOrPro);
        answerDialog(android.R.id.button1);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void headersCoverRecordAndSettingsUntilLogin() {
        createVault("s3cret");
        restart();
        // Before login the Record page's header covers the whole screen and the Settings language
        // layout is collapsed; after login the header shrinks to 5 dp and the language layout
        // opens to 300 dp, rounded because dpToPx returns a float.
        assertEquals(View.VISIBLE, AddEntryFragment.headerText.getVisibility());
        assertEquals(AppSettings.screenHeight, AddEntryFragment.headerLayout.getLayoutParams().height);
        assertEquals(View.VISIBLE, SettingsFragment.ustTextView.getVisibility());
        assertEquals(0, SettingsFragment.selectLangLayout.getLayoutParams().height);
        assertEquals(AppSettings.screenWidth, AddEntryFragment.headerLayout.getLayoutParams().width);

        login("s3cret");
        assertEquals(View.INVISIBLE, AddEntryFragment.headerText.getVisibility());
        assertEquals(Math.round(AppSettings.dpToPx(5, activity)), AddEntryFragment.headerLayout.getLayoutParams().height);
        assertEquals(View.INVISIBLE, SettingsFragment.ustTextView.getVisibility());
        assertEquals(Math.round(AppSettings.dpToPx(300, activity)), SettingsFragment.selectLangLayout.getLayoutParams().height);
    }
}
