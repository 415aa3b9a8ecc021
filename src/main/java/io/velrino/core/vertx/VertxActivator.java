/*
 * Starts one Vert.x instance for the bundle and publishes it as three services: a verticle
 * manager, an event bus wrapper and an HTTP client factory. It then opens a tracker that deploys
 * Verticle services through every registered verticle manager, including the one just registered.
 * Stopping reverses this, and Vert.x is closed last.
 */
package io.velrino.core.vertx;

import io.velrino.core.api.EventBusProvider;
import io.velrino.core.api.HttpClientProvider;
import io.velrino.core.api.VerticleManagerProvider;
import io.velrino.core.vertx.provider.VelrinoEventBusProvider;
import io.velrino.core.vertx.provider.VelrinoHttpClientProvider;
import io.velrino.core.vertx.provider.VelrinoVerticleManagerProvider;
import io.velrino.core.vertx.tracker.VerticleManagerProviderTracker;
import io.vertx.core.Vertx;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VertxActivator implements BundleActivator {
    private static final Logger log = LoggerFactory.getLogger(VertxActivator.class);
    
    private ServiceRegistration<VerticleManagerProvider> verticle_manager_registration;
    private ServiceRegistration<EventBusProvider> eventbus_registration;
    private ServiceRegistration<HttpClientProvider> http_client_registration;
    
    private Vertx vertx;
    private VerticleManagerProviderTracker tracker;

    @Override
    public void start(BundleContext context) throws Exception {
        log.info("Start");
        // The single Vertx instance shared by all three providers.
        vertx = Vertx.vertx();
        
        VerticleManagerProvider verticle_manager = new VelrinoVerticleManagerProvider(vertx);
        // Null properties register each service with only the framework's default properties.
        verticle_manager_registration = context.registerService(VerticleManagerProvider.class, verticle_manager, null);
        
        EventBusProvider vertx_eventbus = new VelrinoEventBusProvider(vertx.eventBus());
        eventbus_registration = context.registerService(EventBusProvider.class, vertx_eventbus, null);
        
        HttpClientProvider http_client = new VelrinoHttpClientProvider(vertx);
        http_client_registration = context.registerService(HttpClientProvider.class, http_client, null);
        
        // Opened after the registrations, so the tracker finds the manager registered above among
        // the existing services.
        tracker = new VerticleManagerProviderTracker(context);
        tracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {

        // Closing the tracker first undeploys the tracked verticles while Vert.x and the manager
        // service are still available.
        tracker.close();
        
        eventbus_registration.unregister();
        verticle_manager_registration.unregister();
        http_client_registration.unregister();
        // Closed last, after the services that wrap it are gone, so no consumer can still reach it
        // through them.
        vertx.close();
        
        log.info("Stop");
    }
}
