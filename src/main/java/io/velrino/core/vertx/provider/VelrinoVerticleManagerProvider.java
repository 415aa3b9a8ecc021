/*
 * Exposes Vert.x verticle deployment as a VerticleManagerProvider service, passing each call to
 * the shared Vertx instance. The trackers deploy Verticle services through this interface and
 * undeploy them by the IDs returned to their completion handlers.
 */
package io.velrino.core.vertx.provider;

import io.velrino.core.api.VerticleManagerProvider;
import io.vertx.core.AsyncResult;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Handler;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;

import java.util.Set;

public class VelrinoVerticleManagerProvider implements VerticleManagerProvider {
    
    private final Vertx vertx;
    
    public VelrinoVerticleManagerProvider(Vertx vertx) {
        this.vertx = vertx;
    }

    @Override
    public void deployVerticle(Verticle verticle) {
        // With no handler, neither the deployment ID nor a failure is reported to the caller.
        vertx.deployVerticle(verticle);
    }

    @Override
    public void deployVerticle(Verticle verticle, Handler<AsyncResult<String>> handler) {
        vertx.deployVerticle(verticle, handler);
    }

    @Override
    public void deployVerticle(Verticle verticle, DeploymentOptions deploymentOptions) {
        vertx.deployVerticle(verticle, deploymentOptions);
    }

    @Override
    public void deployVerticle(Verticle verticle, DeploymentOptions deploymentOptions, Handler<AsyncResult<String>> completionHandler) {
        // The tracker's path: the handler receives the deployment ID needed for undeploy.
        vertx.deployVerticle(verticle, deploymentOptions, completionHandler);
    }

    @Override
    public void undeploy(String deploymentID) {
        vertx.undeploy(deploymentID);
    }

    @Override
    public void undeploy(String deploymentID, Handler<AsyncResult<Void>> completionHandler) {
        vertx.undeploy(deploymentID, completionHandler);
    }

    @Override
    public Set<String> deploymentIDs() {
        // Lists every deployment on the Vertx instance, including those not made through this
        // provider.
        return vertx.deploymentIDs();
    }
}
