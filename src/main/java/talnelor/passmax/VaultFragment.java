/*
 * Runs the vault's entry screen: on first launch it creates an encrypted database file from a
 * master password, a reminder and a security question, and on later launches it checks the master
 * password and loads the stored entries into a list. onCreateView fixes the order of the work: it
 * reads the screen size, derives the header key, reads the file's settings and secrets (which also
 * set the locale), loads localized strings, then wires the views and picks the create or login
 * panel. Almost all shared state lives in static fields of AppSettings. Other fragments' static
 * views are driven from here, either by resizing them or by calling performClick on their buttons.
 */
package talnelor.passmax;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The fragment switches among three panels (create, login, normal list) by giving one a height and
 * collapsing the other two to zero. Its button handlers either act directly or forward to
 * AddEntryFragment, SettingsFragment and MainActivity.viewPager.
 */
public class VaultFragment extends Fragment {

    /**
     * These public static views are reassigned on every onCreateView, so they always point at the
     * views of the most recently created instance.
     */
    public static TextView countText;
    public static Button deleteButton;
    public static Button editButton;
    public static Button forgotPasswordButton;
    public static Button loadBackupButton;
    public static LinearLayout listButtonsLayout;
    public static ListView entryList;
    public static Button addButton;
    public static Button backupButton;
    public static Button openButton;
    public static TextView warningText;
    ImageView licenseImage;
    /**
     * Points at db.psmx in the app's files directory. Rows 0 to 5 are the encrypted settings,
     * build string, master password, reminder, security question and answer, all encrypted with
     * cryptKey. Every row after that is one entry encrypted with dbKey.
     */
    File dbFile;
    LinearLayout loginDbLayout;
    LinearLayout normalLayout;
    LinearLayout createDbLayout;
    /**
     * This class only ever sets the field to NORMAL, and does so after a successful login.
     */
    VaultState state;
    private Button lockButton;
    private Button exitButton;
    private CheckBox loginShowPasswordCheckBox;
    private TextView loginReminderText;
    private EditText securityQuestionField;
    private Button loginButton;
    private EditText reminderField;
    private EditText createPasswordField;
    private LinearLayout reminderLayout;
    private EditText confirmPasswordField;
    private EditText securityAnswerField;
    private Button createButton;
    private TextView createNoteText;
    private EditText loginPasswordField;
    private CheckBox createShowPasswordCheckBox;
    private int baseHeight = 380;
    private String pendingValue = "";
    private CheckBox loginReminderCheckBox;

