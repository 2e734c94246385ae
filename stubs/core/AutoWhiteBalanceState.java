// Stand-in for CameraX CameraCaptureMetaData.AwbState.
package core;

public enum AutoWhiteBalanceState {
    UNKNOWN, CONVERGED
}
