// Stand-in for CameraX SurfaceRequest: size, transformation-info listener and the provided surface.
package camera;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

import listeners.SurfaceRequestListener;

public class PendingSurface {
    public final Size resolution;
    public final boolean isPrimary;
    public final Object lock = new Object();
    public SurfaceRequestListener listener;
    public Executor listenerExecutor;
    public Object transformationInfo;
    public Surface surface;
    public Executor releaseExecutor;
    public Object releaseCallback;

    public PendingSurface(Size resolution, boolean isPrimary) {
        this.resolution = resolution;
        this.isPrimary = isPrimary;
    }

    public void provideSurface(Surface surface, Executor executor, Object releaseCallback) {
        this.surface = surface;
        this.releaseExecutor = executor;
        this.releaseCallback = releaseCallback;
    }
}