    /**
     * The width is always the full screen width in pixels, and the height is given in dp and
     * converted to pixels. A height of 0 collapses the layout, which is how the panels are hidden
     * without changing their visibility. AppSettings.screenWidth must already be set by
     * loadScreenSize.
     */
    private void setLayoutSize(LinearLayout target, int height) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.width = AppSettings.screenWidth;
        params.height = Math.round(AppSettings.dpToPx(height, getContext()));
        target.setLayoutParams(params);
    }

    /**
     * Any duration other than Toast.LENGTH_SHORT, including an out-of-range value, is shown as
     * LENGTH_LONG.
     */
    private void showToast(String msg, int duration) {
        if (duration == Toast.LENGTH_SHORT) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } else Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a cancelable one-button dialog. Its button has a null listener, so pressing it only
     * dismisses the dialog.
     */
    private void showDialog(String message, String buttonText) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Rebuilds the adapter from the current key set of AppSettings.entries each time it is called,
     * so the list shows entry names only, in the map's iteration order. The count label shows the
     * map size.
     */
    private void fillAccountList() {
        List<String> allRecords = new ArrayList<>(AppSettings.entries.keySet());
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), R.layout.mylv, android.R.id.text1, allRecords);
        entryList.setAdapter(listAdapter);
        countText.setText(Integer.toString(AppSettings.entries.size()));
    }

    /**
     * hideCreateFieldsAndButton also hides the create button, while hideCreateFields leaves the
     * button's visibility as it is. validateCreateFields relies on that difference.
     */
    private void hideCreateFieldsAndButton() {
        reminderField.setVisibility(View.INVISIBLE);
        securityQuestionField.setVisibility(View.INVISIBLE);
        securityAnswerField.setVisibility(View.INVISIBLE);
        createButton.setVisibility(View.INVISIBLE);
    }

    private void hideCreateFields() {
        reminderField.setVisibility(View.INVISIBLE);
        securityQuestionField.setVisibility(View.INVISIBLE);
        securityAnswerField.setVisibility(View.INVISIBLE);
    }

    private void showCreateFields() {
        reminderField.setVisibility(View.VISIBLE);
        securityQuestionField.setVisibility(View.VISIBLE);
        securityAnswerField.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes the create panel on every edit. If both password fields are empty, the extra
     * fields hide and the neutral note returns. If the two passwords differ (including when only
     * one is filled), the mismatch text shows in the error colour and the fields and button hide.
     * If they match, the extra fields appear, but the button stays hidden until reminder, question
     * and answer are all non-empty. For example, "ab"/"ab" with only a reminder typed shows
     * fillFieldsHint and no button.
     */
    private void validateCreateFields() {
        if (createPasswordField.length() == 0 && confirmPasswordField.length() == 0) {
            hideCreateFields();
            createNoteText.setTextColor(Color.BLACK);
            createNoteText.setText(getResources().getString(R.string.tvSifreBelirleyinizNotu));
        } else if (!createPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            createNoteText.setTextColor(AppSettings.errorColor);
            createNoteText.setText(AppSettings.passwordMismatchText);
            hideCreateFieldsAndButton();
        } else {
            createNoteText.setTextColor(AppSettings.okColor);
            showCreateFields();
            createButton.setVisibility(View.INVISIBLE);
            if (reminderField.getText().length() == 0 && securityQuestionField.getText().length() == 0 && securityAnswerField.getText().length() == 0) {
                createNoteText.setText(AppSettings.passwordHint);
            } else if (reminderField.getText().length() > 0 && securityQuestionField.getText().length() > 0 && securityAnswerField.getText().length() > 0) {
                createNoteText.setText(AppSettings.passwordsMatchHint);
                createButton.setVisibility(View.VISIBLE);
            } else {
                createNoteText.setText(AppSettings.fillFieldsHint);
            }
        }
    }

    /**
     * Gives the list panel the screen height converted to dp minus 120. For example, if pxToDp
     * returns 640, the panel gets 520 dp. It also collapses the login and create panels and
     * shrinks parts of AddEntryFragment and SettingsFragment, so those fragments' static views
     * must already exist.
     */
    private void showNormalView() {
        float screenHeightDp = AppSettings.pxToDp(AppSettings.screenHeight, getContext());
        setLayoutSize(normalLayout, ((int) screenHeightDp - 120));
        setLayoutSize(loginDbLayout, 0);
        setLayoutSize(createDbLayout, 0);
        setLayoutSize(AddEntryFragment.headerLayout, 5);
        AddEntryFragment.headerText.setVisibility(View.INVISIBLE);
        setLayoutSize(SettingsFragment.topLayout, 5);
        setLayoutSize(SettingsFragment.settingsLayout, 60);
        setLayoutSize(SettingsFragment.selectLangLayout, 300);
        setLayoutSize(SettingsFragment.changePwLayout, 0);
        setLayoutSize(SettingsFragment.rescuePwLayout, 0);
        SettingsFragment.ustTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the create panel gets height (350 dp). Focus and the focus colour go to the first
     * password field so typing can start at once.
     */
    private void showCreateDbView() {
        setLayoutSize(createDbLayout, 350);
        setLayoutSize(loginDbLayout, 0);
        setLayoutSize(normalLayout, 0);
        createPasswordField.requestFocus();
        createPasswordField.setTextColor(AppSettings.focusColor);
    }

    /**
     * Only the login panel gets height (200 dp), and focus moves to the password field.
     */
    private void showLoginView() {
        setLayoutSize(loginDbLayout, 200);
        setLayoutSize(createDbLayout, 0);
        setLayoutSize(normalLayout, 0);
        loginPasswordField.requestFocus();
        loginPasswordField.setTextColor(AppSettings.focusColor);
    }

    /**
     * Sets AppSettings.cryptKey, the key for the six header rows, by decrypting a constant with
     * CryptoUtil. If that throws, an error dialog is shown and cryptKey keeps its previous value.
     * The key must be set before loadSettings or the create handler use it.
     */
    private void loadDbKey() {
        try {
            AppSettings.cryptKey = CryptoUtil.decrypt("xmx", "91D1D0FD7FFFCF73256657980AE23086");
        } catch (Exception e1) {
            showDialog(getResources().getString(R.string.err1), getResources().getString(R.string.btnOk));
        }
    }

    /**
     * Copies every user-facing string from resources into AppSettings statics. It runs after
     * initDbState, so any locale applied by loadSettings through setLocale is already in effect
     * and the cached texts are in the chosen language.
     */
    private void loadStrings() {
        AppSettings.okText = getResources().getString(R.string.btnOk);
        AppSettings.cancelText = getResources().getString(R.string.btnCancel);
        AppSettings.yesText = getResources().getString(R.string.btnYes);
        AppSettings.passwordHint = getResources().getString(R.string.str1);
        AppSettings.passwordsMatchHint = getResources().getString(R.string.str1001);
        AppSettings.fillFieldsHint = getResources().getString(R.string.str1002);
        AppSettings.passwordMismatchText = getResources().getString(R.string.str2);
        AppSettings.exitMessage = getResources().getString(R.string.str3a);
        AppSettings.exitTitle = getResources().getString(R.string.str3b);
        AppSettings.rateMessage = getResources().getString(R.string.str3001);
        AppSettings.aboutTitle = getResources().getString(R.string.str4a);
        AppSettings.aboutText = getResources().getString(R.string.str4b);
        AppSettings.introText1 = getResources().getString(R.string.str5a);
        AppSettings.introText2 = getResources().getString(R.string.str5b);
        AppSettings.introText3 = getResources().getString(R.string.str5c);
        AppSettings.introText4 = getResources().getString(R.string.str5d);
        AppSettings.linkTitle = getResources().getString(R.string.str6);
        AppSettings.linkText1 = getResources().getString(R.string.str6a);
        AppSettings.linkText2 = getResources().getString(R.string.str6b);
        AppSettings.linkText3 = getResources().getString(R.string.str6c);
        AppSettings.linkText4 = getResources().getString(R.string.str6d);
        AppSettings.shareText = getResources().getString(R.string.str7);
        AppSettings.shareSubject = getResources().getString(R.string.str8);
        AppSettings.rateUrl = getResources().getString(R.string.str9);
        AppSettings.rateUrlFallback = getResources().getString(R.string.str10);
        AppSettings.encryptErrorMsg = getResources().getString(R.string.err3);
        AppSettings.writeErrorMsg = getResources().getString(R.string.err4);
        AppSettings.loadErrorMsg = getResources().getString(R.string.err5);
        AppSettings.readErrorMsg = getResources().getString(R.string.err6);
        AppSettings.errorMsg7 = getResources().getString(R.string.err7);
        AppSettings.errorMsg8 = getResources().getString(R.string.err8);
        AppSettings.errorMsg9 = getResources().getString(R.string.err9);
        AppSettings.errorMsg10 = getResources().getString(R.string.err10);
        AppSettings.errorMsg11 = getResources().getString(R.string.err11);
        AppSettings.noEntriesViewMsg = getResources().getString(R.string.msg1);
        AppSettings.noSelectionViewMsg = getResources().getString(R.string.msg2);
        AppSettings.noEntriesEditMsg = getResources().getString(R.string.msg3);
        AppSettings.noSelectionEditMsg = getResources().getString(R.string.msg4);
        AppSettings.noEntriesDeleteMsg = getResources().getString(R.string.msg5);
        AppSettings.noSelectionDeleteMsg = getResources().getString(R.string.msg6);
        AppSettings.reminderRequiredMsg = getResources().getString(R.string.msg7);
        AppSettings.questionRequiredMsg = getResources().getString(R.string.msg8);
        AppSettings.answerRequiredMsg = getResources().getString(R.string.msg9);
        AppSettings.loginPasswordRequiredMsg = getResources().getString(R.string.msg10);
        AppSettings.lockedOutMsg = getResources().getString(R.string.msg11);
        AppSettings.lastAttemptMsg = getResources().getString(R.string.msg1101);
        AppSettings.wrongPasswordMsg1 = getResources().getString(R.string.msg12a);
        AppSettings.wrongPasswordMsg2 = getResources().getString(R.string.msg12b);
        AppSettings.wrongPasswordMsg3 = getResources().getString(R.string.msg12c);
        AppSettings.dbCreatedMsg = getResources().getString(R.string.msg13);
        AppSettings.loggingInMsg = getResources().getString(R.string.msg14);
        AppSettings.lockMsg = getResources().getString(R.string.msg15);
        AppSettings.entryCountSuffix = getResources().getString(R.string.msg16);
        AppSettings.noEntriesFoundMsg = getResources().getString(R.string.msg17);
        AppSettings.msgSettingsSaved = getResources().getString(R.string.msg18);
        AppSettings.msgSettingsSaveError = getResources().getString(R.string.msg19);
        AppSettings.msgKeyEmpty = getResources().getString(R.string.msg20);
        AppSettings.msgKeyExists = getResources().getString(R.string.msg21);
        AppSettings.msgAddedSuffix = getResources().getString(R.string.msg22);
        AppSettings.msgAddError = getResources().getString(R.string.msg23);
        AppSettings.msgUpdatedSuffix = getResources().getString(R.string.msg24);
        AppSettings.msgUpdateError = getResources().getString(R.string.msg25);
        AppSettings.deleteTitle = getResources().getString(R.string.msg26);
        AppSettings.msgConfirmDeleteSuffix = getResources().getString(R.string.msg27);
        AppSettings.msgDeletedSuffix = getResources().getString(R.string.msg28);
        AppSettings.msgDeleteError = getResources().getString(R.string.msg29);
        AppSettings.msgListEmpty = getResources().getString(R.string.msg30);
        AppSettings.msgCustomTitlesHint = getResources().getString(R.string.msg31);
        AppSettings.msgEmptyOnFirst = getResources().getString(R.string.msg3101);
        AppSettings.msgFirstEntry = getResources().getString(R.string.msg3102a);
        AppSettings.msgEmptyOnLast = getResources().getString(R.string.msg3102b);
        AppSettings.msgLastEntry = getResources().getString(R.string.msg3102c);
        AppSettings.msgEmptyOnNext = getResources().getString(R.string.msg32);
        AppSettings.msgNoNextEntry = getResources().getString(R.string.msg33);
        AppSettings.msgEmptyOnPrevious = getResources().getString(R.string.msg34);
        AppSettings.msgNoPreviousEntry = getResources().getString(R.string.msg35);
        AppSettings.message36 = getResources().getString(R.string.msg36);
        AppSettings.msgAnswerEmpty = getResources().getString(R.string.msg37);
        AppSettings.msgWrongAnswer = getResources().getString(R.string.msg38);
        AppSettings.msgMasterPasswordPrefix = getResources().getString(R.string.msg39);
        AppSettings.message3901 = getResources().getString(R.string.msg3901);
        AppSettings.message3902a = getResources().getString(R.string.msg3902a);
        AppSettings.message3902b = getResources().getString(R.string.msg3902b);
        AppSettings.message3902c = getResources().getString(R.string.msg3902c);
        AppSettings.message3903 = getResources().getString(R.string.msg3903);
        AppSettings.message3904 = getResources().getString(R.string.msg3904);
        AppSettings.message3905a = getResources().getString(R.string.msg3905a);
        AppSettings.message3905b = getResources().getString(R.string.msg3905b);
        AppSettings.message3905c = getResources().getString(R.string.msg3905c);
        AppSettings.message40 = getResources().getString(R.string.msg40);
        AppSettings.message41 = getResources().getString(R.string.msg41);
        AppSettings.message42 = getResources().getString(R.string.msg42);
    }

    /**
     * Sets cryptKey first, then the build string from resources. The build string is overwritten
     * with the value stored in the file if loadSettings later succeeds.
     */
    private void loadAppInfo() {
        loadDbKey();
        AppSettings.appBuilt = getResources().getString(R.string.app_built);
    }

    /**
     * Reads the header rows only when the file exists. Without the file, the language "0", lock
     * setting "0" and device language from the default Locale stay in place. Those same values are
     * what the create handler later writes.
     */
    private void initDbState() {
        dbFile = new File(getContext().getFilesDir(), "db.psmx");
        //Defaults, kept when there is no db.psmx or its settings can't be read.
        AppSettings.language = "0";
        AppSettings.lockSetting = "0";
        AppSettings.deviceLanguage = Locale.getDefault().getLanguage();
        if (dbFile.exists()) {
            try {
                loadSettings();
            } catch (IOException e1) {
                showDialog(getResources().getString(R.string.err2), getResources().getString(R.string.btnOk));
            }
        }
    }

    /**
     * File presence alone picks the panel: a missing db.psmx means first use and shows the create
     * panel, otherwise the login panel.
     */
    private void chooseInitialView() {
        dbFile = new File(getContext().getFilesDir(), "db.psmx");
        if (!dbFile.exists()) {
            showCreateDbView();
        } else {
            showLoginView();
        }
    }

    /**
     * Yes opens rateUrl. If no activity can handle that URI, ActivityNotFoundException makes it
     * try rateUrlFallback instead, and that second attempt is not wrapped in a catch. Cancel does
     * nothing.
     */
    private void showRateDialog() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getContext());
        alert.setMessage(AppSettings.rateMessage);
        alert.setTitle("PassMax");
        alert.setIcon(R.drawable.question48a);
        alert.setPositiveButton(AppSettings.yesText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(AppSettings.rateUrl))
                            );
                        } catch (ActivityNotFoundException excp) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(AppSettings.rateUrlFallback))
                            );
                        }
                    }

                });
        alert.setNegativeButton(AppSettings.cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    /**
     * Resets the failed-login and session counters, then relaunches the app's launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP so the flow starts again from the login panel.
     */
    private void restartApp() {
        AppSettings.failedAttempts = 0;
        AppSettings.sessionCounter = 0;
        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Reads every line of db.psmx and skips the six header rows. Each remaining line is decrypted
     * with dbKey, so loadSettings (or the create handler) must have set dbKey first. The decrypted
     * text is split at the first delimiter into name and values, and the values are split again by
     * parseAccountList. For example, a 9-line file gives 3 entries and a toast of "3" plus
     * entryCountSuffix. With no entry lines, AppSettings.entries is not cleared and
     * noEntriesFoundMsg is shown. Decryption or split failures propagate to the caller.
     */
    private void loadAccounts() throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int entryCount, skipRows = 6;
        String accountKey, accountValue, msg;
        FileReader fr = new FileReader(dbFile);
        BufferedReader reader = new BufferedReader(fr);
        List<String> lines = new ArrayList<>();
        String line = null;
        //Get lines from db file and add them to a string list.
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        // This can be zero or negative for a short file. Both cases fall into the else branch
        // below and replace the message.
        entryCount = lines.size() - skipRows;
        msg = entryCount + AppSettings.entryCountSuffix;
        //Get current db entries if db is not empty, first 6 rows are secrets.
        if ((lines.size() - skipRows) > 0) {
            AppSettings.entries.clear();
            for (int i = skipRows; i < lines.size(); i++) {
                String encryptedAccount = lines.get(i);
                String decryptedAccount = CryptoUtil.decrypt(AppSettings.dbKey, encryptedAccount);
                //Entry name and values are separated by a fixed delimiter.
                accountKey = decryptedAccount.split("\u2588\u27051\u2022\u2588")[0];
                accountValue = decryptedAccount.split("\u2588\u27051\u2022\u2588")[1];
                AppSettings.entries.put(accountKey, parseAccountList(accountValue));
            }
        } else {
            msg = AppSettings.noEntriesFoundMsg;
        }
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Reads at most six lines. readLine runs before the count check, so a seventh line is read and
     * dropped. It needs cryptKey from loadDbKey and a file of at least six lines. If any
     * decryption throws, it shows err6 and returns early, so masterPassword, the reminder and
     * dbKey keep their previous values.
     */
    private void loadSettings() throws IOException {
        FileReader fr = new FileReader(dbFile);
        BufferedReader reader = new BufferedReader(fr);
        List<String> lines = new ArrayList<>();
        String line = null;
        int encryptedRowCount = 0;
        //Read first 6 encrypted rows of db.psmx
        while (((line = reader.readLine()) != null) && encryptedRowCount < 6) {
            encryptedRowCount++;
            lines.add(line);
        }
        reader.close();
        //Secrets
        String encryptedSettings = lines.get(0);
        String encryptedAppBuilt = lines.get(1);
        String encryptedMasterPassword = lines.get(2);
        String encryptedReminder = lines.get(3);
        String encryptedSecurityQuestion = lines.get(4);
        String encryptedSecurityAnswer = lines.get(5);
        String decryptedSettings = "";
        String decryptedAppBuilt = "";
        String decryptedMasterPassword = "";
        String decryptedReminder = "";
        String decryptedSecurityQuestion = "";
        String decryptedSecurityAnswer = "";
        try {
            decryptedSettings = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedSettings);
            decryptedAppBuilt = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedAppBuilt);
            decryptedMasterPassword = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedMasterPassword);
            decryptedReminder = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedReminder);
            decryptedSecurityQuestion = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedSecurityQuestion);
            decryptedSecurityAnswer = CryptoUtil.decrypt(AppSettings.cryptKey, encryptedSecurityAnswer);
        } catch (Exception e2) {
            showDialog(getResources().getString(R.string.err6), getResources().getString(R.string.btnOk));
            return;
        }
        // Every header value was written with three random characters on each side. substring(3,
        // length - 3) removes them, so "q7ZHELLOk2P" becomes "HELLO". The settings string then has
        // the form key:value>key:value, split first on ">" and then on ":".
        String accountSettings = decryptedSettings.substring(3, decryptedSettings.length() - 3);
        String[] settingsTokens = accountSettings.split(">");
        for (int i = 0; i < settingsTokens.length; i++) {
            // Only the parts before and after the first colon are used. A token without a colon
            // makes the [1] lookup throw.
            String settingKey = settingsTokens[i].split(":")[0];
            String settingValue = settingsTokens[i].split(":")[1];
            AppSettings.settings.put(settingKey, settingValue);
        }
        if (AppSettings.settings.containsKey("langdevice"))
            AppSettings.deviceLanguage = AppSettings.settings.get("langdevice");
        if (AppSettings.settings.containsKey("lang")) {
            AppSettings.language = AppSettings.settings.get("lang");
            // "0" means follow the device language stored under langdevice. Any other value is
            // applied as the locale directly.
            if (!AppSettings.language.equals("0")) setLocale(AppSettings.language);
            else {
                if (AppSettings.language.equals("0")) setLocale(AppSettings.deviceLanguage);
            }
            // The tab labels are set as literal text, not resources. Turkish gets Turkish labels,
            // and every other language, including an unknown device language, gets English ones.
            // This needs MainActivity's static tab views to be assigned already.
            switch (AppSettings.language) {
                case "0":
                    switch (AppSettings.deviceLanguage) {
                        case "en":
                            MainActivity.listTab.setText("List");
                            MainActivity.recordTab.setText("Record");
                            MainActivity.settingsTab.setText("Settings");
                            MainActivity.otherTab.setText("Other");
                            MainActivity.infoTab.setText("Info");
                            break;
                        case "tr":
                            MainActivity.listTab.setText("Liste");
                            MainActivity.recordTab.setText("Kayıt");
                            MainActivity.settingsTab.setText("Ayarlar");
                            MainActivity.otherTab.setText("Diğer");
                            MainActivity.infoTab.setText("Bilgi");
                            break;
                        default:
                            MainActivity.listTab.setText("List");
                            MainActivity.recordTab.setText("Record");
                            MainActivity.settingsTab.setText("Settings");
                            MainActivity.otherTab.setText("Other");
                            MainActivity.infoTab.setText("Info");
                            break;
                    }
                    break;
                case "en":
                    MainActivity.listTab.setText("List");
                    MainActivity.recordTab.setText("Record");
                    MainActivity.settingsTab.setText("Settings");
                    MainActivity.otherTab.setText("Other");
                    MainActivity.infoTab.setText("Info");
                    break;
                case "tr":
                    MainActivity.listTab.setText("Liste");
                    MainActivity.recordTab.setText("Kayıt");
                    MainActivity.settingsTab.setText("Ayarlar");
                    MainActivity.otherTab.setText("Diğer");
                    MainActivity.infoTab.setText("Bilgi");
                    break;
                default:
                    MainActivity.listTab.setText("List");
                    MainActivity.recordTab.setText("Record");
                    MainActivity.settingsTab.setText("Settings");
                    MainActivity.otherTab.setText("Other");
                    MainActivity.infoTab.setText("Info");
                    break;
            }
        }
        // Without a ralc key, the default lock setting "0" from initDbState stays.
        if (AppSettings.settings.containsKey("ralc"))
            AppSettings.lockSetting = AppSettings.settings.get("ralc");
        // The stored build string replaces the one loadAppInfo read from resources.
        AppSettings.appBuilt = decryptedAppBuilt.substring(3, decryptedAppBuilt.length() - 3);
        AppSettings.masterPassword = decryptedMasterPassword.substring(3, decryptedMasterPassword.length() - 3);
        AppSettings.reminderText = decryptedReminder.substring(3, decryptedReminder.length() - 3);
        AppSettings.securityQuestion = decryptedSecurityQuestion.substring(3, decryptedSecurityQuestion.length() - 3);
        AppSettings.securityAnswer = decryptedSecurityAnswer.substring(3, decryptedSecurityAnswer.length() - 3);
        //Compute db key.
        AppSettings.dbKey = AppSettings.masterPassword + "xmx";
    }

    /**
     * Changes both the JVM default locale and the resource configuration. Later
     * getResources().getString calls, such as those in loadStrings, then return text for that
     * language.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
    }

    /**
     * String.split drops trailing empty strings, so "a<d>b<d>" with d as the delimiter yields [a,
     * b]. Copying into an ArrayList makes the result resizable, unlike the fixed-size
     * Arrays.asList view.
     */
    private List<String> parseAccountList(String values) {
        String[] tokens = values.split("\u2588\u27052\u2022\u2588");
        return new ArrayList<>(Arrays.asList(tokens));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters. Screen size comes first for setLayoutSize, cryptKey before
        // loadSettings, and loadSettings (with its locale change) before loadStrings.
        loadScreenSize();
        loadAppInfo();
        initDbState();
        loadStrings();

        final View rootView = inflater.inflate(R.layout.activity_liste, container, false);

        //AdView
        AdView adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("C621E92FFA185313775E6EC13F6B4117").build();
        adView.loadAd(adRequest);

        //Widgets
        //Fragment 0
        openButton = rootView.findViewById(R.id.btnOpen);
        addButton = rootView.findViewById(R.id.btnAdd);
        editButton = rootView.findViewById(R.id.btnEdit);
        deleteButton = rootView.findViewById(R.id.btnDel);
        backupButton = rootView.findViewById(R.id.btnBckp);
        loadBackupButton = rootView.findViewById(R.id.btnLoadBckp);
        warningText = rootView.findViewById(R.id.tvKayitEkleniyorDuzenleniyorUyarisi);
        //Layouts
        normalLayout = rootView.findViewById(R.id.liNormal);
        createDbLayout = rootView.findViewById(R.id.liCreateDb);
        loginDbLayout = rootView.findViewById(R.id.liLoginDb);
        listButtonsLayout = rootView.findViewById(R.id.liListeButonlar);
        //Core
        entryList = rootView.findViewById(R.id.lvList);
        countText = rootView.findViewById(R.id.tvKs);

        //Fragment main, create db
        createPasswordField = rootView.findViewById(R.id.etCreateDbPw1);
        confirmPasswordField = rootView.findViewById(R.id.etCreateDbPw2);
        createShowPasswordCheckBox = rootView.findViewById(R.id.cbxCreateDbShowPw);
        reminderField = rootView.findViewById(R.id.etCreateDbReminder);
        securityQuestionField = rootView.findViewById(R.id.etCreateDbSecurityQuestion);
        securityAnswerField = rootView.findViewById(R.id.etCreateDbSecurityAnswer);
        createNoteText = rootView.findViewById(R.id.tvSifreBelirleyinizNotu);
        createButton = rootView.findViewById(R.id.btnCreateDb);

        //Fragment main, login db
        loginPasswordField = rootView.findViewById(R.id.etLoginDbPw);
        loginShowPasswordCheckBox = rootView.findViewById(R.id.cbxLoginDbShowPw);
        loginReminderCheckBox = rootView.findViewById(R.id.cbxLoginDbShowReminder);
        loginReminderText = rootView.findViewById(R.id.tvLoginDbReminder);
        loginButton = rootView.findViewById(R.id.btnLoginDb);

        //Fragment main
        hideCreateFieldsAndButton();
        reminderLayout = rootView.findViewById(R.id.liLoginDbReminder);
        // The reminder row starts collapsed, and the reminder checkbox later expands it to 30 dp.
        setLayoutSize(reminderLayout, 0);
        // All three password fields start masked. The show-password checkboxes remove or restore
        // this masking.
        createPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        loginPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        lockButton = rootView.findViewById(R.id.btnLock);
        exitButton = rootView.findViewById(R.id.btnExit);
        forgotPasswordButton = rootView.findViewById(R.id.btnLoginDbForgotPw);
        // The forgot-password button stays hidden until the third failed login attempt makes it
        // visible.
        forgotPasswordButton.setVisibility(View.INVISIBLE);
        backupButton.setVisibility(View.INVISIBLE);
        loadBackupButton.setVisibility(View.INVISIBLE);

        licenseImage = rootView.findViewById(R.id.ivLicDemoOrPro);

        // reminderText is already filled at this point when the file existed and loadSettings
        // succeeded, because initDbState ran earlier in this method.
        loginReminderText.setText(AppSettings.reminderText);

        // This must come after every panel layout has been looked up, because it resizes them.
        chooseInitialView();

        //Button events
        //Fragment 0
        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty map is checked first, then only whether a selection exists at all. If
                // both pass, the view moves to page 1.
                if (AppSettings.entries.size() == 0) {
                    showDialog(AppSettings.noEntriesViewMsg, AppSettings.okText);
                } else if (AppSettings.selectedAccount == null) {
                    showDialog(AppSettings.noSelectionViewMsg, AppSettings.okText);
                } else MainActivity.viewPager.setCurrentItem(1);
            }

        });

        licenseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below seven entries, it switches to page 1 and triggers AddEntryFragment's add
                // button as if the user had tapped it.
                if (AppSettings.entries.size() >= 7) {
                    //Entry limit reached, show the rate dialog instead.
                    showRateDialog();
                } else {
                    MainActivity.viewPager.setCurrentItem(1);
                    AddEntryFragment.addButton.performClick();
                }
            }

        });
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the open button, it checks that the selected name is still a key in the
                // map, so a stale selection is rejected.
                if (AppSettings.entries.size() == 0) {
                    showDialog(AppSettings.noEntriesEditMsg, AppSettings.okText);
                } else if (!AppSettings.entries.containsKey(AppSettings.selectedAccount)) {
                    showDialog(AppSettings.noSelectionEditMsg, AppSettings.okText);
                } else {
                    MainActivity.viewPager.setCurrentItem(1);
                    // The key must be set before the open click so the entry is loaded, and the
                    // entry must be loaded before the edit click.
                    AddEntryFragment.keyEdit.setText(AppSettings.selectedAccount);
                    AddEntryFragment.secretOpenButton.performClick();
                    AddEntryFragment.editButton.performClick();
                }
            }

        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same guards as edit. It loads the selected entry into AddEntryFragment
                // and triggers its delete button without changing the page.
                if (AppSettings.entries.size() == 0) {
                    showDialog(AppSettings.noEntriesDeleteMsg, AppSettings.okText);
                } else if (!AppSettings.entries.containsKey(AppSettings.selectedAccount)) {
                    showDialog(AppSettings.noSelectionDeleteMsg, AppSettings.okText);
                } else {
                    AddEntryFragment.keyEdit.setText(AppSettings.selectedAccount);
                    AddEntryFragment.secretOpenButton.performClick();
                    AddEntryFragment.deleteButton.performClick();
                }
            }

        });

        backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });


        loadBackupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        //Fragment main, create db
        createPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // All five create fields use this same watcher, so validateCreateFields reruns
                // after every keystroke in any of them.
                validateCreateFields();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateCreateFields();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        reminderField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateCreateFields();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        securityQuestionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateCreateFields();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        securityAnswerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateCreateFields();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        createPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Focused fields use focusColor and others use unfocusColor. The login password field
            // follows the same pattern.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    createPasswordField.setTextColor(AppSettings.focusColor);
                } else {
                    createPasswordField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    confirmPasswordField.setTextColor(AppSettings.focusColor);
                } else {
                    confirmPasswordField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });
        reminderField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    reminderField.setTextColor(AppSettings.focusColor);
                } else {
                    reminderField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });
        securityQuestionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    securityQuestionField.setTextColor(AppSettings.focusColor);
                } else {
                    securityQuestionField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });
        securityAnswerField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    securityAnswerField.setTextColor(AppSettings.focusColor);
                } else {
                    securityAnswerField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });

        //Fragment main, create db
        createShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation shows the text in plain form. A new
                // PasswordTransformationMethod masks it again. Both password fields change
                // together.
                if (isChecked) {
                    createPasswordField.setTransformationMethod(null);
                    confirmPasswordField.setTransformationMethod(null);
                } else {
                    createPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        //Fragment main, create db
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each required field is checked in order. The first empty one gets a dialog and
                // focus, and nothing is written to the file.
                if (reminderField.length() == 0) {
                    showDialog(AppSettings.reminderRequiredMsg, AppSettings.okText);
                    reminderField.requestFocus();
                } else if (securityQuestionField.length() == 0) {
                    showDialog(AppSettings.questionRequiredMsg, AppSettings.okText);
                    securityQuestionField.requestFocus();
                } else if (securityAnswerField.length() == 0) {
                    showDialog(AppSettings.answerRequiredMsg, AppSettings.okText);
                    securityAnswerField.requestFocus();
                } else {
                    //Create db file, save settings and transition to normal view
                    try {
                        // The file is created before encryption so that a failed encryption can
                        // delete it. Without that delete, the next launch would find the file and
                        // show the login panel.
                        dbFile.createNewFile();
                        // Builds the settings text as
                        // langdevice:<device>>lang:<language>>ralc:<lock>, the same format
                        // loadSettings splits on ">" and ":".
                        String decryptedSettings = "langdevice" + ":" + AppSettings.deviceLanguage + ">".concat("lang" + ":" + AppSettings.language) + ">" + "ralc" + ":" + AppSettings.lockSetting, encryptedSettings;
                        String decryptedAppBuilt, encryptedAppBuilt;
                        String decryptedMasterPassword, encryptedMasterPassword;
                        String decryptedReminder, encryptedReminder;
                        String decryptedSecurityQuestion, encryptedSecurityQuestion;
                        String decryptedSecurityAnswer, encryptedSecurityAnswer;
                        AppSettings.appBuilt = getResources().getString(R.string.app_built);
                        // These AppSettings values are set directly, so the session can continue
                        // without re-reading the file. dbKey is derived from the new password in
                        // the same way loadSettings derives it.
                        AppSettings.masterPassword = createPasswordField.getText().toString();
                        AppSettings.reminderText = reminderField.getText().toString();
                        AppSettings.securityQuestion = securityQuestionField.getText().toString();
                        AppSettings.securityAnswer = securityAnswerField.getText().toString();
                        AppSettings.dbKey = AppSettings.masterPassword + "xmx";
                        // Each value gets three random characters on both sides, which
                        // loadSettings strips with substring(3, length - 3).
                        decryptedSettings = AppSettings.randomString(3) + decryptedSettings + AppSettings.randomString(3);
                        decryptedAppBuilt = AppSettings.randomString(3) + AppSettings.appBuilt + AppSettings.randomString(3);
                        decryptedMasterPassword = AppSettings.randomString(3) + AppSettings.masterPassword + AppSettings.randomString(3);
                        decryptedReminder = AppSettings.randomString(3) + AppSettings.reminderText + AppSettings.randomString(3);
                        decryptedSecurityQuestion = AppSettings.randomString(3) + AppSettings.securityQuestion + AppSettings.randomString(3);
                        decryptedSecurityAnswer = AppSettings.randomString(3) + AppSettings.securityAnswer + AppSettings.randomString(3);
                        encryptedSettings = "";
                        encryptedAppBuilt = "";
                        encryptedMasterPassword = "";
                        encryptedReminder = "";
                        encryptedSecurityQuestion = "";
                        encryptedSecurityAnswer = "";
                        try {
                            // Every header row uses cryptKey, not dbKey. That is why loadSettings
                            // can read the rows before any password is known.
                            encryptedSettings = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSettings);
                            encryptedAppBuilt = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedAppBuilt);
                            encryptedMasterPassword = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedMasterPassword);
                            encryptedReminder = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedReminder);
                            encryptedSecurityQuestion = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSecurityQuestion);
                            encryptedSecurityAnswer = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSecurityAnswer);
                        } catch (Exception e1) {
                            showDialog(AppSettings.encryptErrorMsg, AppSettings.okText);
                            dbFile.delete();
                            return;
                        }
                        // Exactly six rows are written, joined by newlines with no trailing
                        // newline. A fresh file therefore has no entry lines, and loadAccounts
                        // reports noEntriesFoundMsg for it.
                        String finalString = encryptedSettings + "\n" + encryptedAppBuilt + "\n" + encryptedMasterPassword + "\n" + encryptedReminder + "\n" + encryptedSecurityQuestion + "\n" + encryptedSecurityAnswer;
                        // FileWriter truncates the file that createNewFile just made, then writes
                        // the six rows.
                        FileWriter fwout = new FileWriter(dbFile);
                        try {
                            fwout.write(finalString);
                        } finally {
                            fwout.close();
                        }
                        showToast(AppSettings.dbCreatedMsg, Toast.LENGTH_LONG);
                    } catch (IOException e1) {
                        showDialog(AppSettings.writeErrorMsg, AppSettings.okText);
                    }
                    // An encryption failure returned before this point, so the file was deleted
                    // and the create panel stays.
                    showNormalView();
                    //Hide keyboard.
                    hideKeyboard(securityQuestionField);
                }
            }
        });
        //Fragment main, login db
        loginPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    loginPasswordField.setTextColor(AppSettings.focusColor);
                } else {
                    loginPasswordField.setTextColor(AppSettings.unfocusColor);
                }
            }

        });
        loginShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginPasswordField.setTransformationMethod(null);
                } else {
                    loginPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        loginReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setLayoutSize(reminderLayout, 30);
                } else setLayoutSize(reminderLayout, 0);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password counts neither as a match nor as a failed attempt.
                if (loginPasswordField.length() == 0) {
                    showDialog(AppSettings.loginPasswordRequiredMsg, AppSettings.okText);
                    loginPasswordField.requestFocus();
                    return;
                } else {
                    // The typed text is compared with the masterPassword that loadSettings
                    // decrypted from row 2.
                    if (loginPasswordField.getText().toString().equals(AppSettings.masterPassword)) {
                        showToast(AppSettings.loggingInMsg, Toast.LENGTH_SHORT);
                        showNormalView();
                        try {
                            //Load current accounts.
                            loadAccounts();
                            //Display current accounts.
                            fillAccountList();
                            //Load first account by default
                            if (AppSettings.entries.size() > 0) {
                                // After fillAccountList, position 0 is the first key in the
                                // adapter's order. Clicking open shows that entry in
                                // AddEntryFragment.
                                AddEntryFragment.keyEdit.setText(entryList.getItemAtPosition(0).toString());
                                AddEntryFragment.secretOpenButton.performClick();
                            }
                        } catch (Exception e1) {
                            // Any failure in loading, parsing or filling the list ends up here.
                            // The normal panel is already showing and state is still set to NORMAL
                            // below.
                            showDialog(AppSettings.loadErrorMsg, AppSettings.okText);
                        }
                        state = VaultState.NORMAL;
                        //Hide keyboard.
                        hideKeyboard(loginPasswordField);
                    } else {
                        //Invalid db password.
                        AppSettings.failedAttempts += 1;
                        // With four allowed attempts, the first wrong password leaves 3 and shows
                        // a message with attempt 1 and 3 left. The third wrong password leaves 1,
                        // reveals the forgot-password button and warns. The fourth leaves 0, shows
                        // the lock-out dialog and calls System.exit(0). failedAttempts is static
                        // and is reset only by restartApp.
                        int remaining = 4 - AppSettings.failedAttempts;
                        if (remaining == 0) {
                            showDialog(AppSettings.lockedOutMsg, AppSettings.okText);
                            System.exit(0);
                        } else if (remaining == 1) {
                            forgotPasswordButton.setVisibility(View.VISIBLE);
                            showDialog(AppSettings.lastAttemptMsg, AppSettings.okText);
                            return;
                        } else
                            showDialog(AppSettings.wrongPasswordMsg1 + "\n" +
                                    AppSettings.wrongPasswordMsg2 +
                                    Integer.toString(AppSettings.failedAttempts) + "\n" +
                                    AppSettings.wrongPasswordMsg3 +
                                    Integer.toString(remaining), AppSettings.okText);
                    }
                }
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Triggers SettingsFragment's hidden rescue button and collapses its other
                // sections, then moves to page 2, where the password-rescue flow takes over.
                SettingsFragment.hiddenRescueButton.performClick();
                setLayoutSize(SettingsFragment.topLayout, 5);
                setLayoutSize(SettingsFragment.settingsLayout, 0);
                SettingsFragment.ustTextView.setVisibility(View.INVISIBLE);
                MainActivity.viewPager.setCurrentItem(2);
            }

        });

        //Select entry from list and show SecretOpen screen to display data of that entry.
        entryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                // Stores the tapped name as the selection used by the open, edit and delete
                // buttons, then shows that entry in AddEntryFragment.
                AppSettings.selectedAccount = (String) entryList.getItemAtPosition(i);
                AddEntryFragment.keyEdit.setText(AppSettings.selectedAccount);
                AddEntryFragment.secretOpenButton.performClick();
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking is done by relaunching the app, which also resets the failed-attempt and
                // session counters.
                restartApp();
                showToast(AppSettings.lockMsg, Toast.LENGTH_SHORT);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getContext());
                alert.setMessage(AppSettings.exitMessage);
                alert.setTitle(AppSettings.exitTitle);
                alert.setIcon(R.drawable.question48a);
                alert.setPositiveButton(AppSettings.yesText,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming the dialog ends the process right away.
                                System.exit(0);
                            }

                        });
                alert.setNegativeButton(AppSettings.cancelText,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }

                        });
                alert.create().show();

            }
        });
        return rootView;
    }

    /**
     * Hides the soft keyboard for the window that holds the given field. Callers pass the field
     * that last had input.
     */
    void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Stores the display size in pixels for setLayoutSize and showNormalView. It must run before
     * either of them.
     */
    void loadScreenSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppSettings.screenWidth = display.getWidth();
        AppSettings.screenHeight = display.getHeight();
    }

    /**
     * Names the three panels the fragment can show.
     */
    private enum VaultState {
        CREATEDB, LOGINDB, NORMAL
    }
}
