// Stand-in for CameraX DefaultSurfaceProcessor: its GL executor/handler, renderer and outputs.
package processing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class SurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final Executor glExecutor;
    public final Handler glHandler;
    public final GlRenderer renderer;
    public final Map<SurfaceOutput, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;

    public SurfaceProcessor(Executor glExecutor, Handler glHandler, GlRenderer renderer) {
        this.glExecutor = glExecutor;
        this.glHandler = glHandler;
        this.renderer = renderer;
    }

    /** Rendering the frame to the outputs is GL work, which is not rebuilt here. */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
