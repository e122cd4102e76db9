/*
 * Runs SQL against a MySQL server over JDBC on one background AsyncTask worker that owns the
 * connection. Callers queue QueryObject entries under the sync lock through query(),
 * startTransaction(), endTransaction() or rollbackTransaction(). The worker drains the queue in
 * batches, runs each entry through processQuery(), and hands results to onDatabaseQueryResult()
 * and to the entry's callback. The transaction methods do not start a worker themselves. The
 * worker closes the connection after 30 seconds without a successful statement, and it is started
 * again on the main thread if entries arrived in the meantime. A connection error empties the
 * queue and fails every pending callback.
 */
package pl.torritor.queuecore.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;

import pl.torritor.queuecore.util.Log;
import pl.torritor.queuescreen.DatabaseParams;

public abstract class CoreMySqlConnectorActivity extends CoreDatabaseActivity {

    private static final String TAG = CoreMySqlConnectorActivity.class.getSimpleName();
    /**
     * Milliseconds without a successful statement after which the worker shuts down; isIdle()
     * compares against this.
     */
    private static final long MAX_TIME_IDLE = 30000;

    /**
     * Time of connecting or of the last statement that finished without an exception; only the
     * worker thread writes it.
     */
    private long timeMillisIdle;
    private boolean isConnectedDatabase;
    /**
     * Loop flag for the worker; cleared under sync by disconnectFromDatabase() or when the worker
     * becomes idle.
     */
    private boolean isRunning;
    /**
     * Pending work shared between callers and the worker; every access in this class holds sync.
     */
    private List<QueryObject> listQueries;
    /**
     * Non-null while a worker exists; the null check in connectToDatabase() keeps it to one worker
     * at a time, and each completion or cancel path sets it back to null.
     */
    private AsyncTask<Void, Void, Void> taskDatabase;
    /**
     * Lock that guards listQueries, and the monitor the worker waits on; code that queues an entry
     * notifies it to wake the worker early.
     */
    private Object sync = new Object();
    /**
     * Opened and used by the worker; set to null after a successful closeConnection().
     */
    private Connection connection;

    public CoreMySqlConnectorActivity() {
        listQueries = new ArrayList<>();
    }

