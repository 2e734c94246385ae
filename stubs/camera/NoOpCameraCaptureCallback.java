// Stand-in for CameraX's no-op CameraCaptureCallback.
package camera;

public final class NoOpCameraCaptureCallback extends CameraCaptureCallback {
}
