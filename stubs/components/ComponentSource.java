// Stand-in for Firebase components ComponentContainer (only passed to a factory here).
package components;

public interface ComponentSource {
}