    @Override
    protected void connectToDatabase(final DatabaseParams params) {
        // Does nothing while a worker already exists, so query() can call this before every entry;
        // the running worker picks up new entries.
        if (taskDatabase == null) {
            taskDatabase = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // Starts the idle clock at connect time, so a connection that never receives a
                    // query still closes after 30 seconds.
                    timeMillisIdle = System.currentTimeMillis();
                    isConnectedDatabase = runConnectToDatabase(params);
                    if (isConnectedDatabase) {
                        isRunning = true;
                        while (isRunning) {
                            try {
                                List<QueryObject> listLocalQueries;
                                // Takes a snapshot and empties the shared list under the lock;
                                // entries added during processing wait for the next pass.
                                synchronized (sync) {
                                    listLocalQueries = new ArrayList<>(listQueries);
                                    listQueries.clear();
                                }
                                // run outside the lock, so query() does not wait for a slow query
                                for (QueryObject queryObject : listLocalQueries) {
                                    processQuery(queryObject.getId(), queryObject.getQuery(), queryObject.getParams(), queryObject.getCallback());
                                }
                                synchronized (sync) {
                                    // Idleness is checked even when the queue is not empty; those
                                    // entries stay queued, and onPostExecute starts a new worker
                                    // for them.
                                    if (isIdle()) {
                                        isRunning = false;
                                    } else if (isRunning) {
                                        //jeżeli kolejka jest pusta to nie ma potrzeby często sprawdzać
                                        final long waitTime = listQueries.isEmpty() ? 5000 : 500;
                                        // Example: after a batch, with nothing new queued, the
                                        // worker sleeps up to 5000 ms, or 500 ms if entries
                                        // arrived while it ran; a notify from code that queues an
                                        // entry ends the wait at once.
                                        sync.wait(waitTime);
                                    }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop checks isRunning again and
                                // keeps going.
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }

                // Runs on the main thread after the loop ends, whether through the idle timeout, a
                // disconnect or a failed connect.
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    closeConnection();
                    onDatabaseDisconnected();
                    // Cleared before the restart check, so the recursive connectToDatabase() below
                    // passes its null check and creates a fresh task.
                    taskDatabase = null;
                    // queries queued while this worker was winding down get a new one
                    synchronized (sync) {
                        if (!listQueries.isEmpty()) {
                            connectToDatabase(params);
                        }
                    }
                }

                // The cancel paths tear down the same way but never restart for pending entries.
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    closeConnection();
                    onDatabaseDisconnected();
                    taskDatabase = null;

                }

                @Override
                protected void onCancelled(Void aVoid) {
                    super.onCancelled(aVoid);
                    closeConnection();
                    onDatabaseDisconnected();
                    taskDatabase = null;
                }
            };
            taskDatabase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void disconnectFromDatabase() {
        // With no worker there is nothing to stop, and the queue is left as it is.
        if (taskDatabase != null) {
            synchronized (sync) {
                // Queued entries are dropped without calling their callbacks. The notify wakes a
                // waiting worker, which sees isRunning false, leaves its loop and closes the
                // connection in onPostExecute; with the queue empty, no restart follows.
                listQueries.clear();
                isRunning = false;
                sync.notify();

            }
        }
    }

    /**
     * Example: last success at t=1000 ms and a check at t=31000 ms gives 30000 >= 30000, so the
     * worker is idle.
     */
    private boolean isIdle() {
        return System.currentTimeMillis() - timeMillisIdle >= MAX_TIME_IDLE;
    }

    /**
     * Copies each row into a HashMap from column name to its getObject() value, keeping row order.
     * Columns that share a name keep only the last value, and an empty result gives an empty list.
     */
    private List resultSetToArrayList(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();
        ArrayList list = new ArrayList(50);
        while (rs.next()) {
            HashMap row = new HashMap(columns);
            for (int i = 1; i <= columns; ++i) {
                row.put(md.getColumnName(i), rs.getObject(i));
            }
            list.add(row);
        }
        return list;
    }

    /**
     * Runs one queued entry on the worker's connection. Transaction markers change the commit
     * mode, other entries run as prepared or plain statements, and the outcome goes to
     * onDatabaseQueryResult() and the callback, or, on any Throwable, to onDatabaseQueryError()
     * and a false callback.
     */
    private void processQuery(int queryId, String query, Object[] values, DatabaseQueryCallback callback) {
        // Rejects id 0, and positive ids with an empty query. Going through onDatabaseError() also
        // empties the whole queue and fails every pending callback, while this entry's own
        // callback is not called.
        if ((queryId > 0 && TextUtils.isEmpty(query)) || queryId == 0) {
            onDatabaseError(DatabaseError.INVALID_QUERY,
                    new IllegalArgumentException("queryId=" + queryId + ", query=" + query));
            return;
        }
        Statement stmt = null;
        try {
            // Marker entries carry no SQL. ROLLBACK and COMMIT end the transaction and return to
            // auto-commit; START TRANSACTION turns auto-commit off, so later statements share one
            // transaction. No result or callback is sent for markers.
            if (isQueryIdTransaction(queryId)) {
                switch (queryId) {
                    case QUERY_ID_ROLLBACK: {
                        Log.d(TAG, "processQuery: ROLLBACK ");
                        connection.rollback();
                        connection.setAutoCommit(true);
                        Log.d(TAG, "processQuery: ROLLBACK OK");
                    }
                    break;
                    case QUERY_ID_COMMIT: {
                        Log.d(TAG, "processQuery: COMMIT ");
                        connection.commit();
                        connection.setAutoCommit(true);
                        Log.d(TAG, "processQuery: COMMIT OK");
                    }
                    break;

                    case QUERY_ID_START_TRANSACTION: {
                        Log.d(TAG, "processQuery: START TRANSACTION ");
                        connection.setAutoCommit(false);
                        Log.d(TAG, "processQuery: START TRANSACTION OK");
                    }
                    break;
                }
            } else {
                PreparedStatement ps = null;
                // Any values array, even an empty one, makes this a PreparedStatement with the '?'
                // placeholders bound by 1-based index; null values means a plain Statement.
                if (values != null) {
                    ps = connection.prepareStatement(query);
                    for (int i = 0; i < values.length; i++) {
                        ps.setObject(i + 1, values[i]);
                    }
                }
                stmt = ps != null ? ps : connection.createStatement();
                Object result;
                // Only text that begins with SELECT, in any letter case, returns rows. Anything
                // else, including text with leading spaces, is executed and reported as true.
                if (query.toUpperCase().startsWith("SELECT")) {
                    result = resultSetToArrayList(ps != null ? ps.executeQuery() : stmt.executeQuery(query));
                } else {
                    if (ps != null) {
                        ps.execute();
                    } else {
                        stmt.execute(query);
                    }
                    result = true;
                }
                if (stmt != null) {
                    // A successful statement restarts the idle clock.
                    timeMillisIdle = System.currentTimeMillis();
                    onDatabaseQueryResult(queryId, result);
                    // Closing the statement also closes its ResultSet, whose rows were already
                    // copied into result.
                    stmt.close();

                    if (callback != null) {
                        boolean isCorrect;
                        ArrayList queryResult = null;
                        // A non-SELECT statement gives isCorrect from the Boolean and no rows; a
                        // SELECT gives true and the row list, which may be empty.
                        if (result instanceof Boolean) {
                            isCorrect = (boolean) result;
                        } else {
                            queryResult = (ArrayList) result;
                            isCorrect = true;
                        }
                        callback.onResult(isCorrect, queryResult);
                    }
                }
            }
        } catch (Throwable t) {
            // A failure inside a transaction rolls back everything since START TRANSACTION and
            // returns to auto-commit, so queued statements after it each run with auto-commit.
            try {
                if (!connection.getAutoCommit()) {
                    Log.d(TAG, "processQuery exception: ROLLBACK ");
                    connection.rollback();
                    connection.setAutoCommit(true);
                    Log.d(TAG, "processQuery exception: ROLLBACK OK");
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Throwable rt) {
                // Cleanup errors are only logged, so the original failure still reaches
                // onDatabaseQueryError() and the callback.
                Log.e(TAG, "processQuery: rollback error", rt);
            }

            onDatabaseQueryError(queryId, t);
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    @Override
    protected void onDatabaseConnected() {

    }

    @Override
    protected void onDatabaseDisconnected() {

    }

    /**
     * Runs on the worker thread and returns true only when getConnection() succeeded. Every
     * failure except MissingResourceException is reported through onDatabaseError(), which also
     * empties the queue.
     */
    private boolean runConnectToDatabase(DatabaseParams params) {
        try {
            // Loads the driver class so that DriverManager can resolve the jdbc:mysql URL.
            Class.forName("com.mysql.jdbc.Driver");
            final StringBuilder link = new StringBuilder();
            link.append("jdbc:mysql://");
            link.append(params.getHostName());
            link.append(":");
            link.append(params.getPort());
            link.append("/");
            link.append(params.getDatabaseName());
            link.append("?");
            link.append("user=");
            link.append(params.getUserName());
            link.append("&password=");
            link.append(params.getPassword());
            link.append("&characterEncoding=UTF-8");
            // TLS whenever the server offers it; TLSv1.2, as the driver offers older versions to MariaDB
            link.append("&useSSL=true&requireSSL=false&verifyServerCertificate=false&enabledTLSProtocols=TLSv1.2");
            setTimeout(link, TIMEOUT_SECONDS_LOGIN, TIMEOUT_MILLIS_CONNECTION);
            Properties properties = new Properties();
            connection = DriverManager.getConnection(link.toString(), properties);
            onDatabaseConnected();
            return true;
        } catch (MissingResourceException e) {
            android.util.Log.e(TAG, "runConnectToDatabase: ", e);
        } catch (CommunicationsException e) {
            onDatabaseError(DatabaseError.CONNECT, e);
            closeConnection();
        } catch (SQLException e) {
            DatabaseError databaseError = DatabaseError.SQL;
            // 1045 is MySQL's access-denied error, raised for a wrong user name or password.
            if (e.getErrorCode() == 1045) {
                databaseError = DatabaseError.SQL_INVALID_LOGIN_OR_PASSWORD;
            }
            onDatabaseError(databaseError, e);
        } catch (Throwable t) {
            onDatabaseError(DatabaseError.CONNECT, t);
            closeConnection();
        }
        return false;
    }

    /**
     * Appends the same millisecond value as both connectTimeout and socketTimeout. timeoutSec goes
     * to DriverManager.setLoginTimeout(), which applies to every later getConnection() in the
     * process.
     */
    private void setTimeout(StringBuilder link, int timeoutSec, int delayMillis) {
        link.append("&");
        link.append("connectTimeout=");
        link.append(delayMillis);
        link.append("&");
        link.append("socketTimeout=");
        link.append(delayMillis);
        DriverManager.setLoginTimeout(timeoutSec);
    }

    /**
     * Sets isConnectedDatabase to false whenever a connection existed, even if close() throws; in
     * that case the field keeps the old object.
     */
    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            isConnectedDatabase = false;
        }
    }

    @Override
    protected void query(int queryId, String query) {
        query(queryId, query, null);
    }

    @Override
    protected void query(int queryId, String query, DatabaseQueryCallback callback) {
        query(queryId, query, null, callback);
    }

    /**
     * Runs query as a PreparedStatement with values bound to its '?' in order.
     */
    protected void query(int queryId, String query, Object[] values, DatabaseQueryCallback callback) {

        Log.d(TAG, "query: queryId=" + queryId + ",query=" + query);
        // Rebuilds the connection settings from the inherited serverAddress, password and port on
        // every call; they only take effect when this call starts a new worker.
        DatabaseParams params = new DatabaseParams();
        params.setHostName(serverAddress);
        params.setUserName("kolejkomat");
        params.setPassword(password);
        params.setPort(port);
        params.setDatabaseName(DEFAULT_DATABASE_NAME);
        connectToDatabase(params);
        // If the worker already drained the queue before this add, the notify or the next wait
        // timeout picks the entry up.
        synchronized (sync) {
            QueryObject queryObject = new QueryObject(queryId, query, callback);
            queryObject.params = values;
            listQueries.add(queryObject);
            sync.notify();
        }
    }

    /**
     * Transaction markers are only queued, so they run in order with the queries around them; none
     * of the three transaction methods starts a worker.
     */
    @Override
    protected void startTransaction() {
        synchronized (sync) {
            QueryObject queryObject = new QueryObject(QUERY_ID_START_TRANSACTION, null);
            listQueries.add(queryObject);
            sync.notify();
        }
    }

    @Override
    protected void endTransaction() {
        synchronized (sync) {
            QueryObject queryObject = new QueryObject(QUERY_ID_COMMIT, null);
            listQueries.add(queryObject);
            sync.notify();
        }
    }

    @Override
    protected void rollbackTransaction() {
        synchronized (sync) {
            QueryObject queryObject = new QueryObject(QUERY_ID_ROLLBACK, null);
            listQueries.add(queryObject);
            sync.notify();
        }
    }

    @Override
    protected void onDatabaseQueryResult(int queryId, Object data) {
        super.onDatabaseQueryResult(queryId, data);
    }

    @Override
    protected void onDatabaseQueryError(int queryId, Throwable t) {
        Log.e(getClass().getSimpleName(), "onDatabaseQueryError: id=" + queryId, t);
    }

    @Override
    protected void onDatabaseError(DatabaseError error, Throwable t) {
        List<QueryObject> listLostQueries;
        synchronized (sync) {
            listLostQueries = new ArrayList<>(listQueries);
            listQueries.clear();
            Log.w(TAG, "onDatabaseError: listQueries.clear");
        }
        for (QueryObject queryObject : listLostQueries) {
            if (queryObject.getCallback() != null) {
                queryObject.getCallback().onResult(false, null);
            }
        }

        if (t == null) {
            android.util.Log.e(getClass().getSimpleName(), "onDatabaseError=" + error.name());
            Log.e(getClass().getSimpleName(), "onDatabaseError: error=" + error.name());
        } else {
            android.util.Log.e(getClass().getSimpleName(), "onDatabaseError=" + error.name(), t);
            t.printStackTrace();
            Log.e(getClass().getSimpleName(), "onDatabaseError: error=" + error.name(), t);
        }
    }

    /**
     * Ids reserved for the three transaction markers that processQuery() handles without SQL.
     */
    private boolean isQueryIdTransaction(int queryId) {
        return queryId == QUERY_ID_ROLLBACK || queryId == QUERY_ID_COMMIT || queryId == QUERY_ID_START_TRANSACTION;
    }


    /**
     * One queued unit of work. Markers have a null query, and query() sets params directly after
     * construction, where null means a plain Statement.
     */
    private class QueryObject {

        private int id;
        private String query;
        private DatabaseQueryCallback callback;
        private Object[] params;

        public QueryObject(int id, String query) {
            this(id, query, null);
        }

        public QueryObject(int id, String query, DatabaseQueryCallback callback) {
            this.id = id;
            this.query = query;
            this.callback = callback;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public Object[] getParams() {
            return params;
        }

        public DatabaseQueryCallback getCallback() {
            return callback;
        }

        public void setCallback(DatabaseQueryCallback callback) {
            this.callback = callback;
        }
    }
}
