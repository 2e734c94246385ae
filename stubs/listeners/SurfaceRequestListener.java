// Stand-in for DefaultSurfaceProcessor's SurfaceRequest.TransformationInfoListener lambda.
package listeners;

import camera.PendingSurface;

public class SurfaceRequestListener {
    private final int kind;
    private final Object processor;
    private final PendingSurface request;

    public SurfaceRequestListener(int kind, Object processor, PendingSurface request) {
        this.kind = kind;
        this.processor = processor;
        this.request = request;
    }

    /** The GL renderer that would take the new transform is not rebuilt here. */
    public void onTransformationInfoUpdate(Object info) {
    }
}
