// Stand-in for androidx.camera.core.impl.CameraCaptureCallback (no members are called).
package N;

public abstract class p_2 {
}
