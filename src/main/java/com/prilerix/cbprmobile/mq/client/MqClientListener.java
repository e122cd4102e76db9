/*
 * Callbacks MqClient invokes for each delivered message and after each exchange subscription.
 */
package com.prilerix.cbprmobile.mq.client;

public interface MqClientListener {

    public void onMqClientDataReceived(String exchange, byte[] body);

    public void onMqClientSubscribeExchange(String exchange, String routingKey);
}
