// Stand-in for datatransport CctTransportBackend.HttpRequest: URL, request body and API key.
package support;

import java.net.URL;

import payload.LogBatch;

public final class HttpRequest {
    public final URL url;
    public final LogBatch body;
    public final String apiKey;

    public HttpRequest(URL url, LogBatch body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}
