// Stand-in for androidx.camera.core.impl.UseCaseConfig: capture type and stabilization modes of a use case.
package N;

public interface R0_2 {
    /** The capture-type option (OPTION_CAPTURE_TYPE). */
    Object M = "camerax.core.useCase.captureType";

    /** containsOption */
    boolean f(Object option);

    /** getCaptureType */
    T0_2 s();

    /** getPreviewStabilizationMode */
    int z();

    /** getVideoStabilizationMode */
    int t();
}
