// Stand-in for camera-pipe's concrete CameraMetadata: reads one characteristic.
package camera;

import android.hardware.camera2.CameraCharacteristics;

public interface CameraMetadataReader extends CameraMetadataSource {
    <T> T get(CameraCharacteristics.Key<T> key);
}
