/*
 * Keeps a RabbitMQ client alive on a dedicated thread and turns its traffic into callbacks for
 * subclasses. connectToRabbit() starts a loop that, while holding syncRabbit, creates a new
 * MqClient whenever none is open, then sleeps 30 seconds, or 10 while reconnecting.
 * disconnectFromRabbit() wakes the loop so it closes the client and ends. Received bytes are
 * parsed as JSON and either trigger an update check or go to onRabbitJsonReceived(); queued
 * SEND_DATA_TO_RABBIT_EXCHANGE actions are published through the client. The broker's HTTP
 * management API on port 15672 is queried for the number of open connections.
 */
package pl.torritor.queuecore.ui;

import android.text.TextUtils;

import com.prilerix.cbprmobile.mq.client.MqClient;
import com.prilerix.cbprmobile.mq.client.MqClientListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuecore.QueueScreenProperties;
import pl.torritor.queuecore.util.Log;

public abstract class CoreRabbitActivity extends CoreMySqlConnectorActivity {

    private static final String TAG = CoreRabbitActivity.class.getSimpleName();

    /**
     * Loop wait in ms while the connection is steady or has never come up.
     */
    private static final long TIMEOUT_RABBIT = 30000;
    /**
     * Shorter wait between reconnect attempts once a working connection was lost.
     */
    private static final long TIMEOUT_RABBIT_RECONNECTING = 10000;
    /**
     * Only the first three attempts after a loss call onRabbitReconnecting(); the attempts
     * themselves go on without limit.
     */
    private static final int MAX_RECONNECTING = 3;
    /**
     * Management HTTP API port used for the connection count.
     */
    private static final int PORT_RABBIT_API = 15672;
    private static final int PORT_RABBIT = 5672;
    private static final boolean SSL_ON_RABBIT = false;
    private static final String VIRTUAL_HOST_RABBIT = "kolejkomat";
    protected MqClient rabbitClient;
    public static final String ROUTING_KEY_DEFAULT = "key";
    public static final String EXCHANGE_NAME_DEFAULT = "termex";

    protected String virtualHost = VIRTUAL_HOST_RABBIT;
    protected int portRabbit = PORT_RABBIT;
    protected boolean sslOn = SSL_ON_RABBIT;
    protected String rabbitUserName = DEFAULT_USERNAME_RABBIT;

    /**
     * Monitor the loop waits on; disconnectFromRabbit() notifies it.
     */
    private Object syncRabbit = new Object();
    private Thread threadRabbit;
    /**
     * Written from other threads to stop the loop; read after each wait and by the while
     * condition.
     */
    private boolean canRabbitRunning;
    protected QueueScreenProperties properties = new QueueScreenProperties();
    protected boolean canShowDisplayNumber = true;
    protected boolean canPlaySound = true;
    /**
     * True from the first failed check after a successful connect until a check finds the client
     * open; while it is set, connect errors are not reported.
     */
    private boolean isReconnect;
    /**
     * Counts attempts since the loss; reset on reconnection and each time the loop starts.
     */
    private int counterReconnecting;
    /**
     * Set on the first successful open, so only failures after that count as reconnects.
     */
    private boolean wasConnected;
    /**
     * Built once from serverAddress on first use and reused afterwards.
     */
    private String urlRabbitApiGetConnections;

    public void connectToRabbit() {
        // Allows one loop thread at a time; the thread clears this field itself when the loop
        // returns, so a later restart is possible.
        if (threadRabbit == null) {
            threadRabbit = new Thread(new Runnable() {
                @Override
                public void run() {
                    processRabbit();
                    threadRabbit = null;
                }
            });
            threadRabbit.setName("ThreadRabbit");
            // Set before start() so the loop does not exit on its first check.
            canRabbitRunning = true;
            threadRabbit.start();
        }
    }

    public void disconnectFromRabbit() {
        if (threadRabbit != null) {
            // The notify ends the current wait early. Because the whole loop body holds
            // syncRabbit, this blocks until any connection attempt in progress finishes.
            canRabbitRunning = false;
            synchronized (syncRabbit) {
                syncRabbit.notify();
            }
        }
    }

    @Override
    public void getCountRabbitConnections() {
        // Does nothing without a server address; the answer arrives in onHttpSuccess() or
        // onHttpError(), matched by URL.
        if (!TextUtils.isEmpty(serverAddress)) {
            if (TextUtils.isEmpty(urlRabbitApiGetConnections)) {
                urlRabbitApiGetConnections = "http://" + serverAddress + ":" + PORT_RABBIT_API + "/api/connections";
            }

            httpGet(urlRabbitApiGetConnections, rabbitUserName, password);
        }
    }

    @Override
    public void httpGet(String url, String userName, String userPassword) {
        super.httpGet(url, userName, userPassword);
    }

