/*
 * Follows every VerticleManagerProvider service and opens a VerticleTracker for each one, so that
 * Verticle services are deployed through every manager present. The VerticleTracker is stored as
 * the tracked object and handed back on removal, where it is closed before the manager service is
 * released.
 */
package io.velrino.core.vertx.tracker;

import io.velrino.core.api.VerticleManagerProvider;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerticleManagerProviderTracker extends ServiceTracker<VerticleManagerProvider, VerticleTracker> {
    private static final Logger log = LoggerFactory.getLogger(VerticleManagerProviderTracker.class);

    public VerticleManagerProviderTracker(BundleContext ctx) {
        // A null customizer makes the tracker call this subclass's addingService and
        // removedService.
        super(ctx, VerticleManagerProvider.class, null);
    }
    
    @Override
    public VerticleTracker addingService(ServiceReference<VerticleManagerProvider> reference) {
        log.info("Reference: {}", reference);
        
        // Held until removedService ungets it.
        VerticleManagerProvider manager = context.getService(reference);
        log.info("Service: {}", manager);
        
        VerticleTracker tracker = new VerticleTracker(context, manager);
        tracker.open();
        return tracker;
    }

    @Override
    public void removedService(ServiceReference<VerticleManagerProvider> reference, VerticleTracker tracker) {
        log.info("Reference: {} -> [{}]", reference, tracker);
        // Closed before ungetService, so its verticles are undeployed while the manager is still
        // held.
        tracker.close();
        context.ungetService(reference);
    }
    
    
    
}
