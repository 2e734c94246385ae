// Stand-in for androidx.camera.core.impl.UseCaseConfigFactory.CaptureType.
package camera;

public enum CaptureType {
    IMAGE_CAPTURE,
    PREVIEW,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    METERING_REPEATING
}
