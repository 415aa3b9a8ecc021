package io.velrino.core.vertx.handler;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Verticle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completion callback for one verticle deployment. It is kept as the tracked object so removal can
 * find the deployment id.
 */
public class VerticleDeploymentHandler implements Handler<AsyncResult<String>> {
    private static final Logger log = LoggerFactory.getLogger(VerticleDeploymentHandler.class);

    /**
     * Stays null until a successful result arrives; deployment completes asynchronously.
     */
    private volatile String id;
    private final Verticle verticle;
    /**
     * Set when the service goes away before the deployment completes.
     */
    private Runnable undeployment;
    
    public VerticleDeploymentHandler(Verticle verticle) {
        this.verticle = verticle;
    }
    
    
    public String getId() {
        return id;
    }

    /**
     * Runs the undeployment now if the verticle is deployed, else once its pending deployment
     * succeeds. After a failed deployment there is nothing to undeploy, so it never runs.
     */
    public synchronized void undeployWhenDeployed(Runnable undeployment) {
        if (id != null) {
            undeployment.run();
        } else {
            this.undeployment = undeployment;
        }
    }

    @Override
    public void handle(AsyncResult<String> deploy) {
        if(deploy.succeeded()) {
            this.id = deploy.result();
            log.info("Verticle deployment succeeded: [{}] -> [{}]", verticle, id);
            synchronized (this) {
                if (undeployment != null) {
                    undeployment.run();
                }
            }
            
        } else {
            log.warn("Deployment of verticle failed: [{}]", verticle);
            log.error("Deployment of verticle failed", deploy.cause());
        }
    }
}
