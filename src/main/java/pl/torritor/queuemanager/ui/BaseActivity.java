/*
 * Shared base for the app's screens, built on the core messaging and database activity. It wires a
 * "please wait" overlay into every layout set through setContentView, and it connects to the
 * database with the current server settings before each two-argument query. It also builds the SQL
 * for profiles, profile queue templates and today's queues. Row readers turn one result row at a
 * time into Profile, QueueTemplate or Queue objects, and the chosen profile is kept in shared
 * preferences and reloaded into profileId and profileName. The messaging, licence and update
 * callbacks do nothing at this level.
 */
package pl.torritor.queuemanager.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilerix.cbprmobile.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import pl.torritor.queuecore.QueueScreenProperties;
import pl.torritor.queuecore.ui.CoreRabbitActivity;
import pl.torritor.queuecore.util.Log;
import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.model.patient.Profile;
import pl.torritor.queuemanager.model.patient.ProfileType;
import pl.torritor.queuemanager.model.patient.Queue;
import pl.torritor.queuemanager.model.patient.QueueTemplate;
import pl.torritor.queuescreen.DatabaseParams;

public class BaseActivity extends CoreRabbitActivity {
    /**
     * User name sent with every connection made in query.
     */
    protected static final String DEFAULT_USERNAME_DATABASE = "kolejkomat";

    /**
     * Keys in pref; saveProfileInfo writes the profile id and name under the first and third key,
     * and loadProfileInfo reads them back.
     */
    protected static final String PREF_PROFILE_ID = "ppi2";
    protected static final String PREF_QUEUE_ID = "pqi2";
    protected static final String PREF_PROFILE_NAME = "ppn2";
    protected static final String PREF_ROOM_ID = "pri2";

    /**
     * Query identifiers are passed along with each SQL string and logged with the failure in
     * onDatabaseQueryError, so each must stay distinct. Room and button lookups use the 100s,
     * queue and patient work the 200s, and profiles the 300s.
     */
    protected static final int QUERY_ID_GET_ROOMS = 100;
    protected static final int QUERY_ID_GET_ROOMS_MOVE_PATIENT = 101;
    protected static final int QUERY_ID_GET_BUTTONS = 102;
    protected static final int QUERY_ID_GET_BUTTON_MAIN_DISPLAY = 103;
    protected static final int QUERY_ID_GET_BUTTON_DESK = 104;

    protected static final int QUERY_ID_GET_QUEUES = 200;
    protected static final int QUERY_ID_GET_QUEUES_MOVE_PATIENT = 201;
    protected static final int QUERY_ID_GET_PATIENTS = 203;
    protected static final int QUERY_ID_GET_PATIENTS_WAITING_ROOM = 204;
    protected static final int QUERY_ID_GET_PATIENT_OPERATION = 205;
    protected static final int QUERY_ID_GET_ROOM_DISPLAYS = 206;
    protected static final int QUERY_ID_UPDATE_PATIENT_STATUS = 207;
    protected static final int QUERY_ID_GET_SETTINGS = 208;
    protected static final int QUERY_ID_GET_MIN_MAX_DATE_START_MOVE_PATIENT = 209;
    protected static final int QUERY_ID_MOVE_PATIENT_TO_ANOTHER_QUEUE = 210;
    protected static final int QUERY_ID_MOVE_PATIENTS_TO_ANOTHER_ROOM = 211;
    protected static final int QUERY_ID_CREATE_QUEUES_FROM_PROFILE = 212;

    protected static final int QUERY_ID_GET_PROFILES = 300;
    protected static final int QUERY_ID_GET_PROFILE_QUEUES = 301;
    protected static final int QUERY_ID_RENAME_PROFILE = 302;
    protected static final int QUERY_ID_CREATE_PROFILE = 303;
    protected static final int QUERY_ID_REMOVE_PROFILE = 304;
    protected static final int QUERY_ID_REMOVE_QUEUE_FROM_PROFILE = 305;
    protected static final int QUERY_ID_ADD_QUEUE_TO_PROFILE = 306;

    /**
     * Profile and queue the screen works with; loadProfileInfo fills profileId and profileName,
     * and getQueues reads currentQueue when it lists move targets.
     */
    protected View includeMovePatient;
    protected int profileId;
    protected String profileName;
    protected Queue currentQueue;

