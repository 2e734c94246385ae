// Stand-in for CameraX OpenGlRenderer: state the processors check, and the output surfaces registered.
package processing;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class GlRenderer {
    public boolean initialized;
    public Thread glThread;
    public int textureId;
    public final List<Surface> registeredSurfaces = new ArrayList<>();

    /** No EGL surface is made; the output is only recorded. */
    public void registerOutputSurface(Surface surface) {
        registeredSurfaces.add(surface);
    }
}
