// Stand-in for datatransport LogResponse: the server's requested wait before the next upload.
package payload;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadResponse {
    public final long delayMillis;

    private UploadResponse(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Reads {"nextRequestWaitMillis": n} (n may be a string); a body without it is an IOException. */
    public static UploadResponse parse(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        try {
            JSONObject json = new JSONObject(text.toString());
            if (!json.has("nextRequestWaitMillis")) {
                throw new IOException("Response is missing nextRequestWaitMillis field.");
            }
            return new UploadResponse(Long.parseLong(json.get("nextRequestWaitMillis").toString()));
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }
}
