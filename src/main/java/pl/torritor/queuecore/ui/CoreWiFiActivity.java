/*
 * Runs a Wi-Fi picker screen with three included panels: a scan list, a connect form and a
 * please-wait overlay. The WiFi helper created in initScan reports scan and connect progress
 * through a listener, and every callback switches panels on the UI thread. Tapping a scanned SSID
 * opens the connect form, and Connect passes the SSID and password to the helper. Success closes
 * the activity and failure returns to the form. The SSID strings shown in the list and the
 * ScanResult objects are held in two lists kept in the same order, so a list position maps
 * straight to its ScanResult.
 */
package pl.torritor.queuecore.ui;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torritor.queuecore.R;
import pl.torritor.queuecore.util.WiFi;

public class CoreWiFiActivity extends CoreActivity {
    private static final String TAG = CoreWiFiActivity.class.getSimpleName();
    private ArrayAdapter<String> adapter;
    private View includeWiFiScan;
    private View includeWiFiConnect;
    /**
     * Scan results in the same order as list, so index i of the ListView is listScanResult.get(i);
     * both are cleared and refilled together.
     */
    private List<ScanResult> listScanResult = new ArrayList<>();
    /**
     * SSID strings backing the adapter directly; the adapter only redraws after
     * notifyDataSetChanged is called on a change.
     */
    private List<String> list = new ArrayList<>();
    private ListView lvWiFi;
    private Button btnScan;
    private Button btnScanCancel;
    private Button btnConnect;
    private Button btnConnectCancel;
    private EditText etConnectSSID;
    private EditText etConnectPassword;
    private CheckBox cbConnectWiFiPassword;
    /**
     * Last tapped scan result; only its SSID is copied into the form, and connect reads the SSID
     * back from the text field.
     */
    private ScanResult selectedItem;
    private Handler handler;
    private View includeWiFiPleaseWait;
    private WiFi wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate, the main thread, so the delayed
        // start in initScan runs on the UI thread.
        handler = new Handler(Looper.myLooper());
        setContentView(R.layout.activity_wifi);
        includeWiFiPleaseWait = findViewById(R.id.includePleaseWait);
        // Both control setups must run before initScan, because the listener callbacks use
        // adapter, etConnectSSID and etConnectPassword.
        initControlsScan();
        initControlsConnect();
        initScan();
    }

    private void initControlsConnect() {
        includeWiFiConnect = findViewById(R.id.includeWiFiConnect);
        btnConnect = includeWiFiConnect.findViewById(R.id.btnConnect);
        btnConnectCancel = includeWiFiConnect.findViewById(R.id.btnConnectCancel);
        etConnectSSID = includeWiFiConnect.findViewById(R.id.etConnectSSID);
        etConnectPassword = includeWiFiConnect.findViewById(R.id.etWiFiPassword);

        // Connect is enabled only while the password field holds at least one character, so
        // clearing it with setText("") also disables the button.
        etConnectPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnConnect.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        cbConnectWiFiPassword = includeWiFiConnect.findViewById(R.id.cbWiFiShowPassword);
        cbConnectWiFiPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switches between visible and masked password input; both keep TYPE_CLASS_TEXT so
                // the keyboard type stays the same.
                etConnectPassword.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type change.
                etConnectPassword.setSelection(etConnectPassword.getText().length());
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SSID = etConnectSSID.getText().toString();
                String networkPassword = etConnectPassword.getText().toString();
                // Second guard behind the disabled button, in case the click arrives with an empty
                // password.
                if (TextUtils.isEmpty(networkPassword)) {
                    ui.showToastLong(getString(R.string.enter_valid_password));
                    return;
                }
                // Progress comes back through the listener: onWiFiConnectStarted first, then
                // success or failure.
                wifi.connect(SSID, networkPassword);
            }
        });

        btnConnectCancel = includeWiFiConnect.findViewById(R.id.btnConnectCancel);
        btnConnectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the list without clearing the form; the fields are only cleared when
                // the next scan starts.
                showScan();
            }
        });

    }

    private void initScan() {
        // The helper registers its broadcast receivers on this activity, and onDestroy releases
        // them through destroy.
        wifi = new WiFi(this);
        // The listener is set right after construction and before any scan starts, since the
        // helper calls it without a null check.
        wifi.setListener(new WiFi.WiFiListener() {
            @Override
            public void onWiFiScanStarted() {
                // Callbacks can come from broadcast receivers or network callbacks, so each one
                // posts its view work with runOnUiThread; when already on the UI thread, it runs
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared together so positions never point past the end of
                        // listScanResult while the overlay is shown.
                        list.clear();
                        listScanResult.clear();
                        adapter.notifyDataSetChanged();
                        showPleaseWait();
                        // Clearing the password fires the text watcher with length 0, which
                        // disables Connect until a new password is typed.
                        etConnectSSID.setText("");
                        etConnectPassword.setText("");
                    }
                });
            }

            @Override
            public void onWiFiScanFinished(List<ScanResult> results) {
                Log.d(TAG, "onWiFiScanFinished: " + results.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        listScanResult.clear();
                        // SSIDs are added in result order and addAll follows the same order, so
                        // list position i and listScanResult.get(i) describe the same network.
                        for (ScanResult result : results){
                            list.add(result.SSID);
                        }
                        listScanResult.addAll(results);
                        adapter.notifyDataSetChanged();
                        hidePleaseWait();
                        // Also hides the connect panel, so a scan that ends while the form is open
                        // returns to the list.
                        showScan();
                    }
                });
            }

            @Override
            public void onWiFiConnectStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both panels are hidden so only the overlay shows until a success or
                        // failure callback.
                        hideConnect();
                        hideScan();
                        showPleaseWait();
                    }
                });
            }

            @Override
            public void onWiFiConnectSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePleaseWait();
                        ui.showToastLong(getString(R.string.connection_success));
                        // Closing the activity runs onDestroy, which unregisters the helper's
                        // receivers.
                        finish();
                    }
                });
            }

            @Override
            public void onWiFiConnectFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.showToastLong(getString(R.string.error_connection_failed));
                        hidePleaseWait();
                        // Reopens the form with the SSID and password still filled in so the user
                        // can retry.
                        showConnect();
                    }
                });
            }

            // Nothing happens here; the screen stays on the overlay until a connect success or
            // failure callback arrives.
            @Override
            public void onWiFiConfigurationSuccess() {

            }
        });

        // After 500 ms, a scan starts directly if Wi-Fi is on. Otherwise Wi-Fi is switched on, and
        // the helper starts the scan itself when the enabled-state broadcast arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wifi.isEnabled()){
                    wifi.startScan();
                }
                else {
                    wifi.enable();
                }
            }
        },500);
    }

    private void hideScan() {
        includeWiFiScan.setVisibility(View.GONE);
    }

    private void hideConnect() {
        includeWiFiConnect.setVisibility(View.GONE);
    }

    private void hidePleaseWait() {
        includeWiFiPleaseWait.setVisibility(View.GONE);
    }

    private void showPleaseWait() {
        includeWiFiPleaseWait.setVisibility(View.VISIBLE);
    }

    private void initControlsScan() {
        includeWiFiScan = findViewById(R.id.includeWiFiScan);
        btnScan = includeWiFiScan.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifi.startScan();
            }
        });
        btnScanCancel = includeWiFiScan.findViewById(R.id.btnScanCancel);
        btnScanCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before finish, and onDestroy then releases the helper.
                includeWiFiScan.setVisibility(View.GONE);
                finish();
            }
        });

        lvWiFi = includeWiFiScan.findViewById(R.id.lvWiFi);
        lvWiFi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on list and listScanResult sharing order; for example, tapping row 2
                // picks listScanResult.get(2).
                selectedItem = listScanResult.get(i);
                etConnectSSID.setText(selectedItem.SSID);
                showConnect();
            }
        });

        // Built on list itself, so rebuilding list and calling notifyDataSetChanged is enough to
        // refresh the rows.
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,android.R.id.text1,list){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                // setTextSize with a float uses scaled pixels, so each row shows its SSID at 30
                // sp.
                tv.setTextSize(30f);
                return view;
            }
        };
        lvWiFi.setAdapter(adapter);
    }

    /**
     * Swaps only the scan and connect panels; the overlay is shown or hidden separately by the
     * callbacks.
     */
    private void showConnect() {
        includeWiFiScan.setVisibility(View.GONE);
        includeWiFiConnect.setVisibility(View.VISIBLE);
    }

    private void showScan() {
        includeWiFiConnect.setVisibility(View.GONE);
        includeWiFiScan.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the scan receiver and the state receiver that the helper registered on this
        // activity.
        wifi.destroy();
    }
}
