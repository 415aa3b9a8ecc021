/*
 * Creates Vert.x HTTP clients from the bundle's shared instance; each call builds a new client and
 * none is cached here.
 */
package io.velrino.core.vertx.provider;

import io.velrino.core.api.HttpClientProvider;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;

public class VelrinoHttpClientProvider implements HttpClientProvider {
    private final Vertx vertx;
    
    public VelrinoHttpClientProvider(Vertx vertx) {
        this.vertx = vertx;
    }

    @Override
    public HttpClient createHttpClient() {
        return vertx.createHttpClient();
    }

    @Override
    public HttpClient createHttpClient(HttpClientOptions options) {
        return vertx.createHttpClient(options);
    }

}
