// Stand-in for the CameraX-side failure of an undoable step (see RollbackAction).
package camera;

public class RollbackException extends Exception {
    public RollbackException(String message) {
        super(message);
    }
}
