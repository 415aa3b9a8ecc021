/*
 * Logs the component's lifecycle and the PID of each configuration event it receives. It is
 * published as a ConfigurationListener and activated as soon as it is satisfied, and it is
 * satisfied only while a ConfigurationAdmin service is bound. The admin reference is bound into a
 * field before activation and cleared on unbind, but nothing here reads it beyond logging.
 */
package io.velrino.core.vertx;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.cm.ConfigurationEvent;
import org.osgi.service.cm.ConfigurationListener;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        immediate = true,
        service = ConfigurationListener.class
)
public class VelrinoConfigurationListener implements ConfigurationListener {
    private static final Logger log = LoggerFactory.getLogger(VelrinoConfigurationListener.class);
    
    /**
     * Set by bindConfigurationAdmin and reset to null by unbindConfigurationAdmin.
     */
    protected ConfigurationAdmin configurationAdmin;
    
    @Activate
    protected void activate(ComponentContext ctx) {
        log.info("Activate");
        // The bind method runs before activation, so this logs the already bound
        // ConfigurationAdmin.
        log.debug("ConfigurationAdmin: {}", configurationAdmin);
    }
    
    @Deactivate
    protected void deactivate(ComponentContext ctx) {
        log.info("Deactivate");
    }
    
    @Modified
    public void modified(ComponentContext ctx) {
        log.debug("Modified");
    }
    

    @Override
    public void configurationEvent(ConfigurationEvent ce) {
        // Only the PID is logged, so the event type and factory PID are not recorded.
        log.info("ConfigurationEvent: {}", ce.getPid());
    }
    
    /**
     * Because the reference is mandatory and static, losing the admin deactivates the component
     * rather than rebinding it in place.
     */
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC,
            service = ConfigurationAdmin.class
    )
    protected void bindConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
        this.configurationAdmin = configurationAdmin;
        log.info("Bind configuration admin: {}", configurationAdmin);
    }
    
    protected void unbindConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
        this.configurationAdmin = null;
        log.info("UnBind configuration admin");
    }
    
}
