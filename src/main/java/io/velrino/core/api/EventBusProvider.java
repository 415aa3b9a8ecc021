/*
 * Exposes Vert.x event bus operations as a service: point-to-point sends with optional reply
 * handlers and delivery options, publishing to all consumers, cluster-wide or local consumers,
 * producer streams for an address, and send interceptors. The methods that return EventBus hand
 * back the bus, so further calls can be chained on it.
 */
package io.velrino.core.api;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.eventbus.MessageProducer;
import io.vertx.core.eventbus.SendContext;

/**
 * The event bus of the Vert.x instance behind the service.
 */
public interface EventBusProvider {

    /**
     * Delivers to one consumer registered at the address and waits for no reply.
     */
    EventBus send(String address, Object message);

    <T> EventBus send(String address, Object message, Handler<AsyncResult<Message<T>>> handler);

    /**
     * The options can carry headers, which the consumer reads from the message, as the test does
     * with an origin header.
     */
    EventBus send(String address, Object message, DeliveryOptions options);

    <T> EventBus send(String address, Object message, DeliveryOptions options, Handler<AsyncResult<Message<T>>> handler);

    /**
     * Delivers to every consumer at the address, local consumers included, with no reply.
     */
    EventBus publish(String address, Object message);

    EventBus publish(String address, Object message, DeliveryOptions options);

    <T> MessageConsumer<T> consumer(String address);

    <T> MessageConsumer<T> consumer(String address, Handler<Message<T>> handler);

    <T> MessageConsumer<T> localConsumer(String address);

    <T> MessageConsumer<T> localConsumer(String address, Handler<Message<T>> handler);

    <T> MessageProducer<T> sender(String address);

    <T> MessageProducer<T> sender(String address, DeliveryOptions options);

    <T> MessageProducer<T> publisher(String address);

    <T> MessageProducer<T> publisher(String address, DeliveryOptions options);

    /**
     * The interceptor sees each send until it is removed, and it must call next on the context or
     * the message is not delivered.
     */
    EventBus addInterceptor(Handler<SendContext> handler);

    /**
     * Takes the same handler instance that was added; messages sent after removal skip it.
     */
    EventBus removeInterceptor(Handler<SendContext> handler);
}
