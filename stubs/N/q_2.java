// Stand-in for CameraX's no-op CameraCaptureCallback.
package N;

public final class q_2 extends p_2 {
}
