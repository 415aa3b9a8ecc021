package io.velrino.core.vertx.provider;

import io.velrino.core.api.EventBusProvider;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.eventbus.MessageProducer;
import io.vertx.core.eventbus.SendContext;

/**
 * Publishes the Vert.x event bus as an OSGi service and forwards calls to the wrapped bus.
 */
public class VelrinoEventBusProvider implements EventBusProvider {
    private final EventBus event_bus;
    
    public VelrinoEventBusProvider(EventBus event_bus) {
        this.event_bus = event_bus;
    }

    @Override
    public EventBus send(String address, Object message) {
        // Point-to-point send with no reply handler.
        return event_bus.send(address, message);
    }

    @Override
    public <T> EventBus send(String string, Object o, Handler<AsyncResult<Message<T>>> handler) {
        return event_bus.send(string, o, handler);
    }

    @Override
    public EventBus send(String string, Object o, DeliveryOptions d) {
        return event_bus.send(string, o, d);
    }

    @Override
    public <T> EventBus send(String string, Object o, DeliveryOptions d, Handler<AsyncResult<Message<T>>> handler) {
        return event_bus.send(string, o, d, handler);
    }

    @Override
    public EventBus publish(String string, Object o) {
        return event_bus.publish(string, o);
    }

    @Override
    public EventBus publish(String string, Object o, DeliveryOptions d) {
        return event_bus.publish(string, o, d);
    }

    @Override
    public <T> MessageConsumer<T> consumer(String string) {
        return event_bus.consumer(string);
    }

    @Override
    public <T> MessageConsumer<T> consumer(String string, Handler<Message<T>> handler) {
        return event_bus.consumer(string, handler);
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String string) {
        return event_bus.localConsumer(string);
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String string, Handler<Message<T>> handler) {
        return event_bus.localConsumer(string, handler);
    }

    @Override
    public <T> MessageProducer<T> sender(String string) {
        return event_bus.sender(string);
    }

    @Override
    public <T> MessageProducer<T> sender(String string, DeliveryOptions d) {
        return event_bus.sender(string, d);
    }

    @Override
    public <T> MessageProducer<T> publisher(String string) {
        return event_bus.publisher(string);
    }

    @Override
    public <T> MessageProducer<T> publisher(String string, DeliveryOptions d) {
        return event_bus.publisher(string, d);
    }

    @Override
    public EventBus addInterceptor(Handler<SendContext> handler) {
        return event_bus.addInterceptor(handler);
    }

    @Override
    public EventBus removeInterceptor(Handler<SendContext> handler) {
        return event_bus.removeInterceptor(handler);
    }
}
