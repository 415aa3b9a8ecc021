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
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EventBus send(String string, Object o, DeliveryOptions d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> EventBus send(String string, Object o, DeliveryOptions d, Handler<AsyncResult<Message<T>>> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EventBus publish(String string, Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EventBus publish(String string, Object o, DeliveryOptions d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageConsumer<T> consumer(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageConsumer<T> consumer(String string, Handler<Message<T>> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String string, Handler<Message<T>> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageProducer<T> sender(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageProducer<T> sender(String string, DeliveryOptions d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageProducer<T> publisher(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> MessageProducer<T> publisher(String string, DeliveryOptions d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EventBus addInterceptor(Handler<SendContext> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EventBus removeInterceptor(Handler<SendContext> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
