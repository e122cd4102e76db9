/*
 * Factory methods build queue actions, one per purpose, and each fills fields on the BaseAction
 * base. Those fields are the Type, a text data string (some factories pack several fields into it
 * joined by ';'), an optional byte payload, the multiple and periodic flags, a start time and a
 * delay. The only field this class adds is the online flag, which the network-related factories
 * set. The factories only configure the objects; nothing here runs an action.
 */
package pl.torritor.queuecore;

import com.prilerix.cbprmobile.util.DateUtil;

import pl.torritor.queuecore.action.BaseAction;

public class QueueAction extends BaseAction<QueueAction.Type> {
    /**
     * False by default; set true by httpGet, httpPost, checkUpdate, sendDataToRabbit, login,
     * loadUrl, ping and setInterfaceUp.
     */
    private boolean online;

    /**
     * The file name goes into data and the content into bytes; no start time, delay or flags are
     * set.
     */
    public static QueueAction saveToFile(String fileName, byte[] data) {
        QueueAction action = new QueueAction(Type.SAVE_TO_FILE);
        action.setData(fileName);
        action.setBytes(data);
        return action;
    }

    public static QueueAction httpGet(String address) {
        // No start time or delay is set, unlike the timed factories further down.
        QueueAction queueAction = new QueueAction(Type.HTTP_GET);
        queueAction.setMultiple(true);
        queueAction.setOnline(true);
        queueAction.setData(address);
        return queueAction;
    }



    public static QueueAction httpPost(String address, String params) {
        QueueAction queueAction = new QueueAction(Type.HTTP_POST);
        queueAction.setOnline(true);
        queueAction.setMultiple(true);
        queueAction.setData(address);
        // String.getBytes uses the platform default charset, which is UTF-8 on Android; a null
        // params throws NullPointerException.
        queueAction.setBytes(params.getBytes());
        return queueAction;
    }

    /**
     * With lastCheck 0, the start lies 5 minutes before now. Each millisecond of lastCheck moves
     * the start later by the same amount.
     */
    public static QueueAction checkUpdate(long lastCheck) {
        QueueAction queueAction = new QueueAction(Type.CHECK_UPDATE);
        queueAction.setOnline(true);
        queueAction.setPeriodic(true);
        // Example: a lastCheck of 60000 gives a start of now minus 300000 plus 60000, that is, 4
        // minutes ago, with a 5-minute periodic delay.
        queueAction.setTimeStart(System.currentTimeMillis() - DateUtil.TIME_MILLIS_5_MINUTES + lastCheck);
        queueAction.setDelay(DateUtil.TIME_MILLIS_5_MINUTES);
        return queueAction;

    }

    public static QueueAction hideDialogPin(long delay) {
        QueueAction queueAction = new QueueAction(Type.HIDE_DIALOG_PIN);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;

    }

    public static QueueAction showAds(int timeSeconds) {
        QueueAction queueAction = new QueueAction(Type.SHOW_ADS);
        queueAction.setTimeStart(System.currentTimeMillis());
        // The multiplication is done in int, so 30 seconds gives 30000 ms, and values above
        // 2147483 seconds wrap around.
        queueAction.setDelay(timeSeconds * 1000);
        return queueAction;

    }

    public static QueueAction hideAds(int timeSeconds) {
        QueueAction queueAction = new QueueAction(Type.HIDE_ADS);
        queueAction.setTimeStart(System.currentTimeMillis());
        // The same seconds-to-milliseconds conversion as showAds, with the same int range.
        queueAction.setDelay(timeSeconds * 1000);
        return queueAction;

    }

    public static QueueAction sendDataToRabbit(int roomNumber, String exchangeName, String routingKey, byte[] data, long delay) {
        QueueAction queueAction = new QueueAction(Type.SEND_DATA_TO_RABBIT_EXCHANGE);
        queueAction.setOnline(true);
        // Fields are joined with ';', so room 3, exchange "q" and key "call" give "3;q;call". A ';'
        // inside a field makes the string ambiguous to split.
        queueAction.setData(roomNumber + ";" + exchangeName + ";" + routingKey);
        queueAction.setBytes(data);
        queueAction.setMultiple(true);
        // Here and in the factories below, the start is always the creation instant.
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;

    }

