// Stand-in for CameraX's ComboCameraCaptureCallback: holds the combined callbacks.
package camera;

import java.util.ArrayList;
import java.util.List;

public final class ComboCameraCaptureCallback extends CameraCaptureCallback {
    public final List<CameraCaptureCallback> callbacks;

    public ComboCameraCaptureCallback(List<CameraCaptureCallback> callbacks) {
        this.callbacks = new ArrayList<>(callbacks);
    }
}
