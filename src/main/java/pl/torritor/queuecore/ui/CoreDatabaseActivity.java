/*
 * Runs the update check, the chunked APK download and the licence check on top of database queries
 * that subclasses connect, run and deliver. Subclasses pass each result to onDatabaseQueryResult,
 * which picks a handler by query id, and a handler may send the next query. A download is a chain:
 * startDownloadUpdate asks for the chunk count, then one query per chunk follows, each chunk is
 * appended to a ".download" file, and after the last chunk the file is renamed to ".apk" and
 * installed. The chunk type, chunk counters and file names are instance fields, so
 * startDownloadUpdate must run before any chunk result arrives.
 */
package pl.torritor.queuecore.ui;

import com.prilerix.cbprmobile.util.UtilSystem;
import com.prilerix.cbprmobile.util.file.UtilFile;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuecore.Utils;
import pl.torritor.queuecore.model.licence.Licence;
import pl.torritor.queuecore.model.licence.LicenceEncoded;
import pl.torritor.queuecore.util.Log;
import pl.torritor.queuescreen.DatabaseParams;

public abstract class CoreDatabaseActivity extends CoreActivity {

    /**
     * Negative ids are for transaction control and positive ids name query kinds;
     * onDatabaseQueryResult here acts only on CHECK_UPDATE, GET_CHUNKS_COUNT_APK,
     * DOWNLOAD_CHUNK_APK and GET_LICENCE, and any other id passes through its switch with no
     * effect.
     */
    protected static final int QUERY_ID_NONE = 0;
    protected static final int QUERY_ID_START_TRANSACTION = -1;
    protected static final int QUERY_ID_COMMIT = -2;
    protected static final int QUERY_ID_ROLLBACK = -3;
    protected static final int QUERY_ID_LOGIN = 1;
    protected static final int QUERY_ID_REGISTER = 2;
    protected static final int QUERY_ID_REGISTER1 = 3;
    protected static final int QUERY_ID_UPDATE_DEVICE_INFO = 4;
    protected static final int QUERY_ID_CHECK_UPDATE = 5;
    protected static final int QUERY_ID_GET_CHUNKS_COUNT_APK = 6;
    protected static final int QUERY_ID_DOWNLOAD_CHUNK_APK = 7;
    protected static final int QUERY_ID_GET_ROOMS_INFO = 8;
    protected static final int QUERY_ID_GET_LAYOUT_DISPLAY = 9;
    protected static final int QUERY_ID_MD5_IMAGE_ADS = 10;
    protected static final int QUERY_ID_GET_SCREEN_ID = 11;
    protected static final int QUERY_ID_GET_LICENCE = 12;
    protected static final int QUERY_ID_CHECK_LOGO = 13;
    protected static final int QUERY_ID_GET_LOGO = 14;
    protected static final int QUERY_ID_GET_SETTINGS = 15;

    /**
     * Of these kinds, this class itself raises only UPDATE_INVALID_CHUNK, UPDATE_DOWNLOAD and
     * UPDATE_NO_DATA through onDatabaseError.
     */
    public enum DatabaseError {
        SQL, SQL_INVALID_LOGIN_OR_PASSWORD, UPDATE_INVALID_CHUNK, UPDATE_DOWNLOAD, UPDATE_NO_DATA, INVALID_QUERY, CONNECT
    };

    /**
     * Each row in the list is a map from column name to value, which is how the handlers below
     * read rows, for example row.get("COUNT").
     */
    public interface DatabaseQueryCallback {

        void onResult(boolean success, List<HashMap> list);
    }

    public static final int TIMEOUT_MILLIS_CONNECTION = 10000;
    public static final int TIMEOUT_SECONDS_LOGIN = 45;

    /**
     * Holds the value of WERSJA from the last update check; it stays 0 until a result arrives, and
     * the version tests below treat 0 as "not known".
     */
    protected int versionDatabaseServer;
    /**
     * Value matched against TYP in both the count query and the chunk queries; startDownloadUpdate
     * sets it.
     */
    protected String chunkType;
    /**
     * Highest CZESC for the chunk type, so chunks are requested as 1 up to this number.
     */
    private int updateChunksCount;
    /**
     * Number of the chunk most recently requested; it is 0 before the first request.
     */
    private int progressUpdateDownload;
    private String fileNameUpdateDownload;
    private String fileNameUpdateApk;

    /**
     * Evaluated once, when the class loads; every chunk write, the delete and the rename use this
     * directory.
     */
    private static final String PATH_TO_FILE_DOWNLOAD = UtilFile.getPublicDirectoryDownloads();

