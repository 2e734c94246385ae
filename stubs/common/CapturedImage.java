// Stand-in for CameraX ImageProxy: an image that must be closed, with its image info.
package common;

public interface CapturedImage extends AutoCloseable {
    @Override
    void close();

    Object getMetadata();
}
