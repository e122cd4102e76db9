/*
 * Wraps Android Wi-Fi control for one screen: switching the radio on or off, scanning, and joining
 * a network by SSID and password. The constructor registers a receiver for radio and supplicant
 * state; it starts a scan whenever the radio reports enabled and reports connect success or
 * failure on supplicant changes. startScan adds a one-shot receiver for scan results. connect uses
 * a network request on Android 10 and later and a saved WifiConfiguration below that. Every
 * outcome goes to the single listener, which must be set before a scan, a connect or the first
 * broadcast, and destroy unregisters both receivers.
 */
package pl.torritor.queuecore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class WiFi {
    private Context context;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * Long-lived receiver for radio and supplicant state, registered from construction until
     * destroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Scan-results receiver, non-null only while a scan is waiting for results.
     */
    private BroadcastReceiver receiverScan;
    /**
     * Called directly from receivers and network callbacks without a null check, on whatever
     * thread delivers them.
     */
    private WiFiListener listener;
    /**
     * Callback of the latest Android 10+ connect, kept so the next connect can unregister it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Connect success and failure can also be reported through the supplicant receiver below, not
     * only through connect.
     */
    public interface WiFiListener{
        void onWiFiScanStarted();
        void onWiFiScanFinished(List<ScanResult> results);
        void onWiFiConnectStarted();
        void onWiFiConnectSuccess();
        void onWiFiConnectFailed();

        void onWiFiConfigurationSuccess();
    }

    public WiFi(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        registerReceiver();
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
                        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                            // Any switch to enabled, including one from enable() or from the
                            // off/on cycle in connect, starts a new scan.
                            case WifiManager.WIFI_STATE_ENABLED: startScan(); break;
                            default: break;
                        }
                    }
                    else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        android.util.Log.d("WiFi", "onReceive: SUPPLICANT_STATE_CHANGED_ACTION: state=" + state.name());
                        // ASSOCIATED and COMPLETED count as success; the listed idle or broken
                        // states count as failure. Other states, such as SCANNING, AUTHENTICATING
                        // or the handshake states, are ignored.
                        switch(state){
                            case ASSOCIATED:
                            case COMPLETED: {
                                // Fires for any association the device makes while registered,
                                // whether or not connect was called.
                                listener.onWiFiConnectSuccess();
                                break;
                            }
                            case DISCONNECTED:
                            case DORMANT:
                            case INACTIVE:
                            case UNINITIALIZED:
                            case INVALID:
                            case INTERFACE_DISABLED:{
                                listener.onWiFiConnectFailed();
                                break;
                            }
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    private void registerReceiverScan(){
        // A fresh receiver is built only when none is pending; the one built here unregisters
        // itself after the first results.
        if (receiverScan == null) {
            receiverScan = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        listener.onWiFiScanFinished(scanResults);
                        // Unregistering also sets receiverScan to null, so the next startScan
                        // builds a new receiver.
                        unregisterReceiverScan();
                    }
                }
            };
        }
        // Registration happens on every call, including when a receiver from an earlier call is
        // still pending.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(receiverScan, intentFilter);
    }

    private void unregisterReceiverScan(){
        if (receiverScan != null){
            context.unregisterReceiver(receiverScan);
            receiverScan = null;
        }
    }


    public boolean isEnabled() {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean startScan() {
        // The receiver is registered before the scan is requested so that the results broadcast
        // cannot arrive before anyone listens.
        registerReceiverScan();
        listener.onWiFiScanStarted();
        // Returns WifiManager's answer to the request; results come later through the scan
        // receiver, not through this value.
        return wifiManager.startScan();
    }

    public void stopScan() {
        unregisterReceiverScan();
        // Reports an empty list so the listener leaves its waiting state the same way as after a
        // real scan.
        listener.onWiFiScanFinished(new ArrayList<ScanResult>());
    }

    public void connect(String SSID, String networkPassword) {
        // Reported synchronously before any request is made, so the listener can show progress
        // first.
        listener.onWiFiConnectStarted();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(SSID)
                    .setWpa2Passphrase(networkPassword)
                    .build();

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            // A block, loss or unavailability is reported as failure. A success can therefore be
            // followed by failure calls for the same request. A new connect releases the request
            // of the one before.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    listener.onWiFiConnectSuccess();
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    if (blocked) {
                        listener.onWiFiConnectFailed();
                    }
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    // Only the superclass is called here; no listener callback follows a
                    // capability or link change.
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    listener.onWiFiConnectFailed();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    listener.onWiFiConnectFailed();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    listener.onWiFiConnectFailed();
                }
            };
            // The request stays registered after success; it is only released when the next
            // connect replaces networkCallback.
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        }
        else {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration expects an ASCII SSID and passphrase inside double quotes, so SSID
            // Office is stored as "\"Office\"".
            wifiConfig.SSID = "\"" + SSID + "\"";
            wifiConfig.preSharedKey = "\"" + networkPassword + "\"";

            int netId = wifiManager.addNetwork(wifiConfig);
            // addNetwork returns -1 when the configuration is rejected.
            if (netId == -1) {
                listener.onWiFiConnectFailed();
            } else if (wifiManager.enableNetwork(netId, true)) {
                wifiManager.saveConfiguration();
                // Only configuration success is reported here; the real connect outcome arrives
                // later through the supplicant receiver.
                listener.onWiFiConfigurationSuccess();
                // Turning the radio off and on sends a new enabled-state broadcast, which makes
                // the receiver start another scan.
                wifiManager.setWifiEnabled(false);
                wifiManager.setWifiEnabled(true);
            } else {
                listener.onWiFiConnectFailed();
            }
        }
    }

    public void setListener(WiFiListener listener) {
        // Must be called before startScan, connect or the first state broadcast, since every
        // callback path uses listener directly.
        this.listener = listener;
    }

    public void destroy() {
        // Both receivers were registered on the context passed in, so destroy must run before that
        // context goes away.
        unregisterReceiverScan();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void enable() {
        // Scanning does not start here; it starts when the enabled-state broadcast reaches the
        // receiver.
        wifiManager.setWifiEnabled(true);
    }

    public void disable() {
        wifiManager.setWifiEnabled(false);
    }
}
