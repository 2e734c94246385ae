// Stand-in for CameraX DualSurfaceProcessor: its GL executor/handler, renderer, input textures and outputs.
package dualprocessing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import processing.SurfaceOutput;

public class DualSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final Executor glExecutor;
    public final Handler glHandler;
    public final DualGlRenderer renderer;
    public final Map<SurfaceOutput, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;

    public DualSurfaceProcessor(Executor glExecutor, Handler glHandler, DualGlRenderer renderer) {
        this.glExecutor = glExecutor;
        this.glHandler = glHandler;
        this.renderer = renderer;
    }

    /** Rendering the frames to the outputs is GL work, which is not rebuilt here. */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
