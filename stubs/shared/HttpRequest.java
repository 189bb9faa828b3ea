// Replaces OkHttp's request: wraps an okhttp3.Request.
package shared;

import okhttp3.Request;

public class HttpRequest {
    public final Request request;

    public HttpRequest(Request request) {
        this.request = request;
    }
}
