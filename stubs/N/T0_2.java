// Stand-in for androidx.camera.core.impl.UseCaseConfigFactory.CaptureType.
package N;

public enum T0_2 {
    IMAGE_CAPTURE,
    PREVIEW,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    METERING_REPEATING
}
