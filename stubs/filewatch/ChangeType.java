// Stand-in for a Flutter file-watch plugin's change type.
package filewatch;

public enum ChangeType {
    ADDED, UPDATED, REMOVED
}