    private static final String TAG = "CoreDatabaseActivity";

    public abstract int getDatabaseVersionFromConfig();

    protected abstract void connectToDatabase(DatabaseParams databaseParams);
    protected abstract void disconnectFromDatabase();
    protected abstract void onDatabaseQueryError(int queryId, Throwable throwable);
    protected abstract void query(int queryId, String query, DatabaseQueryCallback callback);
    protected abstract void query(int queryId, String query);
    protected abstract void onDatabaseConnected();
    protected abstract void onDatabaseDisconnected();
    protected abstract void onDatabaseUpdateNewVersionAvailable(int databaseVersionServer);
    protected abstract void onDatabaseUpdateServerTooOld(int databaseVersionServer);
    protected abstract void onDatabaseUpdateNotAvailable();
    protected abstract void onDatabaseUpdateStart(String chunkType, int updateChunksCount);
    protected abstract void onDatabaseUpdateProgress(String chunkType, int updateChunkId);
    protected abstract void onDatabaseUpdateDownloaded(String chunkType);
    protected abstract void onDatabaseUpdateInstall(String chunkType, String path);
    protected abstract void onDatabaseError(DatabaseError databaseError, Throwable throwable);
    protected abstract void onDatabaseInvalidLicence(int code, Object message);
    protected abstract void onDatabaseNoLicence();
    protected abstract void startTransaction();
    protected abstract void endTransaction();
    protected abstract void rollbackTransaction();

    protected void onDatabaseQueryResult(int queryId, Object data) {
        switch (queryId) {
            case QUERY_ID_CHECK_UPDATE:
                runQueryResultCheckUpdate(data);
                break;
            case QUERY_ID_GET_CHUNKS_COUNT_APK:
                runQueryResultUpdateChunksCount(data);
                break;
            case QUERY_ID_DOWNLOAD_CHUNK_APK:
                runQueryResultUpdateDownloadChunk(data);
                break;
            case QUERY_ID_GET_LICENCE:
                processGetLicence(data);
                break;
        }
    }

    /**
     * Accepts a chunk only when the returned CZESC equals the requested number, then appends the
     * PLIK bytes, reports progress and requests the next chunk. For example, with a count of 3 it
     * requests chunks 1, 2 and 3; after chunk 3 the counter becomes 4, no query is sent, and the
     * download completes.
     */
    private void runQueryResultUpdateDownloadChunk(Object data) {
        try {
            HashMap row = ((List<HashMap>) data).get(0);
            int czesc = (Integer) row.get("CZESC");
            if (czesc == progressUpdateDownload) {
                byte[] bytes = (byte[]) row.get("PLIK");
                writeToFile(bytes);
                Log.d(TAG, "runQueryResultUpdateDownloadChunk: bytes=" + bytes.length);
                // Reports one more than the chunk just written, so writing chunk 1 reports 2.
                onDatabaseUpdateProgress(chunkType, progressUpdateDownload + 1);
                // A false result means the counter has gone past updateChunksCount and no further
                // query was sent, so this is the last chunk.
                if (queryDownloadChunk(chunkType) == false) {
                    onDatabaseUpdateDownloaded(chunkType);
                    Log.w(TAG, "runQueryResultUpdateDownloadChunk: download complete!");
                    // The counters are reset before the rename, so they are already cleared even
                    // if the rename fails.
                    progressUpdateDownload = 0;
                    updateChunksCount = 0;
                    isUpdateRunning = false;
                    String path = PATH_TO_FILE_DOWNLOAD;
                    // On success the full path is the directory string joined directly to the
                    // ".apk" name, and that path goes to both the callback and the installer.
                    if (UtilFile.renameFile(path, fileNameUpdateDownload, fileNameUpdateApk)) {
                        path += fileNameUpdateApk;
                        onDatabaseUpdateInstall(chunkType, path);
                        UtilSystem.startInstallApk(this, path);
                    } else {
                        Log.e(TAG, "runQueryResultUpdateDownloadChunk: rename downloaded file failed!");
                    }
                }
            } else {
                isUpdateRunning = false;
                Log.e(TAG, "runQueryResultUpdateDownloadChunk: invalid chunk");
                onDatabaseError(DatabaseError.UPDATE_INVALID_CHUNK, null);
            }
        } catch (Throwable t) {
            isUpdateRunning = false;
            Log.e(TAG, "runQueryResultUpdateDownloadChunk: ", t);
            onDatabaseError(DatabaseError.UPDATE_DOWNLOAD, t);
        }
    }

