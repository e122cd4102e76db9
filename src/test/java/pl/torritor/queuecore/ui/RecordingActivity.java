/*
 * Records each callback of the base screen as a short string, such as rabbitConnected,
 * subscribed:<exchange> or httpSuccess:<data>, so tests can wait on has() instead of hooking each
 * callback. The overrides for query results, database errors and HTTP results call the superclass
 * first and keep its handling; the others only record.
 */
package pl.torritor.queuecore.ui;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.torritor.queuemanager.ui.BaseActivity;

/**
 * An app screen that records the library's callbacks, for the tests of the library.
 */
public class RecordingActivity extends BaseActivity {
    /**
     * A copy-on-write list lets has() read from the test thread while callbacks add from other
     * threads, without locking.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Public and mutable so a test can change what getDatabaseVersionFromConfig returns.
     */
    public int configVersion = 229;

    /**
     * Exact string match only: has("connections:true") stays false while only connections:false
     * has been recorded.
     */
    public boolean has(String event) {
        return events.contains(event);
    }

    @Override public int getDatabaseVersionFromConfig() { return configVersion; }
    @Override protected void onDatabaseQueryResult(int queryId, Object data) {
        // super runs first, so the base handling of the result has finished before a waiting test
        // can see the event.
        super.onDatabaseQueryResult(queryId, data);
        events.add("result:" + queryId);
    }
    @Override protected void onDatabaseQueryError(int queryId, Throwable ex) { events.add("queryError:" + queryId); }
    @Override protected void onDatabaseError(DatabaseError error, Throwable t) {
        super.onDatabaseError(error, t);
        events.add("error:" + error);
    }
    @Override protected void onDatabaseInvalidLicence(int code, Object message) { events.add("invalidLicence:" + code); }
    @Override protected void onDatabaseNoLicence() { events.add("noLicence"); }
    @Override protected void onDatabaseUpdateNewVersionAvailable(int version) { events.add("newVersion:" + version); }
    @Override protected void onDatabaseUpdateServerTooOld(int version) { events.add("tooOld:" + version); }
    @Override protected void onDatabaseUpdateNotAvailable() { events.add("notAvailable"); }
    @Override protected void onDatabaseUpdateInstall(String chunkType, String path) { events.add("install:" + path); }
    @Override public void onRabbitConnected() { events.add("rabbitConnected"); }
    @Override public void onRabbitDisconnected() { events.add("rabbitDisconnected"); }
    @Override public void onRabbitSubscribeExchange(String exchange, String key) { events.add("subscribed:" + exchange); }
    @Override public void onRabbitSendExchangeSuccess(int id, String exchange) { events.add("sent:" + id + ":" + exchange); }
    @Override protected void onRabbitJsonReceived(JSONObject data) { events.add("json:" + data); }
    /**
     * Only whether the count is above zero is kept: a count of 3 records connections:true and 0
     * records connections:false.
     */
    @Override public void onRabbitConnectionsChanged(int count) { events.add("connections:" + (count > 0)); }
    @Override public void onHttpSuccess(String url, String data) {
        super.onHttpSuccess(url, data);
        events.add("httpSuccess:" + data);
    }
    @Override public void onHttpError(String url, int code, String message) {
        super.onHttpError(url, code, message);
        events.add("httpError:" + code);
    }
    @Override protected void onHtmlPageFinished(android.webkit.WebView view, String url) { events.add("pageFinished"); }
}
