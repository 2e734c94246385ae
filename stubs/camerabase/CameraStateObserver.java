// Stand-in for androidx.lifecycle.Observer<CameraState> (passed to CameraStateData only).
package camerabase;

public interface CameraStateObserver {
}
