// Stand-in for CameraX SurfaceRequest's notify lambda: hands the transformation info to the listener.
package camera;

import listeners.SurfaceRequestListener;

public class ListenerNotifier implements Runnable {
    private final SurfaceRequestListener listener;
    private final Object info;
    private final int kind;

    public ListenerNotifier(SurfaceRequestListener listener, Object info, int kind) {
        this.listener = listener;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onTransformationInfoUpdate(info);
    }
}
