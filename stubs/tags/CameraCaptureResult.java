// Stand-in for CameraX CameraCaptureResult: the 3A states of one frame.
package tags;

import core.AutoExposureState;
import core.AutoFocusState;
import core.AutoWhiteBalanceState;

public interface CameraCaptureResult {
    AutoFocusState getFocusState();

    AutoExposureState getExposureState();

    AutoWhiteBalanceState getWhiteBalanceState();
}