    /**
     * A null COUNT, which MAX gives when no rows match the type, is reported as UPDATE_NO_DATA.
     * Otherwise the counter starts at 0, so the first request is for chunk 1.
     */
    private void runQueryResultUpdateChunksCount(Object data) {
        HashMap row = ((List<HashMap>) data).get(0);
        if (row != null && row.containsKey("COUNT") && row.get("COUNT") != null) {
            updateChunksCount = (Integer) row.get("COUNT");
            progressUpdateDownload = 0;
            onDatabaseUpdateStart(chunkType, updateChunksCount);
            // With a COUNT of 0 or less, no chunk query is sent, so nothing follows
            // onDatabaseUpdateStart.
            queryDownloadChunk(chunkType);
        } else {
            onDatabaseError(DatabaseError.UPDATE_NO_DATA, null);
        }
    }

    /**
     * Both names come from the one base name, so "app" gives "app.download" for the chunks being
     * written and "app.apk" for the renamed result.
     */
    protected void startDownloadUpdate(String chunkType, String fileName) {
        this.chunkType = chunkType;
        fileNameUpdateDownload = fileName + ".download";
        fileNameUpdateApk = fileName + ".apk";
        // chunks are appended, so a partial file of an earlier download goes first
        new File(PATH_TO_FILE_DOWNLOAD, fileNameUpdateDownload).delete();
        // The highest CZESC is used as the chunk count, which assumes the chunks are numbered from
        // 1 with no gaps.
        String query = "SELECT MAX(CZESC) AS COUNT FROM APLIKACJA_INSTALACJA WHERE TYP = '" + chunkType + "';";
        query(QUERY_ID_GET_CHUNKS_COUNT_APK, query);
    }

    /**
     * Takes the newest row of type P by ID; processGetLicence treats any result other than exactly
     * one row as no licence.
     */
    protected void queryGetLicence() {
        String query = "SELECT * FROM LICENCJA WHERE LICENCJA_TYP = 'P' ORDER BY ID DESC LIMIT 1";
        query(QUERY_ID_GET_LICENCE, query);
    }

    /**
     * Parses the stored value as LicenceEncoded, then compares its CRC with md5 of (md5 of the
     * content followed by passwordLicence). Only on a match is the content base64-decoded and
     * parsed as Licence, and the quantity and demo flag are stored. Code 1 means the hash did not
     * match, and code 2 means any exception along the way.
     */
    private void processGetLicence(Object response) {
        ArrayList<HashMap> data = (ArrayList<HashMap>) response;
        if (data.size() == 1) {
            // holds the encoded licence, later the decoded XML; reported on parse errors
            String licenceString = "";
            try {
                licenceString = (String) data.get(0).get("LICENCJA");
                Serializer serializer = new Persister();
                LicenceEncoded licence = serializer.read(LicenceEncoded.class, licenceString);
                String crc = Utils.md5((Utils.md5(licence.getContent().getBytes()) + passwordLicence).getBytes());
                if (crc.equals(licence.getCrc())) {
                    licenceString = new String(Utils.base64Decode(licence.getContent()));
                    // Empty version and type attributes are set to "0" so that the Licence parse
                    // gets a value instead of an empty string for them.
                    licenceString = licenceString.replaceAll("version=\"\"", "version=\"0\"");
                    licenceString = licenceString.replaceAll("type=\"\"", "type=\"0\"");
                    Licence licenceData = serializer.read(Licence.class, licenceString);
                    licenceQuantity = licenceData.getData().getQuantity();
                    // A device id of exactly "0" marks the licence as a demo; any other value,
                    // including null, does not.
                    isLicenceDemo = "0".equals(licenceData.getData().getDeviceId());
                    getCountRabbitConnections();
                } else {
                    Log.e(TAG, "INVALID LICENCE!");
                    onDatabaseInvalidLicence(1, licenceString);
                }
            } catch (Throwable t) {
                Log.e(TAG, "processGetLicence parse", t);
                // The string passed on is whatever stage was reached: the encoded value, the
                // decoded XML if decoding had finished, or null if the column was null.
                onDatabaseInvalidLicence(2, licenceString);
            }
        } else {
            Log.e(TAG, "NO LICENCE!");
            onDatabaseNoLicence();
        }
    }

