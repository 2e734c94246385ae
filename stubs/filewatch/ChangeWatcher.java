// Stand-in for a Flutter file-watch plugin's watcher: hash source, last hashes and the event sink.
package filewatch;

import java.util.HashMap;
import java.util.Map;

import hashing.HashScanner;
import io.flutter.plugin.common.EventChannel;
import kotlin.Lazy;

public class ChangeWatcher {
    public final Lazy<HashScanner> hashSource;
    public Map<String, Integer> lastHashes = new HashMap<>();
    public EventChannel.EventSink eventSink;

    public ChangeWatcher(Lazy<HashScanner> hashSource) {
        this.hashSource = hashSource;
    }
}
