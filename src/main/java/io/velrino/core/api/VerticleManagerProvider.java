/*
 * Deploys verticle instances, with optional options and completion handlers, and undeploys them by
 * the ID that their deployment produced.
 */
package io.velrino.core.api;

import io.vertx.core.AsyncResult;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Handler;
import io.vertx.core.Verticle;

import java.util.Set;

/**
 * Deploys and undeploys verticles on the Vert.x instance behind the service.
 */
public interface VerticleManagerProvider {

    void deployVerticle(Verticle verticle);

    /**
     * On success the handler receives the deployment ID that undeploy and deploymentIDs work with.
     */
    void deployVerticle(Verticle verticle, Handler<AsyncResult<String>> handler);

    void deployVerticle(Verticle verticle, DeploymentOptions deploymentOptions);

    void deployVerticle(Verticle verticle, DeploymentOptions deploymentOptions, Handler<AsyncResult<String>> completionHandler);

    void undeploy(String deploymentID);

    void undeploy(String deploymentID, Handler<AsyncResult<Void>> completionHandler);

    /**
     * An ID leaves this set by the time undeploy's completion handler runs, as the test checks.
     */
    Set<String> deploymentIDs();
}
