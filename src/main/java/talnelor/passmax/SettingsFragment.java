/*
 * Inflates the settings layout and publishes its panels through static fields, so other pages can
 * resize or show them. It preselects the stored language and hands a new choice on at once. It
 * also runs the password rescue: one button opens the rescue panel with the stored question, and
 * the other checks the typed answer against the stored one.
 */
package talnelor.passmax;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

// Settings page: the language choice, and the password rescue that the forgot-password button opens
public class SettingsFragment extends Fragment {

    /**
     * Static so other pages can resize or show these views; tests see ustTextView shown and
     * selectLangLayout at height 0 before login, and the language layout at 300 dp after.
     */
    public static LinearLayout topLayout;
    public static LinearLayout settingsLayout;
    public static LinearLayout selectLangLayout;
    public static LinearLayout changePwLayout;
    public static LinearLayout rescuePwLayout;
    public static TextView ustTextView;
    public static Button hiddenRescueButton;
    private TextView rescueQuestionText;
    private EditText rescueAnswerField;

    /**
     * okText must already be loaded; the button has no listener, so it only closes the dialog.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(AppSettings.okText, null).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_ayarlar, container, false);
        topLayout = rootView.findViewById(R.id.liAyarlarUst);
        ustTextView = rootView.findViewById(R.id.tvAyarlarUst);
        settingsLayout = rootView.findViewById(R.id.liAyarlar);
        selectLangLayout = rootView.findViewById(R.id.liSelectLang);
        changePwLayout = rootView.findViewById(R.id.liChangePw);
        rescuePwLayout = rootView.findViewById(R.id.liRescuePw);
        hiddenRescueButton = rootView.findViewById(R.id.btnGizliRescue);
        rescueQuestionText = rootView.findViewById(R.id.tvRescueQuestion);
        rescueAnswerField = rootView.findViewById(R.id.etRescueAnswer);
        Button rescueButton = rootView.findViewById(R.id.btnRescue);

        //Language: each choice's tag is the value kept in db.psmx, applied at the next start.
        RadioGroup languageGroup = rootView.findViewById(R.id.rgLang);
        // AppSettings.language must equal one choice's tag when the view is made, or
        // findViewWithTag finds no view to check.
        languageGroup.check(languageGroup.findViewWithTag(AppSettings.language).getId());
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppSettings.language = (String) group.findViewById(checkedId).getTag();
                // The choice is handed on by clicking AddEntryFragment.secretSaveButton at once,
                // so the Record page must already have made its views, which the pager's creating
                // every page at start provides.
                AddEntryFragment.secretSaveButton.performClick();
            }
        });

        hiddenRescueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rescueQuestionText.setText(AppSettings.securityQuestion);
                // The panel is shown by its height, not its visibility; WRAP_CONTENT is negative,
                // so the tests check that the height is no longer 0 rather than above 0.
                ViewGroup.LayoutParams params = rescuePwLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rescuePwLayout.setLayoutParams(params);
            }
        });
        rescueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = rescueAnswerField.getText().toString();
                // The empty check comes first, so an empty answer is refused even when the stored
                // answer is empty.
                if (answer.length() == 0) {
                    showDialog(AppSettings.msgAnswerEmpty);
                } else if (answer.equals(AppSettings.securityAnswer)) {
                    showDialog(AppSettings.msgMasterPasswordPrefix + AppSettings.masterPassword);
                } else {
                    showDialog(AppSettings.msgWrongAnswer);
                }
            }
        });
        return rootView;
    }
}
