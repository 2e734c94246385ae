// Stand-in for a CameraX-side undoable step: done by execute(), undone by rollback().
package camera;

public interface RollbackAction {
    void execute() throws RollbackException;

    void rollback();
}
