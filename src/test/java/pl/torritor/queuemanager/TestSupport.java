/*
 * Connects the tests to the local database and message broker and gives them shared helpers for
 * storing the login data, clearing and filling tables, reading single values and waiting. The
 * password comes from the KOLEJKOMAT_PASSWORD environment variable or a default, and the same
 * value is used for the database user, the broker user and the stored login, so all three must
 * agree. Each database helper opens and closes its own connection, so calls are independent of one
 * another. waitFor and Listener let tests see work done on other threads: the first idles the main
 * looper, the second consumes from the broker.
 */
package pl.torritor.queuemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import pl.torritor.queuecore.util.AES;

/**
 * Test helpers: the local MariaDB and RabbitMQ that scripts/services.sh starts, the stored
 * connection data, and waiting for background work while the main looper runs.
 */
public final class TestSupport {
    public static final String HOST = "127.0.0.1";
    public static final String PASSWORD = System.getenv().getOrDefault("KOLEJKOMAT_PASSWORD", "kolejkomat");
    private static final String URL = "jdbc:mysql://" + HOST + ":3306/kolejkomat?useSSL=false&characterEncoding=UTF-8";

    private TestSupport() {
    }

    /** Stores the connection data as SettingsActivity does, the password AES-encrypted. */
    public static void storeLogin(Context context, String password) throws Exception {
        // The preference file and keys must match what the app reads, or the activities would
        // start with no connection data; commit writes synchronously, so the data is in place
        // before the next activity is built.
        String encrypted = AES.encodeBase64(new AES(context).encrypt(password.getBytes()));
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putString("server_address", HOST).putString("password", encrypted)
                .putString("name", "terminal").putInt("port", 3306).commit();
    }

    public static java.sql.Connection db() throws Exception {
        // Loading the driver class by name registers it with DriverManager for the jdbc:mysql URL.
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection(URL, "kolejkomat", PASSWORD);
    }

    /** Empties every table of the schema. */
    public static void clearDatabase() throws Exception {
        try (java.sql.Connection c = db(); Statement s = c.createStatement()) {
            // This list is the whole reset: rows in any table not named here survive from one test
            // to the next.
            for (String table : new String[]{"PROFIL", "SZABLON_KOLEJEK", "GABINET", "KOLEJKA", "PROFIL_SZABLON",
                    "PRZENIESIENIE_PROFIL_SZABLON", "PACJENT", "PRZYCISK", "APLIKACJA", "APLIKACJA_INSTALACJA", "LICENCJA"}) {
                s.execute("DELETE FROM " + table);
            }
        }
    }

    /** Runs an INSERT or UPDATE with values and returns the generated key, if any. */
    public static int exec(String sql, Object... values) throws Exception {
        try (java.sql.Connection c = db();
             PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so values[0] binds the first ?.
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
            ResultSet keys = ps.getGeneratedKeys();
            return keys.next() ? keys.getInt(1) : 0;
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... values) throws Exception {
        try (java.sql.Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            // Only the first row's first column is read; an empty result gives null, the same as a
            // SQL NULL in that column.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s. Each round idles the main looper first, so work that background
        // threads posted back runs before the condition is checked, and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message names what was awaited, for example timed out waiting for the
                // connection.
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** A consumer of what is published on an exchange with a routing key. */
    public static final class Listener implements AutoCloseable {
        public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final Connection connection;
        public final Channel channel;

        public Listener(String exchange, String key) throws Exception {
            // A separate connection from the app's, with the same user and virtual host.
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(HOST);
            factory.setUsername("kolejkomat");
            factory.setPassword(PASSWORD);
            factory.setVirtualHost("kolejkomat");
            connection = factory.newConnection();
            channel = connection.createChannel();
            // Durable and not auto-deleted, with a message TTL argument of 3 * 60 * 1000 = 180000
            // ms; the broker closes the channel if an existing exchange of the same name was
            // declared with other settings, so these must match any earlier declaration.
            channel.exchangeDeclare(exchange, "direct", true, false,
                    java.util.Collections.singletonMap("x-message-ttl", (Object) (3 * 60 * 1000)));
            // A server-named, exclusive, auto-delete queue bound with the key, so it goes away
            // with the connection.
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, exchange, key);
            // Auto-ack: each delivery is acknowledged on receipt and its body queued as UTF-8 text
            // for the test to poll.
            channel.basicConsume(queue, true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    received.add(new String(body, StandardCharsets.UTF_8));
                }
            });
        }

        @Override
        public void close() throws Exception {
            // Closing the connection also closes the channel and removes the exclusive queue.
            connection.close();
        }
    }
}
