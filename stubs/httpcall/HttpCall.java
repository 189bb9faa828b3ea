// Replaces OkHttp's call: a new okhttp3.Call of the client.
package httpcall;

import httpclient.HttpClient;

import okhttp3.Call;
import okhttp3.Callback;

import shared.HttpRequest;

public class HttpCall {
    final Call call;

    public HttpCall(HttpClient client, HttpRequest request, boolean forWebSocket) {
        call = client.client.newCall(request.request);
    }

    public void enqueue(Callback callback) {
        call.enqueue(callback);
    }
}
