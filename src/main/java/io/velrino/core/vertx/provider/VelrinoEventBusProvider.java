/*
 * Exposes a Vert.x EventBus as an EventBusProvider service by passing every call straight to the
 * wrapped bus. Nothing is added, filtered or cached. Each fluent method returns whatever the bus
 * returns, so callers chain on the underlying EventBus, not on this provider.
 */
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

public class VelrinoEventBusProvider implements EventBusProvider {
    /**
     * The bus passed in by the activator, taken from the bundle's Vert.x instance.
     */
    private final EventBus event_bus;
    
    public VelrinoEventBusProvider(EventBus event_bus) {
        this.event_bus = event_bus;
    }

    @Override
    public EventBus send(String address, Object message) {
        // Point-to-point: the message goes to one consumer registered at the address, and no reply
        // is awaited.
        return event_bus.send(address, message);
    }

    @Override
    public <T> EventBus send(String address, Object message, Handler<AsyncResult<Message<T>>> handler) {
        // The handler receives the reply, or the failure if no reply arrives.
        return event_bus.send(address, message, handler);
    }

    @Override
    public EventBus send(String address, Object message, DeliveryOptions options) {
        return event_bus.send(address, message, options);
    }

    @Override
    public <T> EventBus send(String address, Object message, DeliveryOptions options, Handler<AsyncResult<Message<T>>> handler) {
        return event_bus.send(address, message, options, handler);
    }

    @Override
    public EventBus publish(String address, Object message) {
        // Delivers to every consumer registered at the address, so no reply handler is offered.
        return event_bus.publish(address, message);
    }

    @Override
    public EventBus publish(String address, Object message, DeliveryOptions options) {
        return event_bus.publish(address, message, options);
    }

    @Override
    public <T> MessageConsumer<T> consumer(String address) {
        // Without a handler the consumer is returned unregistered; registration follows once a
        // handler is set on it.
        return event_bus.consumer(address);
    }

    @Override
    public <T> MessageConsumer<T> consumer(String address, Handler<Message<T>> handler) {
        return event_bus.consumer(address, handler);
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String address) {
        // Local consumers receive only messages sent from this node, even when the bus is
        // clustered.
        return event_bus.localConsumer(address);
    }

    @Override
    public <T> MessageConsumer<T> localConsumer(String address, Handler<Message<T>> handler) {
        return event_bus.localConsumer(address, handler);
    }

    @Override
    public <T> MessageProducer<T> sender(String address) {
        // A producer whose writes use send semantics at the fixed address.
        return event_bus.sender(address);
    }

    @Override
    public <T> MessageProducer<T> sender(String address, DeliveryOptions options) {
        return event_bus.sender(address, options);
    }

    @Override
    public <T> MessageProducer<T> publisher(String address) {
        // A producer whose writes use publish semantics at the fixed address.
        return event_bus.publisher(address);
    }

    @Override
    public <T> MessageProducer<T> publisher(String address, DeliveryOptions options) {
        return event_bus.publisher(address, options);
    }

    @Override
    public EventBus addInterceptor(Handler<SendContext> handler) {
        // Interceptors apply to the whole shared bus, not only to messages sent through this
        // provider.
        return event_bus.addInterceptor(handler);
    }

    @Override
    public EventBus removeInterceptor(Handler<SendContext> handler) {
        return event_bus.removeInterceptor(handler);
    }
}
