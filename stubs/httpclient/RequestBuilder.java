// Replaces OkHttp's request builder: hands on to okhttp3.Request.Builder.
package httpclient;

import okhttp3.Request;

import shared.HttpRequest;

public class RequestBuilder {
    final Request.Builder builder = new Request.Builder();

    public RequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public HttpRequest build() {
        return new HttpRequest(builder.build());
    }
}