    public static QueueAction login(long delay) {
        QueueAction queueAction = new QueueAction(Type.LOGIN);
        queueAction.setOnline(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;

    }

    public static QueueAction playAlertCall(long delay) {
        QueueAction queueAction = new QueueAction(Type.PLAY_SOUND_CALL);
        // Periodic is set to false explicitly, while multiple is allowed.
        queueAction.setPeriodic(false);
        queueAction.setMultiple(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction startAnimation(String labelName, String animationName, long delay) {
        QueueAction queueAction = new QueueAction(Type.START_ANIMATION);
        queueAction.setMultiple(true);
        // For example, label "title" and animation "blink" give "title;blink".
        queueAction.setData(labelName + ";" + animationName);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction stopAnimation(String animationName, long delay) {
        QueueAction queueAction = new QueueAction(Type.STOP_ANIMATION);
        queueAction.setMultiple(true);
        queueAction.setData(animationName);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction setBackgroundColor(String color, long delay) {
        QueueAction action = new QueueAction(Type.SET_BACKGROUND_COLOR);
        action.setData(color);
        action.setTimeStart(System.currentTimeMillis());
        action.setMultiple(true);
        action.setDelay(delay);
        return action;
    }

    public static QueueAction loadUrl(String url, long delay) {
        QueueAction action = new QueueAction(Type.LOAD_URL);
        action.setOnline(true);
        action.setMultiple(true);
        action.setData(url);
        action.setTimeStart(System.currentTimeMillis());
        action.setDelay(delay);
        return action;
    }

    public static QueueAction runJavaScript(int room, String javaScript, String nameFunction, long delay) {
        QueueAction queueAction = new QueueAction(Type.RUN_JAVA_SCRIPT);
        // Here the function name comes first and the room second, so "show" in room 2 gives
        // "show;2". This is the reverse of sendDataToRabbit's order. The script itself goes into
        // bytes, so a ';' inside the script does not affect splitting of the data string.
        queueAction.setData(nameFunction + ";" + room);
        queueAction.setBytes(javaScript.getBytes());
        queueAction.setMultiple(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction speak(String text, long delay) {
        QueueAction queueAction = new QueueAction(Type.SPEAK);
        queueAction.setData(text);
        queueAction.setMultiple(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction ping(long delay) {
        QueueAction queueAction = new QueueAction(Type.PING);
        queueAction.setOnline(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        // Online and periodic, but the repeat delay comes from the caller rather than being fixed
        // as in checkUpdate.
        queueAction.setPeriodic(true);
        queueAction.setDelay(delay);
        return queueAction;
    }

    public static QueueAction setInterfaceUp(String text, long delay) {
        QueueAction queueAction = new QueueAction(Type.SET_INTERFACE_UP);
        queueAction.setOnline(true);
        queueAction.setTimeStart(System.currentTimeMillis());
        queueAction.setData(text);
        // Carries its text in data and repeats with the caller's delay.
        queueAction.setPeriodic(true);
        queueAction.setDelay(delay);
        return queueAction;
    }

    /**
     * Leaves online false; the factories above set the remaining fields.
     */
    public QueueAction(Type type) {
        super(type);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        // Appends the online flag after the base class's own string.
        return "QueueAction{" +
                super.toString() +
                ",online=" + online +
                '}';
    }

    /**
     * CUSTOM, UPDATE_UI, INIT_USB, SET_USB_RELAY and SET_USB_RELAY_TIMEOUT have no factory here
     * and are built through the public constructor.
     */
    public enum Type {
        CUSTOM,
        SAVE_TO_FILE,
        SHOW_ADS,
        HIDE_ADS,
        SEND_DATA_TO_RABBIT_EXCHANGE,
        LOGIN,
        PLAY_SOUND_CALL,
        START_ANIMATION,
        STOP_ANIMATION,
        SET_BACKGROUND_COLOR,
        LOAD_URL,
        CHECK_UPDATE,
        RUN_JAVA_SCRIPT,
        HTTP_GET,
        HTTP_POST, SPEAK, UPDATE_UI, HIDE_DIALOG_PIN, PING, INIT_USB, SET_USB_RELAY, SET_USB_RELAY_TIMEOUT, SET_INTERFACE_UP

    }
}
