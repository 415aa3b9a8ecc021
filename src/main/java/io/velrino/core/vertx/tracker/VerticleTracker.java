/*
 * Deploys every Verticle service through one VerticleManagerProvider and undeploys it when the
 * service goes away. The deployment handler created on adding is stored as the tracked object, so
 * removal can reach the deployment ID through it. Deployment completes asynchronously, so removal
 * may come before the ID is known; the handler then defers the undeployment.
 */
package io.velrino.core.vertx.tracker;

import io.velrino.core.api.VerticleManagerProvider;
import io.velrino.core.vertx.handler.VerticleDeploymentHandler;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Verticle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerticleTracker extends ServiceTracker<Verticle, VerticleDeploymentHandler>  {
    private static final Logger log = LoggerFactory.getLogger(VerticleTracker.class);
    
    /**
     * Held by VerticleManagerProviderTracker until this tracker is closed.
     */
    private final VerticleManagerProvider manager;

    public VerticleTracker(BundleContext ctx, VerticleManagerProvider manager) {
        super(ctx, Verticle.class, null);
        this.manager = manager;
    }
    
    @Override
    public VerticleDeploymentHandler addingService(ServiceReference<Verticle> reference) {
        log.info("Adding Verticle reference: {}", reference);
        // The service stays acquired until removedService releases it.
        Verticle verticle = context.getService(reference);

        VerticleDeploymentHandler handler = new VerticleDeploymentHandler(verticle);
        
        // Default options, with no configuration read from the service's properties.
        DeploymentOptions options = new DeploymentOptions();
        manager.deployVerticle(verticle, options, handler);
        
        // Stored as the tracked object and passed back to removedService.
        return handler;
    }

    @Override
    public void removedService(ServiceReference<Verticle> reference, VerticleDeploymentHandler handler) {
        // The ID logged here is null if the deployment has not completed yet.
        log.info("Removing Verticle: {} -> [{}]", reference, handler.getId());
        // Undeployment is asynchronous, so the outcome is only logged from the callback.
        // A deployment still pending is undeployed once it completes.
        handler.undeployWhenDeployed(() ->
            manager.undeploy(handler.getId(), undeploy -> {
                if(undeploy.succeeded()) {
                    log.info("Verticle undeployment completed successfully: [{}]", handler.getId());
                } else {
                    log.error("Exception", undeploy.cause());
                }
            }));
        // Released right away, without waiting for the undeployment to complete.
        context.ungetService(reference);
    }
    
}
