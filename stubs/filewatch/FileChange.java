// Stand-in for a Flutter file-watch plugin's change entry: what happened to which path.
package filewatch;

public class FileChange {
    public final ChangeType type;
    public final String path;

    public FileChange(ChangeType type, String path) {
        this.type = type;
        this.path = path;
    }
}
