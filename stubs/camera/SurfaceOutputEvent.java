// Stand-in for CameraX SurfaceOutput.Event (REQUEST_CLOSE) for one output.
package camera;

import processing.SurfaceOutput;

public class SurfaceOutputEvent {
    public final SurfaceOutput surfaceOutput;

    public SurfaceOutputEvent(SurfaceOutput surfaceOutput) {
        this.surfaceOutput = surfaceOutput;
    }
}
