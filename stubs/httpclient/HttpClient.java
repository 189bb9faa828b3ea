// Replaces OkHttp's client: holds the okhttp3.OkHttpClient built from the builder.
package httpclient;

import okhttp3.OkHttpClient;

public class HttpClient {
    public final OkHttpClient client;

    public HttpClient(ClientBuilder builder) {
        client = builder.builder.build();
    }
}
