// Stand-in for CameraX CameraCaptureResultImageInfo: image info carrying the frame's capture result.
package tags;

public class CaptureState {
    public final CameraCaptureResult captureResult;

    public CaptureState(CameraCaptureResult captureResult) {
        this.captureResult = captureResult;
    }
}
