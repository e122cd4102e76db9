/*
 * Reuses the login layout as a settings screen, hiding the login title, the show-password box and
 * the notification and auto-switch controls. Server, password, port and name are read from fields
 * inherited from CoreActivity. applySettings writes them back and saves them with saveLoginData,
 * but only when every value is valid. Sound and vibration toggles are written to pref as soon as
 * they change, whether the screen is then left with Save or Cancel. Cancel finishes with
 * RESULT_CANCELED and leaves the connection fields unchanged.
 */
package pl.torritor.queuemanager.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import pl.torritor.queuecore.ui.CoreActivity;
import pl.torritor.queuemanager.R;

public class SettingsActivity extends CoreActivity {
    /**
     * Keys under which the toggles are stored in pref. Sound and vibration default to true when no
     * value is stored.
     */
    public static final String PREF_SOUND_CLICK = "psc1";
    public static final String PREF_VIBRATION = "pv1";
    public static final String PREF_AUTO_SWITCH_QUEUES = "pasq1";
    public static final String PREF_NOTIFICATION_ON = "pno1";
    public static final String PREF_NOTIFICATION_PERIOD = "pnp1";
    private EditText etServer, etPassword, etPort, etName;
    private CheckBox cbLoginShowPassword, cbSoundClick, cbVibration, cbAutoSwitchQueues,
            cbNotificationNewPatient;
    private AppCompatRadioButton rbOnce, rbPeriodic;
    private RadioGroup rgNotificationType;
    private Button btnSave, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_login_portrait);

        findViewById(R.id.tvLoginTitle).setVisibility(View.GONE);
        findViewById(R.id.cbLoginShowPassword).setVisibility(View.GONE);

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with RESULT_OK only when applySettings accepted the input; otherwise
                // the screen stays open with its toast.
                if (applySettings()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        etServer = findViewById(R.id.etServerAddress);
        etPassword = findViewById(R.id.etPassword);
        etPassword.setText(password);
        cbLoginShowPassword = findViewById(R.id.cbLoginShowPassword);
        // When checked, the password is shown as plain text; when unchecked, it goes back to
        // masked text. The cursor is then moved to the end of the text after the input type
        // change.
        cbLoginShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputType;
                if (isChecked) {
                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                } else {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                etPassword.setInputType(inputType);
                etPassword.setSelection(etPassword.length());
            }
        });
        etPort = findViewById(R.id.etPort);
        etServer.setText(serverAddress);
        // The int port is shown as text, and applySettings parses it back.
        etPort.setText(String.valueOf(port));
        etPort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done on the port field applies the settings but does not close the screen,
                // unlike Save.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    applySettings();
                }
                return false;
            }
        });
        etName = findViewById(R.id.etName);
        etName.setText(name);

        cbSoundClick = findViewById(R.id.cbSoundClick);
        cbSoundClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the value at once on each toggle.
                pref.edit().putBoolean(PREF_SOUND_CLICK, isChecked).commit();
            }
        });
        // The listener is attached before setChecked, so if setChecked changes the box state, the
        // stored or default value is written back to pref.
        cbSoundClick.setChecked(pref.getBoolean(PREF_SOUND_CLICK, true));

        cbVibration = findViewById(R.id.cbVibrate);
        cbVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.edit().putBoolean(PREF_VIBRATION, isChecked).commit();
            }
        });
        cbVibration.setChecked(pref.getBoolean(PREF_VIBRATION, true));

        cbAutoSwitchQueues = findViewById(R.id.cbAutoSwitchQueues);
        cbNotificationNewPatient = findViewById(R.id.cbNotificationNewPatient);

        rbOnce = findViewById(R.id.rbNotificationOnce);
        rbPeriodic = findViewById(R.id.rbNotificationPeriodic);
        rgNotificationType = findViewById(R.id.rgNotificationType);

        // These controls stay in the layout but are hidden on this screen.
        cbNotificationNewPatient.setVisibility(View.GONE);
        rgNotificationType.setVisibility(View.GONE);
        cbAutoSwitchQueues.setVisibility(View.GONE);
    }

    /**
     * Accepts only when server, password, name and port are all non-empty and the port is an int.
     * Otherwise it shows a toast and returns false, leaving every field unchanged.
     */
    private boolean applySettings() {
        if (!TextUtils.isEmpty(etServer.getText()) &&
                !TextUtils.isEmpty(etPassword.getText()) &&
                !TextUtils.isEmpty(etName.getText()) &&
                !TextUtils.isEmpty(etPort.getText())) {
            // The port text must parse as an int, or nothing is changed.
            int portNumber;
            try {
                // For example, 8080 parses to 8080, while 80a or a value beyond the int range
                // throws and ends with a toast.
                portNumber = Integer.parseInt(etPort.getText().toString());
            } catch (NumberFormatException e) {
                ui.showToastLong(getString(R.string.invalid_data));
                return false;
            }
            // The fields are assigned only after the port parsed, so a rejected port leaves all
            // four unchanged.
            serverAddress = etServer.getText().toString();
            password = etPassword.getText().toString();
            port = portNumber;
            name = etName.getText().toString();

            saveLoginData(false);

            return true;
        } else {
            ui.showToastLong(getString(R.string.invalid_data));
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickControl(View v) {

    }
}
