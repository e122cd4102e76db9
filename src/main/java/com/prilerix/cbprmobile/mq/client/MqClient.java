/*
 * Wraps one RabbitMQ connection and one shared channel. The constructor configures the factory and
 * connects at once, and later calls publish, declare or consume on that channel. A queue can be
 * subscribed by name, or an exchange through a server-named queue bound with a routing key. Every
 * delivery goes to the single listener and is then acknowledged by hand. close() nulls both
 * handles, and subscribeQueue is the only method that reconnects afterwards.
 */
package com.prilerix.cbprmobile.mq.client;

import android.text.TextUtils;

import com.prilerix.cbprmobile.security.SSLCertificateValidation;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class MqClient {
    private Connection connection;
    private Channel channel;
    /**
     * Holds names from subscribeQueue and the server-named queues from subscribeExchange, each at
     * most once; getQueueNames hands out this same list.
     */
    private List<String> listQueueNames = new ArrayList<>();
    private Map<String, String> listExchanges = new LinkedHashMap<>(); //key is exchange name, value is routingKey
    private Map<String, String> exchangeQueues = new HashMap<>(); //key is exchange name, value is its queue
    private List<String> listExchangeRoutingKeys = new ArrayList<>();
    private ConnectionFactory factory = new ConnectionFactory();
    private MqClientListener listener;

    /**
     * Connects before returning, so construction blocks for up to the 7-second connection timeout
     * and throws if the broker cannot be reached or rejects the login.
     */
    public MqClient(String host, int port, String user, String pass, String virtualHost, boolean useSslProtocol) throws IOException, TimeoutException {
        factory.setHost(host);
        factory.setPort(port);
        if (useSslProtocol) {
            factory.useSslProtocol(SSLCertificateValidation.getSslContext());
        }
        factory.setConnectionTimeout(7000);
        factory.setRequestedHeartbeat(10);// ping heart beat timeout in seconds
        factory.setAutomaticRecoveryEnabled(true); // enable automatic recovery from network outage
        factory.setNetworkRecoveryInterval(5000); // recover from connection failure every 5 seconds

        factory.setUsername(user);
        factory.setPassword(pass);
        factory.setVirtualHost(virtualHost);

        openChannel();
    }
    private void openChannel() throws IOException, TimeoutException {
        connection = factory.newConnection();
        channel = connection.createChannel();
    }

    public String getHost() {
        return factory.getHost();
    }

    public int getPort() {
        return factory.getPort();
    }

    public void setListener(MqClientListener listener) {
        this.listener = listener;
    }

    public void initQueue(String queueName) throws IOException {
        // Declares a queue that is non-durable, non-exclusive and not auto-deleted, with the
        // 3-minute message TTL. The broker rejects a redeclaration of an existing queue whose
        // flags or arguments differ.
        channel.queueDeclare(queueName, false, false, false, getParamsForChannel());
    }

    public void sendToQueue(String queueName, Object data) throws IOException {
        // The payload is Java serialization, so only a receiver that reads it back with
        // ObjectInputStream and has the same classes can decode it.
        byte[] bytesData = MqClient.msgToBytes(data);
        sendToQueue(queueName, bytesData);
    }

    /**
     * Publishes through the default exchange, which routes by queue name, with no properties, so
     * no headers or persistence flag are set.
     */
    public void sendToQueue(String queueName, byte[] bytesData) throws IOException {
        //Publish a message to Queue
        channel.basicPublish("", queueName, null, bytesData);
    }

    public void sendToExchange(String exchangeName, String key, byte[] bytesData) throws IOException {
        channel.basicPublish(exchangeName, key, null, bytesData);
    }

    public Channel getChannel() {
        return channel;
    }
    public List<String> getQueueNames() {
        return listQueueNames;
    }

    /**
     * Builds the consumer that both subscription paths attach. The listener field is read at each
     * delivery, so setListener may be called after subscribing; with no listener the message is
     * still acknowledged and so dropped.
     */
    private DefaultConsumer createHandler(final Channel channel) {
        // Here is rabbit mq data listener
        DefaultConsumer consumer = new DefaultConsumer(channel) {
            @Override
            public void handleDelivery(String consumerTag, Envelope envelope,
                                       AMQP.BasicProperties properties, byte[] body) throws IOException {
                // data receiving
                if (listener != null) {
                    listener.onMqClientDataReceived(envelope.getExchange(), body);
                }
                long deliveryTag = envelope.getDeliveryTag();
                // Consumers start with autoAck off, so this ack is what removes the message from
                // the queue, and multiple=false acks only this delivery. If the listener throws,
                // this line is not reached and the message stays unacknowledged.
                channel.basicAck(deliveryTag, false);
            }
        };
        return consumer;
    }

    public void subscribeQueue(String queueName) throws Exception {
        if (TextUtils.isEmpty(queueName)) {
            throw new IllegalArgumentException("queueName param is empty!");
        }

        // Opens a channel only when none is open yet
        if(channel==null){
            connection = factory.newConnection();
            channel = connection.createChannel();
        }
        // The queue is declared before consuming, since basicConsume on a queue that does not
        // exist fails.
        initQueue(queueName);
        initConsumer(queueName);

        // The list keeps each queue name once, however often the same queue is subscribed.
        if (!listQueueNames.contains(queueName)) listQueueNames.add(queueName);
    }
    private void initConsumer(String queueName) throws IOException {
        DefaultConsumer consumer = createHandler(channel);
        //Consumes a Message from Queue
        channel.basicConsume(queueName, false, consumer);
    }

    /**
     * Each call declares a new server-named queue and consumer, even for an exchange already
     * subscribed; the maps then keep the first key and queue for that exchange, while the newer
     * queue still goes into listQueueNames.
     */
    public void subscribeExchange(String exchangeName, String key) throws IOException, TimeoutException {
        //Declares the exchange
        channel.exchangeDeclare(exchangeName, "direct", true, false, getParamsForChannel());
        //Generates a random queue
        String userQueue = channel.queueDeclare().getQueue();
        //Binds the random queue to the exchange
        channel.queueBind(userQueue, exchangeName, key);

        // The queue from the no-argument queueDeclare is exclusive and auto-deleted, so it lives
        // only as long as this connection.
        initConsumer(userQueue);

        if (!listQueueNames.contains(userQueue)) listQueueNames.add(userQueue);
        if (!listExchanges.containsKey(exchangeName)) listExchanges.put(exchangeName, key);
        if (!exchangeQueues.containsKey(exchangeName)) exchangeQueues.put(exchangeName, userQueue);

        if (listener != null) {
            listener.onMqClientSubscribeExchange(exchangeName, key);
        }
    }

    /**
     * Deletes the queue that subscribeExchange bound to the exchange, which also ends its consumer.
     */
    public void unsubscribeExchange(String exchange) throws IOException {
        String queue = exchangeQueues.remove(exchange);
        if (queue != null) {
            channel.queueDelete(queue);
            listQueueNames.remove(queue);
            listExchanges.remove(exchange);
        }
    }

    private Map<String, Object> getParamsForChannel() {
        Map<String, Object> params = new HashMap<String, Object>();
        // 3 * 60 * 1000 = 180000 ms; the broker discards queued messages older than this. The same
        // map goes to both queue and exchange declarations.
        params.put("x-message-ttl", 3 * 60 * 1000);//3 minutes
        return params;
    }

    /**
     * The channel closes before the connection. The isOpen checks skip handles that are already
     * closed, and nulling both lets subscribeQueue detect the closed state and reconnect.
     */
    public void close() throws IOException, TimeoutException {
        if(this.channel!=null){
            if(this.channel.isOpen()){
                this.channel.close();
            }
            this.channel = null;
        }
        if(this.connection!=null){
            if(this.connection.isOpen()){
                this.connection.close();
            }
            this.connection = null;
        }
    }

    public boolean isOpen() {
        return channel != null && connection != null && channel.isOpen() && connection.isOpen();
    }
    /**
     * Any object that is not Serializable makes writeObject throw NotSerializableException.
     */
    public static byte[] msgToBytes(Object msg) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(msg);
            // ObjectOutputStream buffers block data, so without this flush toByteArray could miss
            // the trailing bytes.
            out.flush();
            return bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }
}
