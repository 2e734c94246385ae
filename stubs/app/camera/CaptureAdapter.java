// Stand-in for CameraX CameraCaptureSessionCompat.CaptureCallbackExecutorWrapper: holds the wrapped callback.
package app.camera;

import android.hardware.camera2.CameraCaptureSession;

public class CaptureAdapter {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureAdapter(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
