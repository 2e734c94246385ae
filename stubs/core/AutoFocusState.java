// Stand-in for CameraX CameraCaptureMetaData.AfState.
package core;

public enum AutoFocusState {
    UNKNOWN, PASSIVE_FOCUSED, LOCKED_FOCUSED
}
