package io.velrino.core.api;

import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;

/**
 * Creates HTTP clients on the Vert.x instance behind the service.
 */
public interface HttpClientProvider {

    HttpClient createHttpClient();

    HttpClient createHttpClient(HttpClientOptions options);
}
