// Stand-in for CameraX CameraInfoInternal: its camera-state LiveData.
package camerabase;

public class CameraInfoHolder {
    private final CameraStateData cameraState = new CameraStateData();

    public CameraStateData cameraState() {
        return cameraState;
    }
}
