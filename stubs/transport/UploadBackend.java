// Stand-in for datatransport CctTransportBackend: its read timeout and JSON encoder.
package transport;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payload.LogBatch;

public final class UploadBackend {
    /** Stand-in for the JSON DataEncoder: writes {"logRequest": [...]} and flushes the writer. */
    public static final class Encoder {
        public void encode(LogBatch batch, Writer writer) throws IOException, EncodingException {
            try {
                writer.write(new JSONObject().put("logRequest", new JSONArray(batch.logRequests)).toString());
            } catch (JSONException e) {
                throw new EncodingException("Couldn't encode the log batch", e);
            }
            writer.flush();
        }
    }

    public final int readTimeout;
    public final Encoder encoder = new Encoder();

    public UploadBackend(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
