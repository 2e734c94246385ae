// Stand-in for datatransport CctTransportBackend.HttpRequest: URL (first), request body (second), API key (third).
package support;

import java.net.URL;

import payload.LogBatch;

public final class CameraNode {
    public final URL first;
    public final LogBatch second;
    public final String third;

    public CameraNode(URL first, LogBatch second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
