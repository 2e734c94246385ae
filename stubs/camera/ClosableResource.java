// Stand-in for CameraX SafeCloseImageReaderProxy (closed only).
package camera;

public interface ClosableResource {
    void close();
}
