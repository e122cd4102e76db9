/*
 * Drives the messaging, HTTP and WebView helpers of the library's activity through a
 * RecordingActivity, whose callbacks leave string events that the tests check with has(). Each
 * test gets a fresh activity, built after the login data is stored, and tearDown destroys it. The
 * RabbitMQ tests need the local broker, and a TestSupport.Listener acts as an independent consumer
 * that checks from outside what the activity publishes. The HTTP test runs its own loopback
 * server. Every wait goes through waitFor, which keeps idling the main looper so that callbacks
 * posted to it are delivered.
 */
package pl.torritor.queuecore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torritor.queuemanager.TestSupport.waitFor;

import android.webkit.WebView;

import com.prilerix.cbprmobile.mq.client.MqClient;
import com.prilerix.cbprmobile.mq.client.MqClientListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuemanager.TestSupport;

/** RabbitMQ, HTTP and the WebView helpers of CoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoreRabbitActivityTest {
    private ActivityController<RecordingActivity> controller;
    private RecordingActivity activity;

    @Before
    public void setUp() throws Exception {
        // The login is stored before setup() so the preferences already hold the connection data
        // when the activity's lifecycle runs.
        TestSupport.storeLogin(RuntimeEnvironment.getApplication(), TestSupport.PASSWORD);
        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the destroy part of the lifecycle for the activity built in setUp, so no live
        // screen is carried into the next test.
        controller.destroy();
    }

    @Test
    public void rabbitConnectsSubscribesSendsReceivesAndUnsubscribes() throws Exception {
        // The Listener declares the exchange and binds its own queue before anything is published,
        // because a direct exchange drops messages that match no bound queue; try-with-resources
        // closes its connection at the end.
        try (TestSupport.Listener displays = new TestSupport.Listener("testex", "k")) {
            // Connecting happens in the background; the wait below idles the main looper until
            // onRabbitConnected has recorded its event.
            activity.connectToRabbit();
            waitFor("the connection", () -> activity.has("rabbitConnected"));
            activity.subscribeExchange("testex", "k");
            waitFor("the subscription", () -> activity.has("subscribed:testex"));

            // Queues a send action with id 3. The Listener must see the raw body, the activity's
            // own subscription must deliver it back as JSON, and the success callback must record
            // the id and exchange, here sent:3:testex.
            activity.addAction(QueueAction.sendDataToRabbit(3, "testex", "k", "{\"a\":1}".getBytes(StandardCharsets.UTF_8), 0));
            assertEquals("{\"a\":1}", displays.received.poll(10, TimeUnit.SECONDS));
            waitFor("the JSON", () -> activity.has("json:{\"a\":1}"));
            assertTrue(activity.has("sent:3:testex"));

            // After unsubscribing, the Listener still receives the next message, which proves it
            // was published, while the activity must not record it; the half-second sleep gives a
            // late delivery time to arrive before the negative check.
            activity.unsubscribeExchange("testex");
            displays.channel.basicPublish("testex", "k", null, "{\"b\":2}".getBytes(StandardCharsets.UTF_8));
            assertEquals("{\"b\":2}", displays.received.poll(10, TimeUnit.SECONDS));
            Thread.sleep(500);
            assertFalse(activity.has("json:{\"b\":2}"));

            // The management API lists a connection once its statistics come in (every 5 s).
            for (int i = 0; i < 20 && !activity.has("connections:true"); i++) {
                // Asks again once a second, up to 20 tries, until the callback reports a count
                // above zero, which RecordingActivity records as connections:true.
                activity.getCountRabbitConnections();
                Thread.sleep(1000);
            }
            assertTrue(activity.has("connections:true"));
            // The disconnection is awaited through its callback before the try block closes the
            // Listener.
            activity.disconnectFromRabbit();
            waitFor("the disconnection", () -> activity.has("rabbitDisconnected"));
        }
    }

    @Test
    public void clientSubscribesAnExchangeWithNoListenerAndAQueueOnItsOpenChannel() throws Exception {
        // Uses the client directly, without an activity, against the local broker on the standard
        // AMQP port 5672.
        MqClient client = new MqClient(TestSupport.HOST, 5672, "kolejkomat", TestSupport.PASSWORD, "kolejkomat", false);
        try {
            // The exchange is subscribed while no listener is set, and this must not fail; the
            // listener set afterwards must still receive messages.
            client.subscribeExchange("testex", "k");
            BlockingQueue<String> received = new LinkedBlockingQueue<>();
            client.setListener(new MqClientListener() {
                @Override
                public void onMqClientDataReceived(String exchange, byte[] body) {
                    received.add(new String(body, StandardCharsets.UTF_8));
                }

                @Override
                public void onMqClientSubscribeExchange(String exchange, String routingKey) {
                }
            });
            // The queue is subscribed and sent to on the same client, so the message makes a round
            // trip through the broker into the listener.
            client.subscribeQueue("terminal-test");
            client.sendToQueue("terminal-test", "{\"c\":3}".getBytes(StandardCharsets.UTF_8));
            assertEquals("{\"c\":3}", received.poll(10, TimeUnit.SECONDS));
        } finally {
            // Deletes the test queue on the client's own channel before closing, so a later run
            // does not find it.
            client.getChannel().queueDelete("terminal-test");
            client.close();
        }
    }

    @Test
    public void httpPostActionPostsTheText() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port; the handler keeps the request body and answers
        // 200 with the text ok.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The declared length 2 matches the two bytes written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The posted text must arrive as the whole request body, and the response body must
            // reach onHttpSuccess.
            activity.addAction(QueueAction.httpPost(url + "/post", "strona"));
            waitFor("the answer", () -> activity.has("httpSuccess:ok"));
            assertEquals("strona", body.get());
            // No context is registered for /missing, so the JDK server answers 404, which must
            // reach onHttpError with that code.
            activity.addAction(QueueAction.httpPost(url + "/missing", "x"));
            waitFor("the error", () -> activity.has("httpError:404"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webViewHelpersLoadTheHtmlWithAFixedViewport() {
        WebView webView = new WebView(activity);
        // setWebView is expected to turn JavaScript on for the view it is given.
        activity.setWebView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // loadHtml must load through loadDataWithBaseURL with the asset base URL, add a viewport
        // that disables user scaling, and drop the contenteditable attribute from the markup.
        activity.loadHtml(webView, "<html><head></head><body contenteditable=\"true\">x</body></html>");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.contains("user-scalable=no"));
        assertFalse(loaded.data.contains("contenteditable"));
        // Calls onPageFinished on the client that setWebView installed; it must pass the call on
        // to onHtmlPageFinished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded.baseUrl);
        assertTrue(activity.has("pageFinished"));
        // The interface is registered by hand under the name app, and the shadow keeps it so its
        // type can be checked.
        webView.addJavascriptInterface(new CoreJavaScriptInterface(webView), "app");
        assertTrue(shadowOf(webView).getJavascriptInterface("app") instanceof CoreJavaScriptInterface);
    }
}
