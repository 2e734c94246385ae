// Stand-in for CameraX Preview.SurfaceProvider.
package camera;

public interface SurfaceRequestReceiver {
    void onSurfaceRequested(PendingSurface request);
}