    @Override
    public void onHttpSuccess(String url, String responseValue) {
        super.onHttpSuccess(url, responseValue);
        if (url.equals(urlRabbitApiGetConnections)) {
            // The count is the length of the returned JSON array; a response that does not parse
            // is still reported, with -1.
            int count = -1;
            try {
                JSONArray jsonArray = new JSONArray(responseValue);
                count = jsonArray.length();
                onRabbitConnectionsChanged(count);
            } catch (Throwable t) {
                Log.e(TAG, "parseJsonConnections", t);
                onRabbitConnectionsChanged(count);
            }
        }
    }

    public void onRabbitConnectionsChanged(int count) {
        Log.d(TAG, "onRabbitConnectionsChanged: " + count);
    }

    @Override
    public void onHttpError(String url, int code, String message) {
        super.onHttpError(url, code, message);
        if (url.equals(urlRabbitApiGetConnections)) {
            onRabbitError(RabbitError.GET_CONNECTIONS, "code=" + code + ", message=" + message);
        }
    }

    public boolean isRabbitOpen() {
        return rabbitClient != null && rabbitClient.isOpen();
    }

    /**
     * Body of the loop thread; it ends only when canRabbitRunning is false, then resets
     * wasConnected and calls onRabbitDisconnected().
     */
    private void processRabbit() {
        counterReconnecting = 0;
        while (canRabbitRunning) {
            synchronized (syncRabbit) {
                try {
                    // Example: a working connection drops. The next check sets isReconnect, calls
                    // onRabbitReconnecting() with the counter at 1, tries again and waits 10 s;
                    // attempts 2 and 3 also notify, and later ones retry silently. When an attempt
                    // succeeds, onRabbitConnected() fires at once and onRabbitReconnected() on the
                    // following check, up to 10 s later.
                    if (!isRabbitOpen()) {
                        if (wasConnected) {
                            isReconnect = true;
                        }
                        if (isReconnect && ++counterReconnecting <= MAX_RECONNECTING) {
                            onRabbitReconnecting();
                        }
                        runConnectToRabbit();
                    } else {
                        if (wasConnected && isReconnect) {
                            isReconnect = false;
                            counterReconnecting = 0;
                            onRabbitReconnected();
                        }
                    }

                    long timeout = isReconnect ? TIMEOUT_RABBIT_RECONNECTING : TIMEOUT_RABBIT;
                    syncRabbit.wait(timeout);
                    // After a stop request, an open client is closed before the while check ends
                    // the loop; close errors go to onRabbitError() as CLOSE.
                    if (!canRabbitRunning) {
                        try {
                            if (rabbitClient.isOpen()) {
                                rabbitClient.close();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            onRabbitError(RabbitError.CLOSE, t);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        wasConnected = false;
        onRabbitDisconnected();
    }

    /**
     * Does nothing before the first connection attempt; failures go to onRabbitError().
     */
    protected void subscribeExchange(String exchangeName, String routingKey) {
        try {
            if (rabbitClient != null) {
                rabbitClient.subscribeExchange(exchangeName, routingKey);
            }
        } catch (Throwable t) {
            onRabbitError(RabbitError.SUBSCRIBE_EXCHANGE, t);
        }
    }

    /**
     * Failures here are also reported as SUBSCRIBE_EXCHANGE.
     */
    protected void unsubscribeExchange(String exchange) {
        try {
            if (rabbitClient != null) {
                rabbitClient.unsubscribeExchange(exchange);
            }
        } catch (Throwable t) {
            onRabbitError(RabbitError.SUBSCRIBE_EXCHANGE, t);
        }
    }

    /**
     * Creates a fresh MqClient on each attempt and judges success by isOpen() right after
     * construction. Failures are reported only when not reconnecting, and the return value repeats
     * that isOpen() check.
     */
    private boolean runConnectToRabbit() {
        try {
            rabbitClient = new MqClient(serverAddress, portRabbit, rabbitUserName, password, virtualHost, sslOn);
            rabbitClient.setListener(new MqClientListener() {
                @Override
                public void onMqClientSubscribeExchange(String exchange, String routingKey) {
                    onRabbitSubscribeExchange(exchange, routingKey);
                }

                @Override
                public void onMqClientDataReceived(String exchangeName, byte[] data) {
                    processRabbitDataReceived(exchangeName, data);
                }
            });
            boolean connected = rabbitClient.isOpen();
            if (connected) {
                wasConnected = true;
                onRabbitConnected();
            } else if (!isReconnect) {
                onRabbitError(RabbitError.CONNECT, new Exception("Rabbit is not open"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "runConnectToRabbit: ", t);
            if (!isReconnect) {
                onRabbitError(RabbitError.CONNECT, t);
            }
        }

        return rabbitClient != null && rabbitClient.isOpen();
    }

    /**
     * Any failure, including no client having been created yet, goes to onRabbitError() as
     * SEND_EXCHANGE and skips the success callback.
     */
    protected void sendDataToRabbitExchange(int userId, String exchangeName, String routingKey, byte[] data) {
        try {
            rabbitClient.sendToExchange(exchangeName, routingKey, data);
            onRabbitSendExchangeSuccess(userId, exchangeName);

        } catch (Throwable t) {
            Log.e(TAG, "sendDataToRabbit: ", t);
            onRabbitError(RabbitError.SEND_EXCHANGE, t);
        }
    }

    private void processRabbitDataReceived(String exchangeName, byte[] data) {
        android.util.Log.d(TAG, "processRabbitDataReceived: exchangeName=" + exchangeName);
        try {
            // When isDatabaseVersionUpToDate() is false, the payload is dropped and
            // showMessageServerTooOld() is called instead.
            if (!isDatabaseVersionUpToDate()) {
                Log.w(TAG, "processRabbitDataReceived (" + exchangeName + "): CANCEL - server is too old local/server : " + getDatabaseVersionFromConfig() + "/" + versionDatabaseServer);
                showMessageServerTooOld();
                return;
            }
            // The bytes are decoded with the platform default charset.
            String jsonString = new String(data);
            Log.d(TAG, "processRabbitDataReceived (" + exchangeName + "): payload=" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);

            // A message that carries a version key only schedules an update check after
            // delayMillisStart; its other fields are ignored.
            if (jsonObject.has("version")) {//TRICK zmiana version
                Log.w(TAG, "processRabbitDataReceived (" + exchangeName + "): new version : " + jsonObject.getInt("version"));
                addActionCheckUpdate(true, delayMillisStart);

            } else {
                onRabbitJsonReceived(jsonObject);
                Log.d(TAG, "processRabbitDataReceived (" + exchangeName + "): " + jsonString);
            }
        } catch (Throwable t) {
            Log.e(TAG, "processRabbitDataReceived (json): ", t);
            onRabbitError(RabbitError.JSON_RECEIVED, t);
        }
    }


    /**
     * Action data has the form userId;exchange;routingKey: for example "12;termex;key" sends
     * action.getBytes() as user 12 to exchange termex with routing key key. Fewer than three
     * fields, or a non-numeric first field, throws here, outside the send's error handling.
     */
    private void runQueueActionSendDataToRabbitExchange(QueueAction action) {
        String data = action.getData();
        String[]result = data.split(";");
        sendDataToRabbitExchange(Integer.parseInt(result[0]),result[1],result[2], action.getBytes());
    }

    @Override
    protected void onQueueAction(QueueAction action) {
        super.onQueueAction(action);
        if (action.getType() == QueueAction.Type.SEND_DATA_TO_RABBIT_EXCHANGE) {
            runQueueActionSendDataToRabbitExchange(action);
        }
    }

    protected void onRabbitDataReceived(Object dataReceived) {

    }

    protected void onRabbitJsonReceived(JSONObject dataReceived) {

    }

    public abstract void onRabbitReconnecting();

    public abstract void onRabbitConnected();

    public abstract void onRabbitReconnected();

    public abstract void onRabbitDisplayPropertiesChanged(QueueScreenProperties properties);

    public abstract void onRabbitDisconnected();

    public abstract void onRabbitError(RabbitError error, Object extra);

    public abstract void onRabbitSubscribeExchange(String exchangeName, String routingKey);

    public abstract void onRabbitSendExchangeSuccess(int userId, String exchangeName);

    /**
     * Returns an empty string when jo is null, the key is missing or reading fails; errors are
     * logged, not thrown.
     */
    public String getStringFromJson(JSONObject jo, String key) {
        String result = "";
        try {
            if (jo != null && jo.has(key)) {
                result = jo.getString(key);
            }
        } catch (Throwable t) {
            Log.e(TAG, "getStringFromJson: key=" + key, t);
        }
        return result;
    }

    /**
     * Returns null, not false, when the value is absent or cannot be read as a boolean, so callers
     * can tell a missing value from false.
     */
    public Boolean getBooleanFromJson(JSONObject jo, String key) {
        Boolean result = null;
        try {
            if (jo != null && jo.has(key)) {
                result = jo.getBoolean(key);
            }
        } catch (Throwable t) {
            Log.e(TAG, "getBooleanFromJson: key=" + key, t);
        }
        return result;
    }

    /**
     * Returns null when jo is null, the key is missing or getInt() fails.
     */
    public Integer getIntFromJson(JSONObject jo, String key) {
        Integer result = null;
        try {
            if (jo != null && jo.has(key)) {
                result = jo.getInt(key);
            }
        } catch (Throwable t) {
            Log.e(TAG, "getIntFromJson: key=" + key, t);
        }
        return result;
    }

    public enum RabbitError {
        CONNECT, SUBSCRIBE_EXCHANGE, SEND_EXCHANGE, CLOSE, GET_CONNECTIONS, JSON_RECEIVED, DATA_RECEIVED
    }

    /**
     * Reads one Java-serialized object from the bytes; stream errors and unknown classes propagate
     * as the declared exceptions.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    protected void showMessageServerTooOld() {

    }
}
