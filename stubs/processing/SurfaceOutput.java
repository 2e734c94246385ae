// Stand-in for CameraX SurfaceOutput.
package processing;

import android.view.Surface;

import java.util.concurrent.Executor;

import outputs.OutputCloseListener;

public interface SurfaceOutput {
    Surface getSurface(Executor executor, OutputCloseListener listener);
}
