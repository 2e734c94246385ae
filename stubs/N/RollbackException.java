// Stand-in for the CameraX-side failure of an undoable step (see RollbackAction).
package N;

public class RollbackException extends Exception {
    public RollbackException(String message) {
        super(message);
    }
}
