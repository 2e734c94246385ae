// Stand-in for CameraX CameraInternal.
package core;

import camerabase.CameraInfoHolder;
import concurrent.ListenableResult;

public interface CameraHandle {
    CameraInfoHolder cameraInfo();

    ListenableResult release();
}
