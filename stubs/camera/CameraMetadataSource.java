// Stand-in for androidx.camera.camera2.pipe.CameraMetadata (camera-pipe): the camera's characteristics.
package camera;

public interface CameraMetadataSource {
}
