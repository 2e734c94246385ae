// Stand-in for androidx.camera.core.impl.UseCaseConfig: capture type and stabilization modes of a use case.
package camera;

public interface UseCaseConfig {
    Object OPTION_CAPTURE_TYPE = "camerax.core.useCase.captureType";

    boolean containsOption(Object option);

    CaptureType getCaptureType();

    int getPreviewStabilizationMode();

    int getVideoStabilizationMode();
}
