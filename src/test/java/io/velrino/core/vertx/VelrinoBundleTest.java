/*
 * Boots an embedded Felix framework, installs the host bundles from felix.dir/bundle, starts them,
 * and keeps the last one as the bundle under test. System.err is teed into an in-memory buffer so
 * that tests can wait for log lines the bundle writes. Every test shares the one static framework
 * and context, fetches services by interface type, and uses its own event bus addresses. The tests
 * cover service registration on bundle start and stop, deployment of Verticle services, the
 * manager, the HTTP client, the configuration listener and the event bus calls.
 */
package io.velrino.core.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import io.velrino.core.api.EventBusProvider;
import io.velrino.core.api.HttpClientProvider;
import io.velrino.core.api.VerticleManagerProvider;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Verticle;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.SendContext;
import io.vertx.core.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.cm.ConfigurationListener;

/**
 * Starts the packaged bundle in an embedded Felix framework with SCR and ConfigAdmin. The system
 * bundle exports the Vert.x, slf4j, ConfigAdmin and API packages of the test classpath, so the test
 * and the bundle share those classes.
 */
public class VelrinoBundleTest {
    /**
     * Jar name prefixes searched in felix.dir/bundle; dependencies come first and the bundle under
     * test must stay last, since startFramework takes the last installed bundle as bundle.
     */
    private static final String[] HOST_BUNDLES = {"org.osgi.util.function-", "org.osgi.util.promise-",
            "org.osgi.service.component-", "org.apache.felix.scr-", "org.apache.felix.configadmin-",
            "io.velrino.core.vertx-"};
    /**
     * Holds every byte written to System.err; TeeStream and awaitLog both synchronize on it
     * because writers and the polling test thread differ.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static PrintStream stderr;
    private static Framework framework;
    private static BundleContext context;
    private static Bundle bundle;

    @BeforeClass
    public static void startFramework() throws Exception {
        stderr = System.err;
        // Autoflush is on, so log lines reach the buffer as soon as they are printed.
        System.setErr(new PrintStream(new TeeStream(stderr), true));
        // The felix.dir system property must be set; a null path makes the File constructor throw
        // NullPointerException.
        File dir = new File(System.getProperty("felix.dir"));
        Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage", new File(dir, "test-cache").getPath());
        // onFirstInit wipes test-cache, so bundles cached by an earlier run are not reused.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // The system bundle exports these packages at these versions so the bundles' imports
        // resolve to test classpath classes; that sharing lets the test use the returned services
        // as its own interface types.
        config.put("org.osgi.framework.system.packages.extra", "io.velrino.core.api;version=1.0.0,"
                + "io.vertx.core;io.vertx.core.eventbus;io.vertx.core.http;version=3.5.4,"
                + "org.slf4j;version=1.7.36,org.osgi.service.cm;version=1.6.0");
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        context = framework.getBundleContext();
        List<Bundle> installed = new ArrayList<>();
        for (String prefix : HOST_BUNDLES) {
            // Uses the first match; each prefix needs a jar in this directory, or jars[0] fails.
            File[] jars = new File(dir, "bundle").listFiles((d, name) -> name.startsWith(prefix));
            installed.add(context.installBundle(jars[0].toURI().toString()));
        }
        // Every bundle is installed before any starts, so that imports among them can resolve at
        // start.
        for (Bundle b : installed) {
            b.start();
        }
        bundle = installed.get(installed.size() - 1);
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        framework.stop();
        // Waits up to 10 seconds before restoring System.err.
        framework.waitForStop(10000);
        System.setErr(stderr);
    }

    @Test
    public void startRegistersProvidersAndStopUnregistersThem() throws Exception {
        assertNotNull(service(VerticleManagerProvider.class));
        assertNotNull(service(EventBusProvider.class));
        assertNotNull(service(HttpClientProvider.class));
        // Stopping the bundle must withdraw all three services; the restart in finally keeps it
        // active for the other tests that share the framework.
        bundle.stop();
        try {
            assertNull(context.getServiceReference(VerticleManagerProvider.class));
            assertNull(context.getServiceReference(EventBusProvider.class));
            assertNull(context.getServiceReference(HttpClientProvider.class));
        } finally {
            bundle.start();
        }
        assertNotNull(service(VerticleManagerProvider.class));
    }

    @Test
    public void verticleServiceIsDeployedAndUndeployedWithTheService() throws Exception {
        VerticleManagerProvider manager = service(VerticleManagerProvider.class);
        TestVerticle verticle = new TestVerticle(false);
        // Registering any Verticle as a service makes the bundle deploy it; start completes
        // started with the ID Vert.x assigned.
        ServiceRegistration<Verticle> registration = context.registerService(Verticle.class, verticle, null);
        String id = verticle.started.get(10, TimeUnit.SECONDS);
        awaitLog("Verticle deployment succeeded: [" + verticle + "] -> [" + id + "]");
        assertTrue(manager.deploymentIDs().contains(id));
        // Withdrawing the service must undeploy the verticle, which runs stop.
        registration.unregister();
        verticle.stopped.get(10, TimeUnit.SECONDS);
        // Polled, because the ID may leave deploymentIDs only after stop has run.
        await(() -> !manager.deploymentIDs().contains(id));

        // start records its ID before throwing, so the failed deployment still has an ID to look
        // for in the set.
        TestVerticle failing = new TestVerticle(true);
        context.registerService(Verticle.class, failing, null);
        String failedId = failing.started.get(10, TimeUnit.SECONDS);
        awaitLog("Deployment of verticle failed: [" + failing + "]");
        assertFalse(manager.deploymentIDs().contains(failedId));

        // This verticle leaves its start future open, so its deployment is still pending when the
        // service is withdrawn; completing the future afterwards must still end in stop, so a
        // deployment that finishes late is undeployed as well.
        CompletableFuture<Future<Void>> starting = new CompletableFuture<>();
        TestVerticle pending = new TestVerticle(false) {
            @Override
            public void start(Future<Void> startFuture) {
                starting.complete(startFuture);
            }
        };
        ServiceRegistration<Verticle> pendingRegistration = context.registerService(Verticle.class, pending, null);
        Future<Void> startFuture = starting.get(10, TimeUnit.SECONDS);
        pendingRegistration.unregister();
        startFuture.complete();
        pending.stopped.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void managerDeploysAndUndeploysWithCompletionHandlers() throws Exception {
        VerticleManagerProvider manager = service(VerticleManagerProvider.class);
        CompletableFuture<String> deployed = new CompletableFuture<>();
        // The completion handler gets the deployment ID, which the manager lists from then on.
        manager.deployVerticle(new TestVerticle(false), ar -> deployed.complete(ar.result()));
        String id = deployed.get(10, TimeUnit.SECONDS);
        assertTrue(manager.deploymentIDs().contains(id));
        CompletableFuture<Boolean> undeployed = new CompletableFuture<>();
        // The handler reports success; by the time it runs the ID is gone from the set.
        manager.undeploy(id, ar -> undeployed.complete(ar.succeeded()));
        assertTrue(undeployed.get(10, TimeUnit.SECONDS));
        assertFalse(manager.deploymentIDs().contains(id));
    }

    @Test
    public void httpClientGetsBodyFromLocalServer() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reports later.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hello from the server".getBytes(StandardCharsets.UTF_8);
            // The exact length sets Content-Length, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpClient client = service(HttpClientProvider.class).createHttpClient();
        try {
            CompletableFuture<String> body = new CompletableFuture<>();
            client.getNow(server.getAddress().getPort(), "127.0.0.1", "/hello",
                    response -> response.bodyHandler(buffer -> body.complete(buffer.toString())));
            assertEquals("hello from the server", body.get(10, TimeUnit.SECONDS));
        } finally {
            // The client and the server are closed even when the assertion fails or times out.
            client.close();
            server.stop(0);
        }
    }

    @Test
    public void configurationListenerIsActivatedAndGetsConfigurationEvents() throws Exception {
        // SCR sets component.name on the services it registers, so the filter finds only this
        // component's listener.
        ServiceReference<?>[] listeners = context.getServiceReferences(ConfigurationListener.class.getName(),
                "(component.name=" + VelrinoConfigurationListener.class.getName() + ")");
        assertNotNull(listeners);
        // Waits until the component has bound ConfigurationAdmin and activated before a
        // configuration is changed.
        awaitLog("Bind configuration admin");
        awaitLog("VelrinoConfigurationListener - Activate");
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("greeting", "hello");
        // The update creates the configuration for this PID and fires a ConfigurationEvent, which
        // the listener logs.
        service(ConfigurationAdmin.class).getConfiguration("io.velrino.test.pid", null).update(properties);
        awaitLog("ConfigurationEvent: io.velrino.test.pid");
    }

    @Test
    public void sendWithReplyHandlerGetsTheReplyOrAFailure() throws Exception {
        EventBusProvider bus = service(EventBusProvider.class);
        bus.<String>consumer("test.echo", message -> message.reply("pong " + message.body()));
        CompletableFuture<Object> reply = new CompletableFuture<>();
        // The future gets the reply body on success and the cause on failure, so a failure shows
        // up as a mismatch in the assertEquals below.
        bus.<String>send("test.echo", "ping", ar -> reply.complete(ar.succeeded() ? ar.result().body() : ar.cause()));
        assertEquals("pong ping", reply.get(10, TimeUnit.SECONDS));
        CompletableFuture<Boolean> failed = new CompletableFuture<>();
        // With no consumer at this address, the reply handler must be called with a failure.
        bus.send("test.nobody", "ping", ar -> failed.complete(ar.failed()));
        assertTrue(failed.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void publishReachesEveryConsumerAndSendCarriesDeliveryOptions() throws Exception {
        EventBusProvider bus = service(EventBusProvider.class);
        CompletableFuture<Object> consumed = new CompletableFuture<>();
        CompletableFuture<Object> consumedLocally = new CompletableFuture<>();
        bus.consumer("test.news", message -> consumed.complete(message.body()));
        // Both the regular and the local consumer must get the one published message.
        bus.localConsumer("test.news", message -> consumedLocally.complete(message.body()));
        bus.publish("test.news", "extra");
        assertEquals("extra", consumed.get(10, TimeUnit.SECONDS));
        assertEquals("extra", consumedLocally.get(10, TimeUnit.SECONDS));
        CompletableFuture<String> header = new CompletableFuture<>();
        bus.consumer("test.headers", message -> header.complete(message.headers().get("origin")));
        bus.send("test.headers", "body", new DeliveryOptions().addHeader("origin", "test"));
        assertEquals("test", header.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void senderAndPublisherDeliverWhatIsWritten() throws Exception {
        EventBusProvider bus = service(EventBusProvider.class);
        CompletableFuture<Object> sent = new CompletableFuture<>();
        CompletableFuture<Object> published = new CompletableFuture<>();
        bus.consumer("test.sender", message -> sent.complete(message.body()));
        bus.consumer("test.publisher", message -> published.complete(message.body()));
        // The sender write goes to one consumer and the publisher write goes to every consumer at
        // its address.
        bus.<String>sender("test.sender").write("to one");
        bus.<String>publisher("test.publisher").write("to all");
        assertEquals("to one", sent.get(10, TimeUnit.SECONDS));
        assertEquals("to all", published.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void interceptorSeesMessagesUntilRemoved() throws Exception {
        EventBusProvider bus = service(EventBusProvider.class);
        List<Object> intercepted = new CopyOnWriteArrayList<>();
        // Calls next after recording the body, so intercepted messages are still delivered.
        Handler<SendContext> interceptor = sendContext -> {
            intercepted.add(sendContext.message().body());
            sendContext.next();
        };
        // A queue, so that the second message can be waited for on its own after the first.
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        bus.consumer("test.intercepted", message -> received.add(message.body()));
        bus.addInterceptor(interceptor);
        bus.send("test.intercepted", "first");
        assertEquals("first", received.poll(10, TimeUnit.SECONDS));
        bus.removeInterceptor(interceptor);
        bus.send("test.intercepted", "second");
        assertEquals("second", received.poll(10, TimeUnit.SECONDS));
        // Only the message sent while the interceptor was registered is recorded.
        assertEquals(Collections.singletonList("first"), intercepted);
    }

    private static <T> T service(Class<T> type) {
        ServiceReference<T> reference = context.getServiceReference(type);
        // Returns null when no service of that type is registered.
        return reference == null ? null : context.getService(reference);
    }

    /**
     * Polls every 20 ms and fails the test through the assertion once 10 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void awaitLog(String text) throws InterruptedException {
        await(() -> {
            synchronized (log) {
                // Searches everything logged since startup, so a line written during an earlier
                // test also satisfies the wait.
                return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
            }
        });
    }

    /** Keeps everything the bundle logs through slf4j-simple, which writes to System.err. */
    private static class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) {
            // Each byte goes to the real stderr first and then into the shared buffer.
            out.write(b);
            synchronized (log) {
                log.write(b);
            }
        }
    }

    /**
     * Verticle that reports its start and stop through futures, and can be set to fail in start.
     */
    private static class TestVerticle extends AbstractVerticle {
        private final boolean fail;
        final CompletableFuture<String> started = new CompletableFuture<>();
        final CompletableFuture<Void> stopped = new CompletableFuture<>();

        TestVerticle(boolean fail) {
            this.fail = fail;
        }

        @Override
        public void start() {
            // Completed before any throw, so even the failing verticle reports the ID Vert.x gave
            // it.
            started.complete(deploymentID());
            if (fail) {
                throw new IllegalStateException("start fails");
            }
        }

        @Override
        public void stop() {
            // Completes when Vert.x undeploys the verticle.
            stopped.complete(null);
        }
    }
}
