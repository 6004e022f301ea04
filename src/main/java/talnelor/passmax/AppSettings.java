/*
 * Holds the process-wide static state that the three pages read and write directly instead of
 * passing objects around: loaded texts, colours, the vault's settings and its ordered entries.
 * Nothing here belongs to an instance, so a new process starts from these initializers, and the
 * tests clear the maps and counters before each start. Two helpers convert between dp and pixels
 * by the display density. randomString draws letters and digits, and indexOfKey maps a key to its
 * place in the entries' insertion order.
 */
package talnelor.passmax;

import android.content.Context;
import android.graphics.Color;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// State shared by the pages: texts, colours, the vault's settings and its entries
public class AppSettings {

    // Texts, loaded by VaultFragment.loadStrings
    public static String okText, cancelText, yesText;
    public static String passwordHint, passwordsMatchHint, fillFieldsHint, passwordMismatchText;
    public static String exitMessage, exitTitle, rateMessage, aboutTitle, aboutText;
    public static String introText1, introText2, introText3, introText4;
    public static String linkTitle, linkText1, linkText2, linkText3, linkText4;
    public static String shareText, shareSubject, rateUrl, rateUrlFallback;
    public static String encryptErrorMsg, writeErrorMsg, loadErrorMsg, readErrorMsg;
    public static String errorMsg7, errorMsg8, errorMsg9, errorMsg10, errorMsg11;
    public static String noEntriesViewMsg, noSelectionViewMsg, noEntriesEditMsg, noSelectionEditMsg, noEntriesDeleteMsg, noSelectionDeleteMsg;
    public static String reminderRequiredMsg, questionRequiredMsg, answerRequiredMsg, loginPasswordRequiredMsg;
    /**
     * Tests show a wrong password's message as wrongPasswordMsg1, wrongPasswordMsg2 and
     * wrongPasswordMsg3 on separate lines, the last two each followed by a count; both counts are
     * 2 after the second wrong try.
     */
    public static String lockedOutMsg, lastAttemptMsg, wrongPasswordMsg1, wrongPasswordMsg2, wrongPasswordMsg3;
    public static String dbCreatedMsg, loggingInMsg, lockMsg, entryCountSuffix, noEntriesFoundMsg;
    public static String msgSettingsSaved, msgSettingsSaveError, msgKeyEmpty, msgKeyExists;
    /**
     * Tests show these suffixes following the key in single quotes, as in 'visa' then
     * msgAddedSuffix; msgConfirmDeleteSuffix and msgDeletedSuffix below take the same form.
     */
    public static String msgAddedSuffix, msgAddError, msgUpdatedSuffix, msgUpdateError;
    public static String deleteTitle, msgConfirmDeleteSuffix, msgDeletedSuffix, msgDeleteError, msgListEmpty, msgCustomTitlesHint;
    public static String msgEmptyOnFirst, msgFirstEntry, msgEmptyOnLast, msgLastEntry;
    public static String msgEmptyOnNext, msgNoNextEntry, msgEmptyOnPrevious, msgNoPreviousEntry;
    // Texts of the Settings page
    public static String message36, msgAnswerEmpty, msgWrongAnswer, msgMasterPasswordPrefix;
    public static String message3901, message3902a, message3902b, message3902c, message3903, message3904;
    public static String message3905a, message3905b, message3905c, message40, message41, message42;

    // Colours: the List page's fields and notes, the Record page's fields
    public static int focusColor = Color.rgb(13, 71, 161);
    public static int unfocusColor = Color.DKGRAY;
    public static int errorColor = Color.rgb(198, 40, 40);
    public static int okColor = Color.rgb(46, 125, 50);
    public static int focusedTextColor = Color.BLACK;
    public static int editTextColor = Color.YELLOW;
    public static int viewTextColor = Color.WHITE;

    // The vault: the six settings lines of db.psmx and the keys of its lines
    public static String masterPassword, reminderText, securityQuestion, securityAnswer, appBuilt;
    public static String language, deviceLanguage, lockSetting;
    public static String cryptKey, dbKey;
    public static Map<String, String> settings = new HashMap<>();
    // Entries: key -> [category number, fields 1-8], in the order of db.psmx
    public static Map<String, List<String>> entries = new LinkedHashMap<>();

    /**
     * failedAttempts counts wrong logins, and the tests see it back at 0 after locking.
     */
    public static int failedAttempts, sessionCounter;
    public static String selectedAccount, cachedState;
    /**
     * Tests expect the Record page's header to span screenWidth by screenHeight until login.
     */
    public static int screenWidth, screenHeight;

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Multiplies by the display density, so at density 2.0, 5 dp gives 10 px; callers round the
     * float result, as the tests do.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    // n random letters or digits
    public static String randomString(int n) {
        StringBuilder sb = new StringBuilder();
        // nextInt over the 62 letters and digits gives each character an equal chance, drawn from
        // one shared SecureRandom; an n of 0 or less returns an empty string.
        for (int i = 0; i < n; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }

    // Position of the key in the entries' order, -1 when absent
    public static int indexOfKey(String key) {
        // Walks the LinkedHashMap's keys in insertion order, so the cost grows with the number of
        // entries; with keys a, b, c the call for c returns 2.
        int index = 0;
        for (String entryKey : entries.keySet()) {
            if (entryKey.equals(key)) return index;
            index++;
        }
        return -1;
    }
}
