// Stand-in for CameraX CameraCaptureMetaData.AeState.
package core;

public enum AutoExposureState {
    UNKNOWN, CONVERGED
}