    /**
     * The counter is increased before the bound check, so each call moves to the next chunk number
     * even when no query is sent.
     */
    private boolean queryDownloadChunk(String chunkType) {
        boolean isNextChunk = false;
        progressUpdateDownload++;
        if (progressUpdateDownload <= updateChunksCount) {
            String query = "SELECT CZESC,PLIK FROM APLIKACJA_INSTALACJA WHERE TYP = '" + chunkType + "' AND CZESC = " + progressUpdateDownload;
            query(QUERY_ID_DOWNLOAD_CHUNK_APK, query);
            isNextChunk = true;
        }
        return isNextChunk;
    }

    /**
     * For example, with a config version of 5, a server version of 6 reports a new version, 4
     * reports that the server is too old, and 5 or 0 reports that no update is available; only the
     * first case leaves isUpdateRunning set.
     */
    private void runQueryResultCheckUpdate(Object data) {
        HashMap row = ((List<HashMap>) data).get(0);
        versionDatabaseServer = (Integer) row.get("WERSJA");
        Log.d(TAG, "runQueryResultCheckUpdate: versionDatabaseServer=" + versionDatabaseServer);
        if (isDatabaseNewVersionAvailable()) {
            onDatabaseUpdateNewVersionAvailable(versionDatabaseServer);
        } else if (isDatabaseVersionTooOld()) {
            onDatabaseUpdateServerTooOld(versionDatabaseServer);
            isUpdateRunning = false;
        } else {
            onDatabaseUpdateNotAvailable();
            isUpdateRunning = false;
        }
    }

    private void writeToFile(byte[] data) throws Exception {
        // The true flag appends, so the chunks build up in the order they are written.
        UtilFile.writeToFile(PATH_TO_FILE_DOWNLOAD, fileNameUpdateDownload, data, true);
    }

    @Override
    protected void onQueueAction(QueueAction queueAction) {
        super.onQueueAction(queueAction);
        // The check runs only for CHECK_UPDATE actions and only while the network is connected;
        // otherwise nothing is marked as running.
        if (queueAction.getType() == QueueAction.Type.CHECK_UPDATE) {
            if (Utils.isNetworkConnected(this)) {
                isUpdateRunning = true;
                timeMillisStartCheckUpdate = System.currentTimeMillis();
                query(QUERY_ID_CHECK_UPDATE, "SELECT WERSJA FROM APLIKACJA");
            }
        }
    }

    public boolean isDatabaseVersionUpToDate() {
        // With a config version of 5, a server version of 0, 5 or 7 counts as up to date, and 3
        // does not.
        return (versionDatabaseServer == 0 || getDatabaseVersionFromConfig() <= versionDatabaseServer);
    }

    public boolean isDatabaseNewVersionAvailable() {
        return (versionDatabaseServer > getDatabaseVersionFromConfig());
    }

    public boolean isDatabaseVersionTooOld() {
        // The check for a value above 0 keeps an unknown server version from counting as too old.
        return (versionDatabaseServer > 0 && versionDatabaseServer < getDatabaseVersionFromConfig());
    }

    /**
     * Like the row getters below, this returns the default when the key is absent or its value is
     * null, and otherwise casts the value, so a value of another type throws ClassCastException.
     */
    protected boolean getBoolFromRow(HashMap row, String key, boolean defValue) {
        boolean value = defValue;
        if (row.containsKey(key)) {
            Object tmpValue = row.get(key);
            if (tmpValue != null)
                value = (Boolean) tmpValue;
        }
        return value;
    }

    protected int getIntFromRow(HashMap row, String key, int defValue) {
        int value = defValue;
        if (row.containsKey(key)) {
            Object tmpValue = row.get(key);
            if (tmpValue != null)
                value = (Integer) tmpValue;
        }
        return value;
    }

    protected String getStringFromRow(HashMap row, String key, String defValue) {
        String value = defValue;
        if (row.containsKey(key)) {
            Object tmpValue = row.get(key);
            if (tmpValue != null)
                value = (String) tmpValue;
        }
        return value;
    }

    /**
     * Unlike the getters above, there is no default here; an absent key or a null value gives
     * null.
     */
    protected byte[] getByteArrayFromRow(HashMap row, String key) {
        byte[] value = null;
        if (row.containsKey(key)) {
            Object tmpValue = row.get(key);
            if (tmpValue != null)
                value = (byte[]) tmpValue;
        }
        return value;
    }

    protected Timestamp getTimeStampFromRow(HashMap row, String key) {
        Timestamp value = null;
        if (row.containsKey(key)) {
            Object tmpValue = row.get(key);
            if (tmpValue != null)
                value = (Timestamp) tmpValue;
        }
        return value;
    }
}
