// Stand-in for CameraX LifecycleCameraRepository.Key: the camera id part.
package camera;

public class CameraUseCaseKey {
    public final String cameraId;

    public CameraUseCaseKey(String cameraId) {
        this.cameraId = cameraId;
    }
}
