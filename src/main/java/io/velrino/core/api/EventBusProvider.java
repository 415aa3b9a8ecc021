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

    EventBus send(String address, Object message);

    <T> EventBus send(String string, Object o, Handler<AsyncResult<Message<T>>> handler);

    EventBus send(String string, Object o, DeliveryOptions d);

    <T> EventBus send(String string, Object o, DeliveryOptions d, Handler<AsyncResult<Message<T>>> handler);

    EventBus publish(String string, Object o);

    EventBus publish(String string, Object o, DeliveryOptions d);

    <T> MessageConsumer<T> consumer(String string);

    <T> MessageConsumer<T> consumer(String string, Handler<Message<T>> handler);

    <T> MessageConsumer<T> localConsumer(String string);

    <T> MessageConsumer<T> localConsumer(String string, Handler<Message<T>> handler);

    <T> MessageProducer<T> sender(String string);

    <T> MessageProducer<T> sender(String string, DeliveryOptions d);

    <T> MessageProducer<T> publisher(String string);

    <T> MessageProducer<T> publisher(String string, DeliveryOptions d);

    EventBus addInterceptor(Handler<SendContext> handler);

    EventBus removeInterceptor(Handler<SendContext> handler);
}
