/*
 * Gives Robolectric tests a base that starts MainActivity, drains the main looper after every
 * step, and drives the pages through view ids and the fragments' static fields. Because app state
 * lives in static fields, freshProcess resets it before each test and again on restart. db.psmx in
 * the app's files directory survives that reset, so a restart lands on the login form of an
 * existing vault. Helpers read dialog messages, press dialog buttons, and build a vault and its
 * entries with fixed reminder, question and answer values.
 */
package talnelor.passmax;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

// Starts MainActivity as the launcher does and works its pages' views as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    MainActivity activity;

    // A new start is a new process: the shared state starts empty.
    @Before
    public void freshProcess() {
        // Only these fields are reset; loaded texts, colours and db.psmx carry over, which is why
        // restart lands on the login form.
        AppSettings.entries.clear();
        AppSettings.settings.clear();
        AppSettings.failedAttempts = 0;
        AppSettings.selectedAccount = null;
        AppSettings.language = null;
    }

    void start() {
        start(null);
    }

    void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so all three pages exist
        // before the looper is drained.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    void restart() {
        freshProcess();
        start();
    }

    static void idle() {
        // Runs delayed tasks as well as pending ones, so each click's posted work is finished
        // before the next assertion.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String dialogMessage() {
        // Reads the latest dialog's message view; with no dialog shown, getLatestDialog gives null
        // and this throws.
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    static void answerDialog(int button) {
        // button1 is the positive button and button2 the negative one.
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    File dbFile() {
        return new File(activity.getFilesDir(), "db.psmx");
    }

    List<String> dbLines() throws Exception {
        return Files.readAllLines(dbFile().toPath());
    }

    void createVault(String password) {
        start();
        ((EditText) view(R.id.etCreateDbPw1)).setText(password);
        ((EditText) view(R.id.etCreateDbPw2)).setText(password);
        ((EditText) view(R.id.etCreateDbReminder)).setText("my pet");
        ((EditText) view(R.id.etCreateDbSecurityQuestion)).setText("First school?");
        ((EditText) view(R.id.etCreateDbSecurityAnswer)).setText("Ada");
        // All five fields are filled because the create button stays hidden until they are;
        // ListPageTest relies on the reminder, question and answer given here.
        click(R.id.btnCreateDb);
    }

    void login(String password) {
        ((EditText) view(R.id.etLoginDbPw)).setText(password);
        click(R.id.btnLoginDb);
    }

    // Adds an entry on the Record page: category, key, then fields 1 to 5.
    void addEntry(int category, String key, String... fields) {
        click(AddEntryFragment.addButton);
        ((Spinner) view(R.id.spnKategori)).setSelection(category);
        // Idling after setSelection lets the spinner's listener apply the category before the
        // fields are typed.
        idle();
        AddEntryFragment.keyEdit.setText(key);
        EditText[] data = {AddEntryFragment.dataEdit1, AddEntryFragment.dataEdit2, AddEntryFragment.dataEdit3,
                AddEntryFragment.dataEdit4, AddEntryFragment.dataEdit5};
        // At most five fields can be given; a sixth would run past the array.
        for (int i = 0; i < fields.length; i++) data[i].setText(fields[i]);
        click(R.id.btnSave);
    }
}
