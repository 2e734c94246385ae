// Stand-in for CameraX ImageReaderProxy.OnImageAvailableListener.
package core;

public interface ImageListener {
    void onImageAvailable(ImageSource imageReader);
}
