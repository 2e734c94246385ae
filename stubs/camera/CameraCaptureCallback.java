// Stand-in for androidx.camera.core.impl.CameraCaptureCallback (no members are called).
package camera;

public abstract class CameraCaptureCallback {
}
