/*
 * Holds the settings for reaching a database: host, user, password, database name and port. Each
 * setter stores its value and returns the same object, so settings can be chained in one
 * expression; the fields are also public, so direct writes and the getters share one state.
 */
package pl.torritor.queuescreen;

public class DatabaseParams {
    public String hostName, userName, password, databaseName;
    /**
     * Stays 0 until setPort is called, just as the string fields stay null until set.
     */
    public int port;

    public String getHostName() {
        return hostName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public DatabaseParams setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public DatabaseParams setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public DatabaseParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public DatabaseParams setPort(int port) {
        this.port = port;
        return this;
    }

    public DatabaseParams setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }
}