    /**
     * Overlay views, bound by initPleaseWait once a layout is set.
     */
    protected TextView tvPleaseWait;
    private ProgressBar pbPleaseWaitPercentage;
    private ProgressBar pbPleaseWait;
    protected View includePleaseWait;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initPleaseWait();
    }

    public void setStatusBarTransparent() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void hideNavigationBar() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onRabbitDisplayPropertiesChanged(QueueScreenProperties displayProperties) {
    }

    /**
     * Precondition: the current layout includes a view with id includePleaseWait; otherwise
     * findViewById returns null and the next line throws NullPointerException.
     */
    public void initPleaseWait() {
        includePleaseWait = findViewById(R.id.includePleaseWait);
        tvPleaseWait = includePleaseWait.findViewById(R.id.tvPleaseWait);
        pbPleaseWaitPercentage = includePleaseWait.findViewById(R.id.pbPleaseWaitPercentage);
        pbPleaseWait = includePleaseWait.findViewById(R.id.pbPleaseWait);
    }

    public void showPleaseWait(final String msg) {
        // The work is posted to the UI thread, so worker threads can call this directly. It shows
        // the spinning bar, hides the percentage bar, and falls back to the please_wait text when
        // msg is null or empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbPleaseWaitPercentage.setVisibility(View.GONE);
                pbPleaseWait.setVisibility(View.VISIBLE);
                includePleaseWait.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(msg)) {
                    tvPleaseWait.setText(R.string.please_wait);
                } else {
                    tvPleaseWait.setText(msg);
                }
            }
        });
    }

    public void hidePleaseWait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the whole overlay but leaves each bar's own visibility as it was set.
                includePleaseWait.setVisibility(View.GONE);
            }
        });
    }

    public void showPleaseWaitPercentage(final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is reset to 0 before the new max is set, so a bar reused from an
                // earlier run starts empty; with max 40, a later update to 10 fills a quarter of
                // the bar.
                pbPleaseWait.setVisibility(View.GONE);
                pbPleaseWaitPercentage.setVisibility(View.VISIBLE);
                pbPleaseWaitPercentage.setProgress(0);
                pbPleaseWaitPercentage.setMax(max);
                includePleaseWait.setVisibility(View.VISIBLE);
            }
        });
    }

    public void updatePleaseWaitPercentage(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Also posted to the UI thread; the value only shows after
                // showPleaseWaitPercentage has made this bar visible.
                pbPleaseWaitPercentage.setProgress(progress);
            }
        });
    }

    public void showPleaseWait() {
        // An empty message, so the default please_wait text is shown.
        showPleaseWait("");
    }

    @Override
    protected void query(int queryId, String sql) {
        // Connection parameters are rebuilt from the current serverAddress, port and password and
        // handed to connectToDatabase before each query, so changed settings take effect on the
        // next call.
        DatabaseParams databaseParams = new DatabaseParams();
        databaseParams.setDatabaseName(DEFAULT_DATABASE_NAME);
        databaseParams.setHostName(serverAddress).setPort(port);
        databaseParams.setUserName(DEFAULT_USERNAME_DATABASE).setPassword(password);
        connectToDatabase(databaseParams);

        super.query(queryId, sql);
    }

    protected void queryGetProfileQueueTemplates(int profileId, DatabaseQueryCallback callback) {
        // The profile id is concatenated as a number. The query joins each PROFIL_SZABLON link
        // with its SZABLON_KOLEJEK row, so all template columns come back alongside the link
        // columns.
        query(QUERY_ID_GET_PROFILE_QUEUES, "SELECT PROFIL_SZABLON.*, SZABLON_KOLEJEK.* FROM PROFIL_SZABLON, SZABLON_KOLEJEK WHERE ID_PROFIL = "
            + profileId + " AND SZABLON_KOLEJEK.ID = PROFIL_SZABLON.ID_SZABLON", callback);
    }

    protected void saveProfileInfo(int profileId, String profileName) {
        // commit writes synchronously, and both values go into one edit, so the stored id and name
        // change together.
        pref.edit().putInt(PREF_PROFILE_ID, profileId).putString(PREF_PROFILE_NAME, profileName).commit();
    }

    protected void loadProfileInfo() {
        // With nothing saved, profileId is 0 and profileName is null; getQueues treats a profileId
        // of 0 as no profile.
        profileId = pref.getInt(PREF_PROFILE_ID, 0);
        profileName = pref.getString(PREF_PROFILE_NAME, null);
    }

    protected void getProfiles() {
        getProfiles(null);
    }

    protected void getProfiles(DatabaseQueryCallback callback) {
        // Only profiles whose TYP equals ProfileType.L, written as its string form, are listed.
        // The overlay is shown here, and this method does not hide it.
        showPleaseWait(getString(R.string.loading_data));
        query(QUERY_ID_GET_PROFILES, "SELECT * FROM PROFIL WHERE TYP = '" + ProfileType.L + "'", callback);
    }

    /**
     * Consumes exactly one row by calling next, so the caller must check hasNext first; with no
     * row left, next throws NoSuchElementException, which is not caught here.
     */
    protected Profile readProfileFromRow(Iterator<HashMap> it) {
        HashMap row = it.next();
        int profileId = getIntFromRow(row, "ID", 0);
        String profileName = getStringFromRow(row, "NAZWA", "");
        String profilePassword = getStringFromRow(row, "HASLO", "");

        Profile profile = new Profile();
        profile.setId(profileId);
        profile.setName(profileName);
        profile.setPassword(profilePassword);

        return profile;
    }

    protected QueueTemplate readQueueTemplateFromRow(Iterator<HashMap> it) {
        // Unlike readProfileFromRow, any failure here, an exhausted iterator included, is logged
        // and gives null, so callers must null-check the result.
        try {
            HashMap row = it.next();
            int id = getIntFromRow(row, "ID", 0);
            String name = getStringFromRow(row, "NAZWA", "");
            // AKTYWNY is read with 1 as the default argument, and only the value 1 marks the
            // template active; 0 or 2 both give inactive.
            int active = getIntFromRow(row, "AKTYWNY", 1);
            int maxTickets = getIntFromRow(row, "MAX_BILETOW", 0);
            String symbol = getStringFromRow(row, "KOM_SYMBOL", "");
            String title = getStringFromRow(row, "TYTUL", "");
            String comment = getStringFromRow(row, "OPIS", "");

            QueueTemplate queueTemplate = new QueueTemplate();
            queueTemplate.setId(id);
            queueTemplate.setName(name);
            queueTemplate.setActive(active == 1);
            queueTemplate.setMaxTickets(maxTickets);
            queueTemplate.setSymbol(symbol);
            queueTemplate.setTitle(title);
            queueTemplate.setDescription(comment);

            return queueTemplate;
        } catch (Throwable ex) {
            Log.e(getClass().getSimpleName(), "readQueueTemplateFromRow", ex);
            return null;
        }
    }

    protected Queue readQueueFromRow(Iterator<HashMap> it) {
        try {
            HashMap row = it.next();
            int id = getIntFromRow(row, "ID", 0);
            int templateId = getIntFromRow(row, "SZABLON_ID", 0);
            String name = getStringFromRow(row, "NAZWA", "");
            String symbol = getStringFromRow(row, "KOM_SYMBOL", "");
            // The pattern matches the '%Y-%m-%d' text that getQueues selects as DATA_WIZYTY, so
            // the parsed value carries a day with no time part.
            Date visitDate = DateUtil.fromString(getStringFromRow(row, "DATA_WIZYTY", ""), "yyyy-MM-dd");

            // This row supplies only the id, name and symbol, so the template is partial: its
            // active flag, ticket limit, title and description keep their defaults.
            QueueTemplate queueTemplate = new QueueTemplate();
            queueTemplate.setId(templateId);
            queueTemplate.setName(name);
            queueTemplate.setSymbol(symbol);

            Queue queue = new Queue();
            queue.setId(id);
            queue.setVisitDate(visitDate);
            queue.setQueueTemplate(queueTemplate);

            return queue;
        } catch (Throwable ex) {
            Log.e(getClass().getSimpleName(), "readQueueFromRow", ex);
            return null;
        }
    }

    protected void getQueues(int queryId, int queueId, int profileId) {
        getQueues(queryId, queueId, profileId, null);
    }

    /**
     * Lists today's queues from active templates. A queueId of 0 or less means all queues, and a
     * profileId of 0 or less skips the profile join. With a profile, QUERY_ID_GET_QUEUES joins
     * PROFIL_SZABLON and any other queryId joins PRZENIESIENIE_PROFIL_SZABLON.
     */
    protected void getQueues(int queryId, int queueId, int profileId, DatabaseQueryCallback callback) {
        // The overlay is shown before the query, and this method does not hide it.
        showPleaseWait(getString(R.string.loading_data));
        StringBuilder query = new StringBuilder();
        query.append("SELECT KOLEJKA.ID, SZABLON_ID, DATE_FORMAT(KOLEJKA.DATA_WIZYTY, '%Y-%m-%d') AS DATA_WIZYTY, GABINET_ID");
        query.append(", SZABLON_KOLEJEK.NAZWA, SZABLON_KOLEJEK.KOM_SYMBOL");
        query.append(" FROM KOLEJKA, SZABLON_KOLEJEK");
        // The profile link table joins FROM only when a profile is given; its ID_PROFIL and
        // ID_SZABLON columns are filtered further down.
        if (profileId > 0) {
            if (queryId == QUERY_ID_GET_QUEUES) {
                query.append(", PROFIL_SZABLON");
            } else {
                query.append(", PRZENIESIENIE_PROFIL_SZABLON");
            }
        }
        query.append(" WHERE KOLEJKA.SZABLON_ID = SZABLON_KOLEJEK.ID AND SZABLON_KOLEJEK.AKTYWNY = 1");
        if (queueId > 0) {
            query.append(" AND KOLEJKA.ID = ").append(queueId);
        }
        // Keeps only the queues whose visit day is the database server's current date.
        query.append(" AND DATE(DATA_WIZYTY) = CURDATE()");
        if (profileId > 0) {
            query.append(" AND ID_PROFIL = ").append(profileId);
            query.append(" AND SZABLON_KOLEJEK.ID = ID_SZABLON");
            // When picking a queue to move a patient to, the current queue's own template is
            // excluded, so currentQueue and its template must be set or this line throws
            // NullPointerException. Example: getQueues(QUERY_ID_GET_QUEUES_MOVE_PATIENT, 0, 5)
            // with a current template id of 7 joins PRZENIESIENIE_PROFIL_SZABLON and adds
            // ID_PROFIL = 5, SZABLON_KOLEJEK.ID = ID_SZABLON and ID_SZABLON != 7.
            if (queryId == QUERY_ID_GET_QUEUES_MOVE_PATIENT) {
                query.append(" AND ID_SZABLON != ").append(currentQueue.getQueueTemplate().getId());
            }
        }
        query(queryId, query.toString(), callback);
    }

    @Override
    public void onRabbitConnected() {
    }

    @Override
    public void onRabbitDisconnected() {
    }

    @Override
    public void onRabbitReconnecting() {
    }

    @Override
    public void onRabbitReconnected() {
    }

    @Override
    public void onRabbitError(RabbitError error, Object extra) {
    }

    @Override
    public void onRabbitSubscribeExchange(String exchangeName, String routingKey) {
    }

    @Override
    public void onRabbitSendExchangeSuccess(int userId, String exchangeName) {
    }

    @Override
    protected void onDatabaseConnected() {
        super.onDatabaseConnected();
        Log.d(getClass().getSimpleName(), "onDatabaseConnected");
    }

    @Override
    protected void onDatabaseQueryError(int queryId, Throwable ex) {
        // The core handling runs first, then the failing query id and the exception are logged.
        super.onDatabaseQueryError(queryId, ex);
        Log.e(getClass().getSimpleName(), "onDatabaseQueryError: queryId=" + queryId + ", ex=" + ex);
    }

    @Override
    public int getDatabaseVersionFromConfig() {
        return 0;
    }

    @Override
    protected void onDatabaseInvalidLicence(int queryId, Object obj) {

    }

    @Override
    protected void onDatabaseNoLicence() {

    }

    @Override
    protected void onDatabaseUpdateStart(String chunkType, int updateChunksCount) {

    }

    @Override
    protected void onDatabaseUpdateServerTooOld(int databaseVersionServer) {

    }

    @Override
    protected void onDatabaseUpdateNewVersionAvailable(int databaseVersionServer) {

    }

    @Override
    protected void onDatabaseUpdateNotAvailable() {

    }

    @Override
    protected void onDatabaseUpdateProgress(String chunkType, int updateChunkId) {

    }

    @Override
    protected void onDatabaseUpdateDownloaded(String chunkType) {

    }

    @Override
    protected void onDatabaseUpdateInstall(String chunkType, String path) {

    }
}
