// Stand-in for a Flutter file-watch plugin's scanner: a content hash for every file under a directory.
package hashing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HashScanner {
    private final File root;

    public HashScanner(File root) {
        this.root = root;
    }

    public Map<String, Integer> computeHashes() {
        Map<String, Integer> hashes = new HashMap<>();
        scan(root, hashes);
        return hashes;
    }

    private static void scan(File dir, Map<String, Integer> hashes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, hashes);
            } else {
                try {
                    hashes.put(file.getPath(), Arrays.hashCode(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    // A file that vanished or cannot be read is left out of this scan.
                }
            }
        }
    }
}
