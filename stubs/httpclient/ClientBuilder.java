// Replaces OkHttp's client builder: hands on to okhttp3.OkHttpClient.Builder.
package httpclient;

import okhttp3.OkHttpClient;

public class ClientBuilder {
    public final OkHttpClient.Builder builder = new OkHttpClient.Builder();
}
