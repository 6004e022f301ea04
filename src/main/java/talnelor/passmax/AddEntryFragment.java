/*
 * Displays one stored entry at a time as a key plus eight labelled data rows, and lets the user
 * add, edit, delete and step through the entries held in AppSettings.entries. The add and edit
 * buttons switch the widgets into edit mode. The save handler builds a list of the category number
 * and eight strings, puts it into the map, and calls saveDatabase. saveDatabase encrypts six
 * settings lines plus one line per entry, rewrites db.psmx and refreshes the VaultFragment list.
 * selectEntry and refreshKeyList both follow the map's key-set order, so a list row and a
 * navigation index name the same entry. onCreateView must run first, because it fills every widget
 * field and array the other methods use.
 */
package talnelor.passmax;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

// Add Entry & Categories
public class AddEntryFragment extends android.support.v4.app.Fragment
{
    /**
     * DEFAULT is set after a save or cancel returns to view mode, ADDNEW by the add button and
     * EDIT by the edit button. The save handler and the DIGER branch of the spinner listener both
     * branch on it.
     */
    private enum EditMode { DEFAULT, ADDNEW, EDIT }
    /**
     * Chooses how saveDatabase reports its result message. TOAST gives a short toast and ALERT
     * gives a dialog with an OK button. The edit path uses ALERT only when a key was renamed.
     */
    private enum NotifyMode { ALERT, TOAST }
    /**
     * The widget fields are public static, so every instance shares them and they point at the
     * views of the most recently inflated layout. keyEdit also drives navigation: the next,
     * previous and secret open handlers look up the current position from its text.
     */
    public static EditText keyEdit;
    /**
     * Data rows 1 to 8. Rows 6 and 7 hold the creation and last-modified stamps;
     * setDataEditsEnabled skips them, so only code writes them.
     */
    public static EditText dataEdit1;
    public static EditText dataEdit2;
    public static EditText dataEdit3;
    public static EditText dataEdit4;
    public static EditText dataEdit5;
    public static EditText dataEdit6;
    public static EditText dataEdit7;
    public static EditText dataEdit8;
    /**
     * Row labels, with index 0 labelling the key. setTitleEditsEnabled makes only labels 1 to 5
     * editable, and only the DIGER category calls it with true.
     */
    private EditText titleEdit0, titleEdit1, titleEdit2, titleEdit3, titleEdit4, titleEdit5, titleEdit6, titleEdit7, titleEdit8;
    /**
     * Row containers collected into rowLayouts. The height helpers resize only rows 2 to 7.
     */
    private LinearLayout rowLayout0, rowLayout1, rowLayout2, rowLayout3, rowLayout4, rowLayout5, rowLayout6, rowLayout7;
    /**
     * Stays null until the first add or edit click. Null compares unequal to ADDNEW and EDIT, so
     * the spinner and save handlers treat it like DEFAULT.
     */
    public static EditMode mode;
    /**
     * Position recorded when add or edit starts; the cancel handler reselects this entry.
     */
    int selectedIndex;
    /**
     * The add, edit and delete buttons appear only in view mode; enterEditMode hides and disables
     * them.
     */
    public static ImageButton addButton;
    public static ImageButton editButton;
    public static ImageButton deleteButton;
    public static LinearLayout headerLayout;
    public static TextView headerText;
    /**
     * Both secret buttons are set invisible in onCreateView, and nothing in this class makes them
     * visible again.
     */
    public static ImageButton secretOpenButton;
    public static ImageButton secretSaveButton;
    private ImageButton firstButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton lastButton;
    private ImageButton saveButton;
    private ImageButton cancelButton;
    private Spinner categorySpinner;
    /**
     * One array per spinner position. Index 0 belongs to the key row and indexes 1 to 8 to the
     * data rows, matching titleEdits and dataEdits.
     */
    String[] webTitles, creditTitles, bankTitles, otherTitles;
    String[] webHints, creditHints, bankHints, otherHints;
    /**
     * Entry j caps dataEdits[j] for that category. Rows 6 and 7 are 19 in every category, which is
     * exactly the length of the string currentTimestamp produces.
     */
    Integer[] webMaxLengths, creditMaxLengths, bankMaxLengths, otherMaxLengths;
    /**
     * Both arrays have nine elements, built in onCreateView. Every loop over them runs from 0 to 8
     * or over a part of that range.
     */
    private EditText[] titleEdits, dataEdits;
    private LinearLayout[] rowLayouts;
    /**
     * Assigned on each saveDatabase call to db.psmx in the app's internal files directory.
     */
    File dbFile;
    /**
     * originalKey is captured when edit starts and compared on save to detect a rename.
     * resultMessage carries the text the edit branch passes to saveDatabase.
     */
    private String resultMessage, originalKey;
    private String forbiddenChars = "\u2588\u2705\u2022";    // Separator characters of db.psmx, which aren't allowed to input in database

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    // Apply Input Filter for Forbidden Characters
    private InputFilter forbiddenCharFilter = new InputFilter()
    {
        // Android calls this for each change, with the incoming text in source and the target
        // range in dest. Only source is examined here; start, end and the destination arguments
        // are not used.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // An insertion is dropped only when its whole text is a substring of forbiddenChars;
            // returning null keeps the input as typed. A single typed separator character is
            // removed, but a pasted "x\u2588" passes, since it is not a substring of forbiddenChars.
            if (source != null && forbiddenChars.contains("" + source))
                return "";
            return null;
        }
    };

    // Length filter of a data field; the key field [0] keeps the forbidden character filter too
    private InputFilter[] fieldFilters(int field, int maxLength)
    {
        // LengthFilter drops characters that would push the field past maxLength. With a limit of
        // 19 and 19 characters already present, further typing is discarded.
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        // Only row 0, the key, also rejects separator characters. Its text becomes part of each
        // encrypted line, and the key is joined to the data by separator sequences.
        if (field == 0) return new InputFilter[] {lengthFilter, forbiddenCharFilter};
        return new InputFilter[] {lengthFilter};
    }

    // Set Layout Size via LayoutParams (common width, height in dp)
    private void setLayoutSize(LinearLayout layout, int height)
    {
        // The layout's existing params are changed in place, so the view must already carry
        // params, as views from the inflated layout do.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = AppSettings.screenWidth;
        // The height is given in dp and rounded to whole pixels; the width is the shared
        // screenWidth used unchanged.
        params.height = Math.round(AppSettings.dpToPx(height, getContext()));
        // The params have to be set again so the new width and height take effect in the next
        // layout pass.
        layout.setLayoutParams(params);
    }

    // Enable or Disable the editable Title Fields [1-5]
    private void setTitleEditsEnabled(Boolean enable)
    {
        // Only labels 1 to 5 are toggled. Labels 0, 6, 7 and 8 keep whatever enabled state the
        // layout gave them.
        for (int j = 1; j <= 5; j++)
        {
            // The enabled flag and both focusable flags move together, so a disabled label can
            // take focus neither by touch nor by keyboard.
            titleEdits[j].setEnabled(enable);
            titleEdits[j].setFocusableInTouchMode(enable);
            titleEdits[j].setFocusable(enable);
        }
    }

    // Show Toast Message
    private void showToast(String message, int duration)
    {
        // LENGTH_SHORT gives a short toast; any other value gives a long one.
        if (duration == Toast.LENGTH_SHORT) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        else            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    // Show Alert Message
    private void showAlert(String alertText, String buttonText)
    {
        // A null button listener means the positive button only dismisses the dialog. Being
        // cancelable lets the back key or an outside tap close it too.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(alertText);
        builder.setPositiveButton(buttonText, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    // Save Database File
    private void saveDatabase(String resultMessage, NotifyMode notification) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The path is rebuilt on every save, so dbFile always reflects the latest call.
        dbFile = new File(getContext().getFilesDir(), "db.psmx");
        StringBuilder sb = new StringBuilder();
        // These stay empty only if encryption fails; in that case the catch rethrows before any of
        // them is used.
        String encryptedSettings = "", encryptedAppBuilt = "", encryptedMasterPassword = "", encryptedReminder = "", encryptedSecurityQuestion = "", encryptedSecurityAnswer = "";

        // Preparing data for writing
        String decryptedSettings = "langdevice:" + AppSettings.deviceLanguage + ">lang:" + AppSettings.language + ">ralc:" + AppSettings.lockSetting;     // [langDevice>lang>ralc]
        // Every settings value is wrapped in randomString(3) on both sides before encryption.
        decryptedSettings = AppSettings.randomString(3) + decryptedSettings + AppSettings.randomString(3);
        // The other five values get the same three-character padding. The order of the six appends
        // below fixes their line order in the file.
        String decryptedAppBuilt = AppSettings.randomString(3) + AppSettings.appBuilt + AppSettings.randomString(3);
        String decryptedMasterPassword = AppSettings.randomString(3) + AppSettings.masterPassword + AppSettings.randomString(3);
        String decryptedReminder = AppSettings.randomString(3) + AppSettings.reminderText + AppSettings.randomString(3);
        String decryptedSecurityQuestion = AppSettings.randomString(3) + AppSettings.securityQuestion + AppSettings.randomString(3);
        String decryptedSecurityAnswer = AppSettings.randomString(3) + AppSettings.securityAnswer + AppSettings.randomString(3);

        // Encrypting the settings data; values after a failure stay empty
        try
        {
            // The six settings values are encrypted with cryptKey, while entry lines further down
            // use dbKey.
            encryptedSettings = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSettings);     // langDevice
            encryptedAppBuilt = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedAppBuilt);
            encryptedMasterPassword = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedMasterPassword);
            encryptedReminder = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedReminder);
            encryptedSecurityQuestion = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSecurityQuestion);
            encryptedSecurityAnswer = CryptoUtil.encrypt(AppSettings.cryptKey, decryptedSecurityAnswer);
        }

        // Handle encrypt errors
        catch(Exception ex)
        {
            // Saving stops after the alert, so the file is not written and the caller shows its
            // own error.
            showAlert(AppSettings.encryptErrorMsg, AppSettings.okText);
            // Rethrowing the caught exception keeps its original type. This compiles because every
            // checked type the try can raise is in the method's throws list.
            throw ex;
        }

        // Appending encrypted settings to the StringBuilder
        sb.append(encryptedSettings + "\n");
        // The six settings lines always come first and in this order. Entry lines follow, one per
        // key.
        sb.append(encryptedAppBuilt + "\n");
        sb.append(encryptedMasterPassword + "\n");
        sb.append(encryptedReminder + "\n");
        sb.append(encryptedSecurityQuestion + "\n");
        sb.append(encryptedSecurityAnswer + "\n");

        // Appending encrypted contents to the StringBuilder
        String keyLine;
        // Iterates in the map's key-set order, the same order refreshKeyList and selectEntry use.
        for (String key : AppSettings.entries.keySet())
        {
            // For example, key "mail" with list ["0", "a", "-", …] gives "mail", the first
            // separator sequence, then "0", "a", "-", … joined by the second separator sequence.
            // The category number is always the first joined item.
            keyLine = key + "\u2588\u27051\u2022\u2588" + TextUtils.join("\u2588\u27052\u2022\u2588", AppSettings.entries.get(key));
            // This encryption is outside the try above. A failure here propagates out of
            // saveDatabase before the file is opened, so nothing is written and the key list,
            // cached state and message stay untouched. Entries use dbKey, while the settings
            // lines use cryptKey.
            sb.append(CryptoUtil.encrypt(AppSettings.dbKey, keyLine) + "\n");
        }

        // Write to db.psmx file
        String fileContent = sb.toString().trim();
        // FileWriter replaces the whole file on every save. trim also strips whitespace at both
        // ends, including the final newline. A write failure closes the writer and propagates,
        // which skips the key list refresh, the cached state reset and the message.
        FileWriter writer = new FileWriter(dbFile);
        // The finally block closes the writer whether or not write throws, and any exception still
        // reaches the caller.
        try
        {
            writer.write(fileContent);
        }
        finally
        {
            // Closing flushes the written text to db.psmx.
            writer.close();
        }

        // Refresh key list
        refreshKeyList();

        // Clear cached state after saving
        AppSettings.cachedState = null;

        // Show toast or alert message
        if (resultMessage.length() != 0)
        {
            // An empty resultMessage shows neither a toast nor an alert. A ToastMode or AlertMode
            // that matches neither branch is not possible, since NotifyMode has only these two
            // values.
            if (notification == NotifyMode.TOAST) showToast(resultMessage, Toast.LENGTH_SHORT);
            else if (notification == NotifyMode.ALERT) showAlert(resultMessage, AppSettings.okText);
        }
    }

    // Mode Functions -----------------------------------------------------------------------------------------

    // Switch to Add/Edit mode
    private void enterEditMode()
    {
        // Enable Spinner and data fields, set font colors
        categorySpinner.setEnabled(true);
        // Rows 6 and 7 stay disabled, because setDataEditsEnabled skips them.
        setDataEditsEnabled(true);

        // Mode 1 colours the data fields with editTextColor and resets every label to black on a
        // transparent background.
        applyTextColors(1);                         // Switch Font colors for Edit mode

        // Show Save & Cancel buttons, hide the other action and navigation buttons
        saveButton.setVisibility(View.VISIBLE);     // Enable Save button
        // In edit mode Save and Cancel are the only action buttons shown. Hidden buttons are also
        // disabled, so they ignore clicks.
        saveButton.setEnabled(true);

        cancelButton.setVisibility(View.VISIBLE);   // Enable Cancel button
        cancelButton.setEnabled(true);

        addButton.setVisibility(View.INVISIBLE);    // Disable Add button
        addButton.setEnabled(false);

        editButton.setVisibility(View.INVISIBLE);   // Disable Edit button
        editButton.setEnabled(false);

        deleteButton.setVisibility(View.INVISIBLE); // Disable Delete button
        deleteButton.setEnabled(false);

        firstButton.setVisibility(View.INVISIBLE);  // Disable First button
        firstButton.setEnabled(false);

        previousButton.setVisibility(View.INVISIBLE);   // Disable Previous button
        previousButton.setEnabled(false);

        nextButton.setVisibility(View.INVISIBLE);   // Disable Next button
        nextButton.setEnabled(false);

        lastButton.setVisibility(View.INVISIBLE);   // Disable Last button
        lastButton.setEnabled(false);

        categorySpinner.setEnabled(true);

        // Shrinks VaultFragment's list-button panel to 40 dp high while editing; enterViewMode
        // restores it to 430 dp.
        setPanelSize(VaultFragment.listButtonsLayout, 40); // Resize panelLayout

        // The shared warning text is shown only while editing; enterViewMode hides it again.
        VaultFragment.warningText.setVisibility(View.VISIBLE);  // Show warnings
    }

    // Switch to View mode etc..
    private void enterViewMode()
    {
        // Labels 1 to 5 are disabled first, because the edit click and the DIGER branch may have
        // enabled them.
        setTitleEditsEnabled(false);

        categorySpinner.setEnabled(false);
        // Disabling the data fields also removes their focus, so none can be typed into in view
        // mode.
        setDataEditsEnabled(false);

        applyTextColors(0);     // Switch Font colors for View mode

        // Hide Save & Cancel buttons, show the other action and navigation buttons
        saveButton.setVisibility(View.INVISIBLE);   // Disable Save button
        saveButton.setEnabled(false);

        cancelButton.setVisibility(View.INVISIBLE); // Disable Cancel button
        cancelButton.setEnabled(false);

        addButton.setVisibility(View.VISIBLE);      // Enable Add button
        addButton.setEnabled(true);

        editButton.setVisibility(View.VISIBLE);     // Enable Edit button
        editButton.setEnabled(true);

        deleteButton.setVisibility(View.VISIBLE);   // Enable Delete button
        deleteButton.setEnabled(true);

        firstButton.setVisibility(View.VISIBLE);    // Enable First button
        firstButton.setEnabled(true);

        previousButton.setVisibility(View.VISIBLE); // Enable Previous button
        previousButton.setEnabled(true);

        nextButton.setVisibility(View.VISIBLE);     // Enable Next button
        nextButton.setEnabled(true);

        lastButton.setVisibility(View.VISIBLE);     // Enable Last button
        lastButton.setEnabled(true);

        categorySpinner.setEnabled(false);

        // Resize panelLayout
        setPanelSize(VaultFragment.listButtonsLayout, 430);

        // Hide warnings
        VaultFragment.warningText.setVisibility(View.INVISIBLE);
    }

    // Clear All Data Fields
    private void clearDataFields()
    {
        // Clears the key and the timestamp rows as well as the data. Titles and hints are left
        // untouched.
        for (int j = 0; j <= 8; j++)
        {
            dataEdits[j].setText("");
        }
    }

    // Current Time Stamp
    private String currentTimestamp()
    {
        // The pattern yields 19 characters: a two-digit day and month, a four-digit year, an
        // underscore and a 24-hour time, in the device's default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss");
        return dateFormat.format(new Date());
    }

    // Refresh Key List
    private void refreshKeyList()
    {
        // The keys are copied in key-set order, so row n of the list is the entry that
        // selectEntry(n) shows.
        List<String> referenceListArray = new ArrayList<>(); // Reference list
        for (String key : AppSettings.entries.keySet())
        {
            referenceListArray.add(key);
        }

        // Create the ArrayAdapter and show in ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.mylv, android.R.id.text1, referenceListArray);
        // Each list row uses the mylv layout, and the key text goes into its view with id text1.
        VaultFragment.entryList.setAdapter(adapter);

        // Set Entry Count
        VaultFragment.countText.setText(Integer.toString(AppSettings.entries.size()));
    }

    // Show hint for the category with editable titles
    private void showSecretHint()
    {
        // Shown whenever DIGER is chosen in add or edit mode, and when edit starts on a DIGER
        // entry.
        showToast(AppSettings.msgCustomTitlesHint, Toast.LENGTH_LONG);
    }

    // Show dialog when the entry limit is reached
    private void showHelpDialog()
    {
        // Yes opens rateUrl. rateUrlFallback is used only when no activity can handle the first
        // intent.
        new android.support.v7.app.AlertDialog.Builder(getContext())
        .setMessage(AppSettings.rateMessage)
        .setTitle("PassMax")
        .setIcon(R.drawable.question48a)
        .setPositiveButton(AppSettings.yesText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try
                {
                    // The ACTION_VIEW intent opens rateUrl in whatever app handles that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.rateUrl)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    // Reached only when no activity can handle rateUrl. A failure of this second
                    // intent is not caught.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.rateUrlFallback)));
                }
            }
        })
        .setNegativeButton(AppSettings.cancelText, new DialogInterface.OnClickListener()
        {
            // Nothing is needed here; the dialog closes itself when the button is pressed.
            public void onClick(DialogInterface dialog, int whichButton)
            {
                /* User clicked Cancel */
            }
        }).create().show();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create View
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        View layout = inflater.inflate(R.layout.activity_ekle, parent, false);

        // Advert Initialize
        final AdView adView = layout.findViewById(R.id.adView);
        // Builds the ad request with two registered test devices and loads it into the layout's ad
        // view at creation.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        adView.loadAd(adRequest);

        // Assign Labels
        titleEdit0 = layout.findViewById(R.id.etBaslik0);
        // The label ids run etBaslik0 to etBaslik8 in row order; the arrays built below rely on
        // this order.
        titleEdit1 = layout.findViewById(R.id.etBaslik1);
        titleEdit2 = layout.findViewById(R.id.etBaslik2);
        titleEdit3 = layout.findViewById(R.id.etBaslik3);
        titleEdit4 = layout.findViewById(R.id.etBaslik4);
        titleEdit5 = layout.findViewById(R.id.etBaslik5);
        titleEdit6 = layout.findViewById(R.id.etBaslik6);
        titleEdit7 = layout.findViewById(R.id.etBaslik7);
        titleEdit8 = layout.findViewById(R.id.etBaslik8);

        // Assign Data fields
        keyEdit = layout.findViewById(R.id.etData0);
        // The data ids run etData0 to etData8. Row 0 is the key, and row j pairs with label j.
        dataEdit1 = layout.findViewById(R.id.etData1);
        dataEdit2 = layout.findViewById(R.id.etData2);
        dataEdit3 = layout.findViewById(R.id.etData3);
        dataEdit4 = layout.findViewById(R.id.etData4);
        dataEdit5 = layout.findViewById(R.id.etData5);
        dataEdit6 = layout.findViewById(R.id.etData6);
        dataEdit7 = layout.findViewById(R.id.etData7);
        dataEdit8 = layout.findViewById(R.id.etData8);

        // Navigation buttons, visible only in view mode.
        firstButton = layout.findViewById(R.id.btn_ilk);
        previousButton = layout.findViewById(R.id.btn_geri);
        nextButton = layout.findViewById(R.id.btn_ileri);
        lastButton = layout.findViewById(R.id.btn_son);
        saveButton = layout.findViewById(R.id.btnSave);
        cancelButton = layout.findViewById(R.id.btnCancel);
        addButton = layout.findViewById(R.id.btnAdd);
        editButton = layout.findViewById(R.id.btnEdit);
        deleteButton = layout.findViewById(R.id.btnDel);
        // These static references are replaced each time the view is created.
        secretOpenButton = layout.findViewById(R.id.btnGizliOpen);
        secretSaveButton = layout.findViewById(R.id.btnGizliSave4Settings);

        // The row ids run lil0 to lil7. There is no container for row 8, so the height helpers
        // cannot resize it.
        rowLayout0 = layout.findViewById(R.id.lil0);
        rowLayout1 = layout.findViewById(R.id.lil1);
        rowLayout2 = layout.findViewById(R.id.lil2);
        rowLayout3 = layout.findViewById(R.id.lil3);
        rowLayout4 = layout.findViewById(R.id.lil4);
        rowLayout5 = layout.findViewById(R.id.lil5);
        rowLayout6 = layout.findViewById(R.id.lil6);
        rowLayout7 = layout.findViewById(R.id.lil7);

        // The header is sized to the full screen height further down.
        headerLayout = layout.findViewById(R.id.liEkleUst);
        headerText = layout.findViewById(R.id.tvEkleUst);

        // Populate category names
        String[] catalist = {getResources().getString(R.string.sKat0),
                             getResources().getString(R.string.sKat1),
                             getResources().getString(R.string.sKat2),
                             getResources().getString(R.string.sKat3)};
        // The spinner position is the stored category number. 0 is WEB, 1 is KREDI, 2 is BANKA and
        // 3 is DIGER, in the order of catalist.
        categorySpinner = layout.findViewById(R.id.spnKategori);
        // Each spinner row is drawn with the myspin layout.
        ArrayAdapter<String> adapterCAT = new ArrayAdapter<>(getContext(), R.layout.myspin, catalist);
        categorySpinner.setAdapter(adapterCAT);

        // Populate hints and title names
        String webBaslik0 = getResources().getString(R.string.sWebBaslik0);    // [WEB]
        // Each category has nine title and hint strings. Index 0 is for the key and 1 to 8 are for
        // the data rows; hints show in empty fields.
        String webData0   = getResources().getString(R.string.sWebData0);
        String webBaslik1 = getResources().getString(R.string.sWebBaslik1);
        String webData1   = getResources().getString(R.string.sWebData1);
        String webBaslik2 = getResources().getString(R.string.sWebBaslik2);
        String webData2   = getResources().getString(R.string.sWebData2);
        String webBaslik3 = getResources().getString(R.string.sWebBaslik3);
        String webData3   = getResources().getString(R.string.sWebData3);
        String webBaslik4 = getResources().getString(R.string.sWebBaslik4);
        String webData4   = getResources().getString(R.string.sWebData4);
        String webBaslik5 = getResources().getString(R.string.sWebBaslik5);
        String webData5   = getResources().getString(R.string.sWebData5);
        String webBaslik6 = getResources().getString(R.string.sWebBaslik6);
        String webData6   = getResources().getString(R.string.sWebData6);
        String webBaslik7 = getResources().getString(R.string.sWebBaslik7);
        String webData7   = getResources().getString(R.string.sWebData7);
        String webBaslik8 = getResources().getString(R.string.sWebBaslik8);
        String webData8   = getResources().getString(R.string.sWebData8);

        // Title and hint strings for spinner position 1.
        String krediBaslik0 = getResources().getString(R.string.sKrediBaslik0);    // [KREDI]
        String krediData0   = getResources().getString(R.string.sKrediData0);
        String krediBaslik1 = getResources().getString(R.string.sKrediBaslik1);
        String krediData1   = getResources().getString(R.string.sKrediData1);
        String krediBaslik2 = getResources().getString(R.string.sKrediBaslik2);
        String krediData2   = getResources().getString(R.string.sKrediData2);
        String krediBaslik3 = getResources().getString(R.string.sKrediBaslik3);
        String krediData3   = getResources().getString(R.string.sKrediData3);
        String krediBaslik4 = getResources().getString(R.string.sKrediBaslik4);
        String krediData4   = getResources().getString(R.string.sKrediData4);
        String krediBaslik5 = getResources().getString(R.string.sKrediBaslik5);
        String krediData5   = getResources().getString(R.string.sKrediData5);
        String krediBaslik6 = getResources().getString(R.string.sKrediBaslik6);
        String krediData6   = getResources().getString(R.string.sKrediData6);
        String krediBaslik7 = getResources().getString(R.string.sKrediBaslik7);
        String krediData7   = getResources().getString(R.string.sKrediData7);
        String krediBaslik8 = getResources().getString(R.string.sKrediBaslik8);
        String krediData8   = getResources().getString(R.string.sKrediData8);

        // Title and hint strings for spinner position 2.
        String bankaBaslik0 = getResources().getString(R.string.sBankaBaslik0);    // [BANKA]
        String bankaData0   = getResources().getString(R.string.sBankaData0);
        String bankaBaslik1 = getResources().getString(R.string.sBankaBaslik1);
        String bankaData1   = getResources().getString(R.string.sBankaData1);
        String bankaBaslik2 = getResources().getString(R.string.sBankaBaslik2);
        String bankaData2   = getResources().getString(R.string.sBankaData2);
        String bankaBaslik3 = getResources().getString(R.string.sBankaBaslik3);
        String bankaData3   = getResources().getString(R.string.sBankaData3);
        String bankaBaslik4 = getResources().getString(R.string.sBankaBaslik4);
        String bankaData4   = getResources().getString(R.string.sBankaData4);
        String bankaBaslik5 = getResources().getString(R.string.sBankaBaslik5);
        String bankaData5   = getResources().getString(R.string.sBankaData5);
        String bankaBaslik6 = getResources().getString(R.string.sBankaBaslik6);
        String bankaData6   = getResources().getString(R.string.sBankaData6);
        String bankaBaslik7 = getResources().getString(R.string.sBankaBaslik7);
        String bankaData7   = getResources().getString(R.string.sBankaData7);
        String bankaBaslik8 = getResources().getString(R.string.sBankaBaslik8);
        String bankaData8   = getResources().getString(R.string.sBankaData8);

        // Title and hint strings for spinner position 3, whose titles the user may replace.
        String digerBaslik0 = getResources().getString(R.string.sDigerBaslik0);    // [DIGER]
        String digerData0   = getResources().getString(R.string.sDigerData0);
        String digerBaslik1 = getResources().getString(R.string.sDigerBaslik1);
        String digerData1   = getResources().getString(R.string.sDigerData1);
        String digerBaslik2 = getResources().getString(R.string.sDigerBaslik2);
        String digerData2   = getResources().getString(R.string.sDigerData2);
        String digerBaslik3 = getResources().getString(R.string.sDigerBaslik3);
        String digerData3   = getResources().getString(R.string.sDigerData3);
        String digerBaslik4 = getResources().getString(R.string.sDigerBaslik4);
        String digerData4   = getResources().getString(R.string.sDigerData4);
        String digerBaslik5 = getResources().getString(R.string.sDigerBaslik5);
        String digerData5   = getResources().getString(R.string.sDigerData5);
        String digerBaslik6 = getResources().getString(R.string.sDigerBaslik6);
        String digerData6   = getResources().getString(R.string.sDigerData6);
        String digerBaslik7 = getResources().getString(R.string.sDigerBaslik7);
        String digerData7   = getResources().getString(R.string.sDigerData7);
        String digerBaslik8 = getResources().getString(R.string.sDigerBaslik8);
        String digerData8   = getResources().getString(R.string.sDigerData8);

        // The title and hint arrays are indexed the same way as titleEdits and dataEdits; the
        // spinner listener copies entry j into row j.
        webTitles = new String[] {webBaslik0, webBaslik1, webBaslik2, webBaslik3, webBaslik4, webBaslik5, webBaslik6, webBaslik7, webBaslik8};   // Create WEB title list
        webHints  = new String[] {webData0, webData1, webData2, webData3, webData4, webData5, webData6, webData7, webData8};                     // Create WEB hint list
        creditTitles = new String[] {krediBaslik0, krediBaslik1, krediBaslik2, krediBaslik3, krediBaslik4, krediBaslik5, krediBaslik6, krediBaslik7, krediBaslik8};   // Create CREDIT title list
        creditHints  = new String[] {krediData0, krediData1, krediData2, krediData3, krediData4, krediData5, krediData6, krediData7, krediData8};                     // Create CREDIT hint list
        bankTitles   = new String[] {bankaBaslik0, bankaBaslik1, bankaBaslik2, bankaBaslik3, bankaBaslik4, bankaBaslik5, bankaBaslik6, bankaBaslik7, bankaBaslik8};   // Create BANK title list
        bankHints    = new String[] {bankaData0, bankaData1, bankaData2, bankaData3, bankaData4, bankaData5, bankaData6, bankaData7, bankaData8};                     // Create BANK hint list
        otherTitles  = new String[] {digerBaslik0, digerBaslik1, digerBaslik2, digerBaslik3, digerBaslik4, digerBaslik5, digerBaslik6, digerBaslik7, digerBaslik8};   // Create OTHER title list
        otherHints   = new String[] {digerData0, digerData1, digerData2, digerData3, digerData4, digerData5, digerData6, digerData7, digerData8};                     // Create OTHER hint list

        // Set dataEdit fields max length
        webMaxLengths   = new Integer[] {30, 30, 30,  50, 150,   30, 19, 19, 150};
        // Credit rows cap all of rows 0 to 5 at 30 characters.
        creditMaxLengths = new Integer[]{ 30, 30, 30,  30,  30,  30, 19, 19, 150};
        // The bank category differs from credit only in row 1, which allows 32 characters.
        bankMaxLengths  = new Integer[] {30, 32, 30,  30,  30,  30, 19, 19, 150};
        // DIGER rows 1 to 5 allow 100 characters each, to fit free-form data under user titles.
        otherMaxLengths = new Integer[] {30, 100, 100, 100, 100, 100, 19, 19, 150};

        // Create Edit Fields title list and data field list
        titleEdits = new EditText[] {titleEdit0, titleEdit1, titleEdit2, titleEdit3, titleEdit4, titleEdit5, titleEdit6, titleEdit7, titleEdit8};  // Create title id edit list
        // Index 0 is keyEdit, so loops from 0 include the key and loops from 1 cover only the data
        // rows.
        dataEdits  = new EditText[] {keyEdit, dataEdit1, dataEdit2, dataEdit3, dataEdit4, dataEdit5, dataEdit6, dataEdit7, dataEdit8};                  // Create data id edit list

        // Create Layout list
        rowLayouts = new LinearLayout[] {rowLayout0, rowLayout1, rowLayout2, rowLayout3, rowLayout4, rowLayout5, rowLayout6, rowLayout7};   // Create layout id list

        // Disable secret buttons on startup
        secretOpenButton.setVisibility(View.INVISIBLE);     // gizli ac button must be invisible by default
        // Hidden at startup. The secret save handler would rewrite the whole file, settings
        // included.
        secretSaveButton.setVisibility(View.INVISIBLE);     // gizli kaydet button must be invisible by default

        // Set view mode, dropdown menu etc..
        enterViewMode();
        // The key gets the separator filter at creation. The spinner listener later replaces this
        // array with fieldFilters, which keeps the separator filter and adds the length cap.
        keyEdit.setFilters(new InputFilter[] {forbiddenCharFilter});    // Set 'Forbidden Characters' by Input-Filter

        // Set Header View
        float screenHeightDp = AppSettings.pxToDp(AppSettings.screenHeight, getContext());
        // The (int) cast drops the fractional part of screenHeightDp before setLayoutSize converts it back.
        setLayoutSize(headerLayout, (int) screenHeightDp);
        // The header covers the screen height, in dp truncated to a whole number. A pxToDp result
        // of 640.6 becomes 640 before being converted back.
        headerText.setVisibility(View.VISIBLE);

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Category Spinner Listener
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Android calls this when the user picks a category, and when a setSelection call from
            // add, delete, cancel or selectEntry changes the position.
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id)
            {
                // Positions 0 to 2 load fixed titles, filters and hints regardless of mode.
                if (position == 0)      // WEB
                {
                    // Fixed categories keep their labels read-only.
                    setTitleEditsEnabled(false);
                    // Row 0 is included, so the key label, filter and hint follow the category
                    // too.
                    for (int j = 0; j <= 8; j++)
                    {
                        titleEdits[j].setText(webTitles[j]);
                        // setFilters replaces the field's whole filter array, so the key field at
                        // index 0 gets the forbidden character filter back beside its length.
                        dataEdits[j].setFilters(fieldFilters(j, webMaxLengths[j]));
                        // The hint appears only while the field is empty.
                        dataEdits[j].setHint(webHints[j]);
                    }
                }
                else if (position == 1) // KREDI
                {
                    // Same steps as WEB, using the credit arrays.
                    setTitleEditsEnabled(false);
                    for (int j = 0; j <= 8; j++)
                    {
                        titleEdits[j].setText(creditTitles[j]);
                        dataEdits[j].setFilters(fieldFilters(j, creditMaxLengths[j]));
                        dataEdits[j].setHint(creditHints[j]);
                    }
                }
                else if (position == 2) // BANKA
                {
                    // Same steps as WEB, using the bank arrays.
                    setTitleEditsEnabled(false);
                    for (int j = 0; j <= 8; j++)
                    {
                        titleEdits[j].setText(bankTitles[j]);
                        dataEdits[j].setFilters(fieldFilters(j, bankMaxLengths[j]));
                        dataEdits[j].setHint(bankHints[j]);
                    }
                }
                else if (position == 3)     // DIGER
                {
                    // In view mode nothing is changed, so the custom titles that selectEntry
                    // writes for a DIGER entry are not replaced by the defaults.
                    if (mode == EditMode.ADDNEW || mode == EditMode.EDIT)
                    {
                        // The hint tells the user that the titles can be edited.
                        showSecretHint();
                        setTitleEditsEnabled(true);
                        for (int j = 0; j <= 8; j++)
                        {
                            titleEdits[j].setText(otherTitles[j]);
                            dataEdits[j].setFilters(fieldFilters(j, otherMaxLengths[j]));
                            dataEdits[j].setHint(otherHints[j]);
                        }
                    }
                }
            }

            // No action is needed when the selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Add Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        addButton.setOnClickListener(new View.OnClickListener()
        {
            // Starts a new entry: it remembers the current position, clears every row, stamps both
            // times and sets mode to ADDNEW.
            @Override
            public void onClick(View v)
            {
                // With seven or more entries the help dialog opens instead, so adding stops at
                // seven.
                if (AppSettings.entries.size() >= 7)     // Entry limit reached
                {
                    showHelpDialog();
                }
                else
                {
                    // The position is taken before clearDataFields empties the key, so cancel can
                    // return to the entry shown before.
                    selectedIndex = AppSettings.indexOfKey(keyEdit.getText().toString());      // set current index
                    // Edit mode is entered before the fields are cleared, so they are already
                    // enabled when the user starts typing.
                    enterEditMode();                    // Enable capture at below
                    // Every new entry starts as WEB; the user can change the category before
                    // saving.
                    categorySpinner.setSelection(0);    // Set spinner to [WEB] by default
                    // The key and rows 6 and 7 are cleared too, and the timestamps are refilled
                    // right after.
                    clearDataFields();                  // Clear fields
                    keyEdit.requestFocus();             // focus to key

                    // The focus listener sets the same colours, but focus may already be on the
                    // key and produce no focus change.
                    keyEdit.setTextColor(AppSettings.focusedTextColor);    // Set key text to focused color
                    titleEdit0.setTextColor(Color.WHITE);

                    // Two separate calls; if a second passes between them, the two stamps differ.
                    dataEdit6.setText(currentTimestamp());  // Set creation time to field 6
                    dataEdit7.setText(currentTimestamp());  // Set latest modified time to field 7

                    // mode is set last, after the spinner was moved to WEB, whose branch does not
                    // check mode.
                    mode = EditMode.ADDNEW;
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Edit Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        editButton.setOnClickListener(new View.OnClickListener()
        {
            // Edits the entry shown, remembering its key so the save can detect a rename.
            @Override
            public void onClick(View v)
            {
                // With no entries there is nothing to edit, so only an alert is shown.
                if (AppSettings.entries.size() == 0)  // if entry list is empty
                {
                    showAlert(AppSettings.noEntriesEditMsg, AppSettings.okText);
                }
                else
                {
                    // The key as it stands before editing. The save handler compares the new key
                    // against it.
                    originalKey = keyEdit.getText().toString();
                    selectedIndex = AppSettings.indexOfKey(keyEdit.getText().toString());      // set current index
                    enterEditMode();            // Enable capture at below

                    // The spinner is not reselected here, so its listener does not run. The labels
                    // keep the texts selectEntry wrote and are only made editable.
                    if (categorySpinner.getSelectedItemPosition() == 3)   // Enable titleEdits if category is [DIGER]
                    {
                        setTitleEditsEnabled(true);
                        showSecretHint();
                    }

                    keyEdit.requestFocus();                 // focus to key

                    keyEdit.setTextColor(AppSettings.focusedTextColor);    // Set key text to focused color
                    titleEdit0.setTextColor(Color.WHITE);

                    // Only the last-modified stamp changes; the creation stamp in row 6 is kept.
                    dataEdit7.setText(currentTimestamp());  // Set latest modified time to field 7

                    // Set last, after the widgets are already in edit mode.
                    mode = EditMode.EDIT;
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Delete Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            // Asks for confirmation, removes the shown entry, saves, then selects a neighbouring
            // entry.
            @Override
            public void onClick(View view)
            {
                // With no entries only an alert is shown and no dialog opens.
                if (AppSettings.entries.size() == 0)  // if no entries
                {
                    showAlert(AppSettings.noEntriesDeleteMsg, AppSettings.okText);
                }
                else
                {
                    // This value fills the dialog message; the Yes handler reads keyEdit again.
                    final String deleteKey = keyEdit.getText().toString();   // store current key

                    // Ask for confirmation before deleting
                    new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setMessage("'" + deleteKey + "'" + AppSettings.msgConfirmDeleteSuffix)
                    .setTitle(AppSettings.deleteTitle)
                    .setIcon(R.drawable.question48a)
                    .setPositiveButton(AppSettings.yesText, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String deleteKey = keyEdit.getText().toString();
                            // The position is taken before removal, because afterwards the key can
                            // no longer be found.
                            int itemIndex = AppSettings.indexOfKey(deleteKey);
                            // The size before removal. The check below decrements it to compare
                            // against the last position.
                            int arraySize = AppSettings.entries.size();
                            // The entry is removed from the map first, so the file written next no
                            // longer contains it.
                            AppSettings.entries.remove(deleteKey);     // Delete List Entry

                            try
                            {
                                // On success the toast names the deleted key, and the key list and
                                // count are refreshed.
                                saveDatabase("'" + deleteKey + "'" + AppSettings.msgDeletedSuffix, NotifyMode.TOAST);  // save and show toast about deleted entry

                                // Select Item after removed from database
                                if (itemIndex != 0 && itemIndex == (--arraySize))
                                {
                                    // Reached when the deleted entry was the last of several. With
                                    // 3 entries, deleting position 2 makes arraySize 2 and selects
                                    // position 1.
                                    selectEntry(--itemIndex);
                                }
                                else if (AppSettings.entries.size() > 0)
                                {
                                    // Otherwise the entry now at the deleted position is shown.
                                    // Deleting position 0 of 3 shows the new position 0.
                                    selectEntry(itemIndex);
                                }
                                else if (AppSettings.entries.size() == 0)
                                {
                                    // The last entry was deleted. Deleting position 0 of 1 skips
                                    // both branches above and lands here.
                                    showAlert(AppSettings.msgListEmpty, AppSettings.okText);

                                    // clear fields
                                    categorySpinner.setSelection(0);
                                    // With nothing left to show, the key, data and timestamps are
                                    // blanked.
                                    clearDataFields();
                                }
                            }
                            catch (Exception ex)
                            {
                                // Raised by saveDatabase, for an encryption or write failure, or
                                // by the selection that follows it.
                                showAlert(AppSettings.msgDeleteError, AppSettings.okText);
                            }
                        }
                    }).setNegativeButton(AppSettings.cancelText, new DialogInterface.OnClickListener()
                    {
                        // Nothing is needed here; the dialog closes by itself.
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            /* User clicked Cancel */
                        }
                    }).create().show();
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Save Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            // Validates the key, builds the entry's list and stores it according to mode, then
            // returns to view mode.
            @Override
            public void onClick(View view)
            {
                // The key field has the separator filter, so separator characters typed one at a
                // time never reach this string.
                String listKey = keyEdit.getText().toString();

                // Key is not allowed to empty
                if (listKey.isEmpty() || listKey == "")
                {
                    // An empty key keeps the user in edit mode with focus on the key.
                    showAlert(AppSettings.msgKeyEmpty, AppSettings.okText);       // key must not be empty.
                    keyEdit.requestFocus();
                }
                else
                {
                    // Element 0 holds the category number and elements 1 to 8 hold the rows, nine
                    // strings in all.
                    List<String> referenceListArray = new ArrayList<>();    // Create a reference ArrayList
                    // The spinner position, "0" to "3", is stored as text; selectEntry parses it
                    // back.
                    String categoryNo = Integer.toString(categorySpinner.getSelectedItemPosition());    // Store current category spinner no to the string
                    referenceListArray.add(categoryNo);                     // Add current category to array position 0

                    String dataEditText, titleEditText;
                    // Starts at 1 because the key is stored as the map key, not in the list.
                    for (int j = 1; j <= 8; j++)    // Read data fields of the edit texts
                    {
                        // Rows 6 and 7 are read like the others, so the timestamps are saved with
                        // the entry.
                        dataEditText = dataEdits[j].getText().toString();                           // Read entered data from the EditText

                        // If empty, store '-'
                        if (dataEditText.equals(""))
                        {
                            // A stored value is never empty; an empty field is saved as "-" and
                            // shown as "-" when the entry is selected again.
                            dataEditText = "-";
                        }

                        // If dataEditText is in [DIGER] mode, prepare title field data also
                        if (categoryNo.equals("3"))
                        {
                            // DIGER stores each row's label together with its data, because its
                            // labels are user-defined.
                            titleEditText = titleEdits[j].getText().toString();                     // Read entered title
                            // An empty label is saved as "?", so the part before the separator is
                            // never empty.
                            if (titleEditText.equals("")) titleEditText = "?";
                            // The label "PIN" with the data "1234" is stored as "PIN", the third
                            // separator sequence, then "1234"; selectEntry splits at that
                            // sequence.
                            dataEditText = titleEditText + "\u2588\u27053\u2022\u2588" + dataEditText;                 // Prepare string to title + data format
                        }

                        // Exactly eight values are added after the category, whatever the
                        // category.
                        referenceListArray.add(dataEditText);                                       // Add all data to the referenceListArray
                    }

                    // --------------------------------------------------------------------------------------------------------------------------------------------

                    if (mode == EditMode.ADDNEW)
                    {
                        // if current key already exists
                        if (AppSettings.entries.containsKey(listKey))
                        {
                            // The key must be unique in add mode. Returning here leaves the map
                            // unchanged and the screen in edit mode.
                            showAlert(AppSettings.msgKeyExists, AppSettings.okText);   // key must be unique.
                            return;
                        }
                        else
                        {
                            // The entry goes into the map before saving, so saveDatabase writes
                            // it.
                            AppSettings.entries.put(listKey, referenceListArray);  // Add to entries map

                            try
                            {
                                // The toast names the added key.
                                saveDatabase("'" + listKey + "'" + AppSettings.msgAddedSuffix, NotifyMode.TOAST);   // save and show toast about added entry
                                // The new entry's position is looked up after saving, so the
                                // fields show it as stored.
                                selectEntry(AppSettings.indexOfKey(listKey));
                            }
                            catch (Exception ex)
                            {
                                // Raised by saveDatabase, for an encryption or write failure, or
                                // by the selection after it.
                                showAlert(AppSettings.msgAddError, AppSettings.okText);
                            }
                        }
                    }

                    else if (mode == EditMode.EDIT)
                    {
                        // Filled by one of the branches below before saveDatabase uses it.
                        resultMessage = "";
                        // TOAST by default; only a rename switches to ALERT.
                        NotifyMode messageType = NotifyMode.TOAST;

                        // A rename onto another entry's key is refused as in add mode; nothing
                        // is saved.
                        if (!listKey.equals(originalKey) && AppSettings.entries.containsKey(listKey))
                        {
                            // Returning leaves the map and the file untouched and the screen in
                            // edit mode.
                            showAlert(AppSettings.msgKeyExists, AppSettings.okText);   // key must be unique.
                            return;
                        }
                        // if current key already exists
                        else if (AppSettings.entries.containsKey(listKey))
                        {
                            // The unchanged key has its list replaced in place.
                            AppSettings.entries.put(listKey, referenceListArray);
                            // The toast reports the updated key.
                            resultMessage = "'" + listKey + "'" + AppSettings.msgUpdatedSuffix; // message about saved changes
                            messageType = NotifyMode.TOAST;
                        }
                        else
                        {
                            // Rename: the old key is removed and the list is stored under the new
                            // key.
                            AppSettings.entries.remove(originalKey);             // Delete original key entry
                            AppSettings.entries.put(listKey, referenceListArray);  // Save changes under the new key
                            // Renaming "mail" to "email" gives the message "mail ===> email".
                            resultMessage = originalKey + " ===> " + listKey;
                            // A rename is reported with a dialog, which the user must dismiss.
                            messageType = NotifyMode.ALERT;
                        }

                        // Save to the database file
                        try
                        {
                            // Writes the whole map, with the change, to db.psmx.
                            saveDatabase(resultMessage, messageType);
                            // Selects the entry by its new or unchanged key, since a rename can
                            // change its position.
                            selectEntry(AppSettings.indexOfKey(listKey));
                        }
                        catch (Exception ex)
                        {
                            // Raised by saveDatabase or by the selection after it.
                            showAlert(AppSettings.msgUpdateError, AppSettings.okText);
                        }
                    }
                    else    // not in add or edit mode
                    {
                        // Reached when mode is DEFAULT or still null. Only the row heights are
                        // reset, and the return skips the switch to view mode.
                        setRowsHeight(30);  // Set height for all rows
                        setRowsHeightExceptFive(30);

                        return;
                    }

                    // --------------------------------------------------------------------------------------------------------------------------------------------

                    enterViewMode();    // Return back to view mode
                    // Reached after the add or edit branch, whether saveDatabase succeeded or its
                    // catch showed an alert.
                    mode = EditMode.DEFAULT;

                    // Reset row heights
                    setRowsHeight(30);  // Set height for all rows
                    // Restores rows 2 to 7 to 30 dp, in case a focus listener on row 5 or 8
                    // collapsed them.
                    setRowsHeightExceptFive(30);
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Cancel Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leaves edit mode without saving; the map is never touched here.
                enterViewMode();                // Return back to view mode
                // Resets the shared mode, so the spinner's DIGER branch stops reacting.
                mode = EditMode.DEFAULT;

                // [ENTRIES LIST] is NOT empty
                if (AppSettings.entries.size() > 0)
                {
                    // Shows the entry recorded when add or edit started, discarding the edits on
                    // screen.
                    selectEntry(selectedIndex);
                }

                // Nothing to select if [size == 0]
                else
                {
                    // With no entries the fields are blanked and WEB is selected.
                    categorySpinner.setSelection(0);
                    clearDataFields();
                }

                // Reset row heights
                setRowsHeight(30);  // Set height for all rows
                // Restores the row heights in case row 5 or 8 still had focus.
                setRowsHeightExceptFive(30);
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // First Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        firstButton.setOnClickListener(new View.OnClickListener()
        {
            // Jumps to position 0 when the map has entries.
            @Override
            public void onClick(View view)
            {
                // When list is empty
                if (AppSettings.entries.size() == 0)
                {
                    // The toast explains why nothing moved.
                    showToast(AppSettings.msgEmptyOnFirst, Toast.LENGTH_SHORT);
                }
                // When list is NOT empty
                else
                {
                    // Set the first registered key
                    selectEntry(0);
                    // Position 0 is the first key in key-set order, the top row of the list.
                    showToast(AppSettings.msgFirstEntry, Toast.LENGTH_SHORT);
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Last Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        lastButton.setOnClickListener(new View.OnClickListener()
        {
            // Jumps to the final position.
            @Override
            public void onClick(View view)
            {
                // When list is empty
                if (AppSettings.entries.size() == 0)
                {
                    // The toast explains why nothing moved.
                    showToast(AppSettings.msgEmptyOnLast, Toast.LENGTH_SHORT);
                }
                // When list is NOT empty
                else
                {
                    // Set the last registered key
                    selectEntry(AppSettings.entries.size() - 1);
                    // With seven entries this selects position 6.
                    showToast(AppSettings.msgLastEntry, Toast.LENGTH_SHORT);
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Next Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            // Moves one position forward from the entry whose key is in keyEdit.
            @Override
            public void onClick(View view)
            {
                // List is empty
                if (AppSettings.entries.size() == 0)
                {
                    // The toast explains why nothing moved.
                    showToast(AppSettings.msgEmptyOnNext, Toast.LENGTH_SHORT);
                }
                else
                {
                    // Get current index
                    int currentIndex = AppSettings.indexOfKey(keyEdit.getText().toString());

                    // At the last position no move is made.
                    if (currentIndex == (AppSettings.entries.size()-1))
                    {
                        showToast(AppSettings.msgNoNextEntry, Toast.LENGTH_SHORT);  // No records after that position
                    }
                    else
                    {
                        // With four entries and position 1 shown, this selects position 2.
                        selectEntry(++currentIndex);    // Select next position
                    }
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Previous Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        previousButton.setOnClickListener(new View.OnClickListener()
        {
            // Moves one position back from the entry whose key is in keyEdit.
            @Override
            public void onClick(View view)
            {
                // List is empty
                if (AppSettings.entries.size() == 0)
                {
                    // The toast explains why nothing moved.
                    showToast(AppSettings.msgEmptyOnPrevious, Toast.LENGTH_SHORT);
                }
                else
                {
                    // Get current index
                    int currentIndex = AppSettings.indexOfKey(keyEdit.getText().toString());

                    // Position 0 has no predecessor.
                    if (currentIndex == 0)
                    {
                        showToast(AppSettings.msgNoPreviousEntry, Toast.LENGTH_SHORT);  // No records before that position
                    }
                    else
                    {
                        // With position 2 shown, this selects position 1.
                        selectEntry(--currentIndex);
                    }
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Secret Open Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        secretOpenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reloads the fields for the key currently typed into keyEdit.
                selectEntry(AppSettings.indexOfKey(keyEdit.getText().toString()));
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // Secret Save Button
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        secretSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Rewrites the whole file, settings lines and all entries, from the current
                    // state.
                    saveDatabase(AppSettings.msgSettingsSaved, NotifyMode.TOAST);
                }
                catch (Exception ex)
                {
                    // Raised by saveDatabase for an encryption or write failure.
                    showAlert(AppSettings.msgSettingsSaveError, AppSettings.okText);
                }
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        // EditText Focus Changes
        //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        // Key field [0]

        keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // The focused row gets a white label and focusedTextColor text; losing focus restores
            // a black label and editTextColor.
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit0.setTextColor(Color.WHITE);
                    keyEdit.setTextColor(AppSettings.focusedTextColor);
                }
                else
                {
                    titleEdit0.setTextColor(Color.BLACK);
                    keyEdit.setTextColor(AppSettings.editTextColor);
                }
            }
        });

        // Data field [1]

        dataEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Rows 1 to 4 follow the same colour pattern as the key row.
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit1.setTextColor(Color.WHITE);
                    dataEdit1.setTextColor(AppSettings.focusedTextColor);
                }
                else
                {
                    titleEdit1.setTextColor(Color.BLACK);
                    dataEdit1.setTextColor(AppSettings.editTextColor);
                }
            }
        });

        // Data field [2]

        dataEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit2.setTextColor(Color.WHITE);
                    dataEdit2.setTextColor(AppSettings.focusedTextColor);
                }
                else
                {
                    titleEdit2.setTextColor(Color.BLACK);
                    dataEdit2.setTextColor(AppSettings.editTextColor);
                }
            }
        });

        // Data field [3]

        dataEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit3.setTextColor(Color.WHITE);
                    dataEdit3.setTextColor(AppSettings.focusedTextColor);
                }
                else
                {
                    titleEdit3.setTextColor(Color.BLACK);
                    dataEdit3.setTextColor(AppSettings.editTextColor);
                }
            }
        });

        // Data field [4]

        dataEdit4.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit4.setTextColor(Color.WHITE);
                    dataEdit4.setTextColor(AppSettings.focusedTextColor);
                }
                else
                {
                    titleEdit4.setTextColor(Color.BLACK);
                    dataEdit4.setTextColor(AppSettings.editTextColor);
                }
            }
        });

        // Data field [5]: collapses the other rows while focused

        dataEdit5.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Row 5 also collapses the other rows so its field has room while focused.
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit5.setTextColor(Color.WHITE);
                    dataEdit5.setTextColor(AppSettings.focusedTextColor);

                    // Sets rows 2, 3, 4, 6 and 7 to height 0 and keeps row 5; rows 0 and 1 are not
                    // touched.
                    setRowsHeightExceptFive(0);  // Collapse rows except row 5
                }
                else
                {
                    titleEdit5.setTextColor(Color.BLACK);
                    dataEdit5.setTextColor(AppSettings.editTextColor);

                    // Returns those five rows to 30 dp.
                    setRowsHeightExceptFive(30);  // Restore rows except row 5
                }
            }
        });

        // Data field [8]: collapses rows while focused

        dataEdit8.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Row 8 collapses rows 2 to 7, including row 5, while focused.
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit8.setTextColor(Color.WHITE);
                    dataEdit8.setTextColor(AppSettings.focusedTextColor);

                    // Row 8 has no container in rowLayouts, so it stays its own size.
                    setRowsHeight(0);  // Collapse rows
                }
                else
                {
                    titleEdit8.setTextColor(Color.BLACK);
                    dataEdit8.setTextColor(AppSettings.editTextColor);

                    // Returns rows 2 to 7 to 30 dp.
                    setRowsHeight(30);  // Restore rows
                }
            }
        });

        // Title Edits Focus Listeners

        titleEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // A focused label swaps to focusedTextColor text on an editTextColor background, so
            // the editable label stands out.
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit1.setTextColor(AppSettings.focusedTextColor);
                    // A focused title gets editTextColor as its background.
                    titleEdit1.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit1.setTextColor(Color.BLACK);
                    // Losing focus returns the label to the view-mode look that applyTextColors
                    // also sets.
                    titleEdit1.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        titleEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit2.setTextColor(AppSettings.focusedTextColor);
                    titleEdit2.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit2.setTextColor(Color.BLACK);
                    titleEdit2.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        titleEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit3.setTextColor(AppSettings.focusedTextColor);
                    titleEdit3.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit3.setTextColor(Color.BLACK);
                    titleEdit3.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        titleEdit4.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit4.setTextColor(AppSettings.focusedTextColor);
                    titleEdit4.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit4.setTextColor(Color.BLACK);
                    titleEdit4.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        titleEdit5.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit5.setTextColor(AppSettings.focusedTextColor);
                    titleEdit5.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit5.setTextColor(Color.BLACK);
                    titleEdit5.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        titleEdit8.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleEdit8.setTextColor(AppSettings.focusedTextColor);
                    titleEdit8.setBackgroundColor(AppSettings.editTextColor);
                }
                else
                {
                    titleEdit8.setTextColor(Color.BLACK);
                    titleEdit8.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // The inflated view, with every listener attached, is handed to the fragment manager.
        return layout;
    }

    // Set Panel layout to a fixed width of 180 dp and the given height (dp)
     private void setPanelSize(LinearLayout listButtonsLayout, int height_dp)
     {
         // The existing params are changed in place, so the panel must already have params.
         ViewGroup.LayoutParams parms = listButtonsLayout.getLayoutParams();
         // The width is fixed at 180 dp whichever height is chosen.
         parms.width = Math.round(AppSettings.dpToPx(180.0F, getContext()));
         // The height is 40 dp in edit mode and 430 dp in view mode.
         parms.height = Math.round(AppSettings.dpToPx(height_dp, getContext()));
         listButtonsLayout.setLayoutParams(parms);
     }

    // Set row's height with passing height value (dp)
    private void setRowsHeight(int height)
    {
        // Rows 0 and 1 are outside the loop, so the key row and the first data row are never
        // collapsed.
        for (int j = 2; j <= 7; j++)
        {
            setLayoutSize(rowLayouts[j], height);  // Set height for all rows
        }
    }

    // Set row's height with passing height value (dp) [except index '5']
    private void setRowsHeightExceptFive(int height)
    {
        for (int j = 2; j <= 7; j++)
        {
            // Row 5 is skipped, so row 5's focus listener can collapse the rows around it without
            // hiding itself.
            if (j != 5)
                setLayoutSize(rowLayouts[j], height);  // Set height for all rows
        }
    }

    // Enable or Disable edit texts for input
    private void setDataEditsEnabled(Boolean enable)
    {
        // Toggles the key and rows 1 to 5 and 8 together.
        for (int j = 0; j <= 8; j++)
        {
            // Rows 6 and 7 are never toggled here, so their enabled state is whatever the layout
            // gives them.
            if (j != 6 && j != 7)    // ignore 'Creation time' & 'Last Modified' fields
            {
                dataEdits[j].setEnabled(enable);
                dataEdits[j].setFocusableInTouchMode(enable);
                dataEdits[j].setFocusable(enable);
            }
        }
    }

    // Apply text colors for add&edit mode or view mode
    private void applyTextColors(int mode)
    {
        // mode 0: view
        // mode 1: add & edit
        int textColor = (mode == 0) ? AppSettings.viewTextColor : AppSettings.editTextColor;

        // Every row, including the key, gets the same data colour.
        for (int j = 0; j <= 8; j++)
        {
            // Labels return to black on transparent, clearing any highlight left by a focus
            // listener.
            titleEdits[j].setTextColor(Color.BLACK);                // set all titles as 'BLACK'
            titleEdits[j].setBackgroundColor(Color.TRANSPARENT);    // clear all title's background
            // Mode 0 uses viewTextColor; any other value uses editTextColor.
            dataEdits[j].setTextColor(textColor);                   // Change all colors of data fields in order of 'textColor'
        }
    }

    // Select Entry by Index
    public void selectEntry(int index)
    {
        // index is a position in key-set order and must lie from 0 to size minus 1; any other
        // value makes the array access throw.
        String savedCell = AppSettings.entries.keySet().toArray()[index].toString(); // key at the given position
        // Element 0 of the stored list is the category number as text.
        String catNumber = AppSettings.entries.get(savedCell).get(0);

        // The spinner listener may then rewrite the labels, filters and hints for categories 0 to
        // 2; for DIGER in view mode it leaves them alone.
        categorySpinner.setSelection(Integer.parseInt(catNumber));  // Set stored category
        // The key is set directly, because it is stored as the map key, not in the list.
        keyEdit.setText(savedCell);

        for (int j = 1; j <= 8; j++)    // show all 8 rows of splitted contents
        {
            // Rows 1 to 8 come from list elements 1 to 8, so a stored list must hold nine
            // elements.
            String cellData = AppSettings.entries.get(savedCell).get(j);

            // if category is 'DIGER'
            if (catNumber.equals("3"))
            {
                // For DIGER the part before the third separator sequence is the row's label and
                // the part after it is the data. For example, "PIN", the sequence, then "1234"
                // gives the label "PIN" and the data "1234".
                String cellTitle = cellData.split("\u2588\u27053\u2022\u2588")[0];
                cellData = cellData.split("\u2588\u27053\u2022\u2588")[1];
                titleEdits[j].setText(cellTitle);
            }

            // Stored "-" placeholders are shown as they are.
            dataEdits[j].setText(cellData);
        }
    }

}
