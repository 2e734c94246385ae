// Stand-in for CameraX's ComboCameraCaptureCallback: holds the combined callbacks.
package H;

import N.p_2;
import java.util.ArrayList;
import java.util.List;

public final class m0 extends p_2 {
    public final List<p_2> callbacks;

    public m0(List<p_2> callbacks) {
        this.callbacks = new ArrayList<>(callbacks);
    }
}
